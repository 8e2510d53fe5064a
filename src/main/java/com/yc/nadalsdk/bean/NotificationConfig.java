/*
 * Holds two independent flags, both false at creation. Turning notificationEnable off leaves
 * incomingEnable unchanged.
 */
package com.yc.nadalsdk.bean;

public class NotificationConfig {
    private boolean notificationEnable;
    private boolean incomingEnable;

    public boolean getNotificationEnable() {
        return notificationEnable;
    }

    public void setNotificationEnable(boolean notificationEnable) {
        this.notificationEnable = notificationEnable;
    }

    public boolean getIncomingEnable() {
        return incomingEnable;
    }

    public void setIncomingEnable(boolean incomingEnable) {
        this.incomingEnable = incomingEnable;
    }
}
