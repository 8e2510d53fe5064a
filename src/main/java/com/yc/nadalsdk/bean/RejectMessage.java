/*
 * Pairs a number string with a content string. Both are null until set, and neither is validated.
 */
package com.yc.nadalsdk.bean;

public class RejectMessage {
    private String number;
    private String content;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
