/*
 * Mutable description of one message: six strings, three ints and a vibrate flag, each with a
 * plain getter and setter. The strings start null, the ints 0 and vibrate false. No setter trims,
 * checks or rejects its input.
 */
package com.yc.nadalsdk.bean;

public class MessageInfo {
    private String appName;
    private String contact;
    private String content;
    /**
     * id and messageId are separate fields; setting one leaves the other at its previous value.
     */
    private int id;
    private String phoneNumber;
    private String sourcePackage;
    private String title;
    /**
     * A bare int with no constants defined here, so any value is accepted.
     */
    private int type;
    /**
     * Independent of type; it reads false unless set.
     */
    private boolean vibrate;
    private int messageId;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSourcePackage() {
        return sourcePackage;
    }

    public void setSourcePackage(String sourcePackage) {
        this.sourcePackage = sourcePackage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
