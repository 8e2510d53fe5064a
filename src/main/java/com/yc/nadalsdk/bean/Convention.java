/*
 * Pairs an int message type with a raw List of text conventions, and nests TextConvention, which
 * carries a text type, a maximum length and a raw list of encodings. Because both lists are raw
 * Lists, the compiler checks no element type, so readers must cast whatever they take out.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class Convention {
    private int messageType;
    private List textConventionList;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public List getTextConventionList() {
        return textConventionList;
    }

    public void setTextConventionList(List textConventionList) {
        this.textConventionList = textConventionList;
    }

    /**
     * A static nested class, so instances are created without an outer Convention; maxLength is
     * stored as given, and no code here enforces it against any text.
     */
    public static class TextConvention {
        private int textType;
        private int maxLength;
        private List textEncodeList;

        public int getTextType() {
            return textType;
        }

        public void setTextType(int textType) {
            this.textType = textType;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public List getTextEncodeList() {
            return textEncodeList;
        }

        public void setTextEncodeList(List textEncodeList) {
            this.textEncodeList = textEncodeList;
        }
    }
}
