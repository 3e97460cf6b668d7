package com.example.admin.smsmessenger.constants;

/**
 * One message of Constants.messagesList.
 */
public class SMS {
}
