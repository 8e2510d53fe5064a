package com.yc.nadalsdk.bean;

/**
 * Holds one content string, null until set.
 */
public class SmsReplyInfo {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
