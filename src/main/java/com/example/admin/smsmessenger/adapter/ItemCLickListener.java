/*
 * Declares one callback carrying a clicked position with thread ID, name, number, message count,
 * date and unread value.
 */
package com.example.admin.smsmessenger.adapter;

public interface ItemCLickListener {
    void itemClicked(int pos, String threadID, String name, String number, long msgCount, String date,int unread);
}
