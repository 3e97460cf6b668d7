/*
 * Holds shared string keys, numeric limits and mutable static state used across the app. The
 * mutable fields act as process-wide globals; for example, a contact click in ContactAdapter sets
 * isforwardmessage to false and isContactSelected to true here. Static fields last only as long as
 * the process, so their values return to these initializers when it restarts.
 */
package com.example.admin.smsmessenger.constants;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Constants {


    public static final String SMS_JSON = "sms_json";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_MESSAGE = "contact_message";
    public static final String PREF_NAME = "sms_pref";
    public static List<SMS> messagesList;
    public static final String FROM_SMS_RECIEVER = "from_sms_receiver";

    public static final int SECOND_SMS_LENGTH = 145;
    public static final int FIRST_SMS_LENGTH = 161;
    public static Cursor mcursor;

    public static final int RESULT_PICK_CONTACT = 85;

    public static int adCount = -1;
    public static boolean mforgroundState;
    public static boolean notificationsent;
    public static boolean isWriteMessageEnable;


    /**
     * Only SMS_RECEIVED is initialized on this line, so SELECTED_CONTACT_NAME starts as null.
     */
    public static String SELECTED_CONTACT_NAME, SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static String SELECTED_CONTACT_NUMBER;
    public static ArrayList<Holder> mContactList = new ArrayList<>();
    public static boolean isforwardmessage = false, isreplyMessage = false, isContactSelected = false, isSmsReceive = false;

    public static String FORWARD_CONTACT_NAME;
    public static String FORWARD_CONTACT_NUMBER, FORWARD_CONTACT_MESSAGE;

    public static String RECEIVE_CONTACT_NAME;
    public static String RECEIVE_CONTACT_NUMBER, RECEIVE_CONTACT_MESSAGE;

}
