/*
 * Pairs an int id with a content string; content is null until set.
 */
package com.yc.nadalsdk.bean;

public class ReplyDeviceContentInfo {
    private int messageId;
    private String content;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
