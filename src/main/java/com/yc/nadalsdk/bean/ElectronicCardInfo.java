/*
 * Pairs a card name string with a content string; both are stored as given and are null until set.
 */
package com.yc.nadalsdk.bean;

public class ElectronicCardInfo {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
