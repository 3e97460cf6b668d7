/*
 * Shows a toast based on the result code set on the delivery broadcast: RESULT_OK means delivered,
 * RESULT_CANCELED means not delivered, and any other code shows nothing.
 */
package com.example.admin.smsmessenger.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.example.admin.smsmessenger.R;

public class DeliverReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent arg1) {
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, R.string.sms_delivered, Toast.LENGTH_SHORT)
					.show();
			break;
		case Activity.RESULT_CANCELED:
			Toast.makeText(context, R.string.sms_not_delivered,
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

}
