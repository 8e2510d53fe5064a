/*
 * Mutable holder for two integer lists and a maximum length, filled through setters and read back
 * through getters with no checks between them.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class SupportMessageType {
    private List<Integer> textEncodeList;
    /**
     * Defaults to 0 when setMaxLength is never called.
     */
    private int maxLength;
    private List<Integer> messageTypeList;

    public List<Integer> getTextEncodeList() {
        return textEncodeList;
    }

    /**
     * The given list reference is stored as is, so later changes the caller makes to that list
     * show through getTextEncodeList.
     */
    public void setTextEncodeList(List<Integer> textEncodeList) {
        this.textEncodeList = textEncodeList;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public List<Integer> getMessageTypeList() {
        return messageTypeList;
    }

    public void setMessageTypeList(List<Integer> messageTypeList) {
        this.messageTypeList = messageTypeList;
    }
}
