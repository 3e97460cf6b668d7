/*
 * Plain data pairing a display name with a phone number kept exactly as given; both fields stay
 * null until set.
 */
package com.example.admin.smsmessenger.constants;

/**
 * One contact as listed for recipient picking: its display name and phone number.
 */
public class Holder {
    private String name;
    private String contact;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
