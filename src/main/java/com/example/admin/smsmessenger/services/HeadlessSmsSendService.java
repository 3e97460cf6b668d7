/*
 * Defines nothing beyond returning null from onBind, so binding to it yields no interface.
 */
package com.example.admin.smsmessenger.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class HeadlessSmsSendService extends Service {

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

}
