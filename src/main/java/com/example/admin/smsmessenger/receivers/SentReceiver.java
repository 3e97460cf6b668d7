package com.example.admin.smsmessenger.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The result code is the one set on the sent-status broadcast. Each listed send result
		// maps to a short toast; unlisted codes show nothing.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, "SMS Sent", Toast.LENGTH_SHORT).show();
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			Toast.makeText(context, "message sending failed",
					Toast.LENGTH_SHORT).show();
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			Toast.makeText(context, "No service", Toast.LENGTH_SHORT).show();
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			Toast.makeText(context, "Null PDU", Toast.LENGTH_SHORT).show();
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
			break;

		}

	}
}
