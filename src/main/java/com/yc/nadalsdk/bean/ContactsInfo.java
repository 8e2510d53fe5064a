/*
 * Pairs a contact's phone string with a name string; both are stored as given and start null, and
 * the phone format is not checked.
 */
package com.yc.nadalsdk.bean;

public class ContactsInfo {
    private String phone;
    private String name;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
