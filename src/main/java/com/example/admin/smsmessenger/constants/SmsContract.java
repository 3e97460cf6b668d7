/*
 * Groups SMS provider URIs for the inbox and sent box, selection strings, a newest-first sort and
 * the ID column for queries.
 */
package com.example.admin.smsmessenger.constants;

import android.net.Uri;

public class SmsContract {

    public  static final Uri ALL_SMS_URI = Uri.parse("content://sms/inbox");
    public  static final Uri ALL_SENT_SMS_URI = Uri.parse("content://sms/sent");

    public static final String SMS_SELECTION = "address = ? ";
    /**
     * Needs two selection arguments, one for each LIKE, and any wildcards must be put in the
     * arguments themselves.
     */
    public static final String SMS_SELECTION_SEARCH = "address LIKE ? OR body LIKE ?";
    public static final String SMS_SELECTION_ID = "_id = ? ";

    public static final String SORT_DESC = "date DESC";
    public static final String COLUMN_ID = "_id";
}
