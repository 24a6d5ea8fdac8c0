/*
 * Starts, then binds, RemoteAbilityService in the given package, using an explicit component and
 * the service's ACTION. After bindService has reported success, further connect calls return
 * without doing anything.
 */
package com.velvara.ability.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class ServiceConnector {
	private Context context;
	private ServiceConnection connection;
	private boolean bound = false;
	public void connect(Context context, String pkgName, ServiceConnection conn) {
		if (bound) {
			return;
		}
		connection = conn;
		this.context = context;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkgName, RemoteAbilityService.class.getCanonicalName()));
		intent.setAction(RemoteAbilityService.ACTION);
		// Starting the service as well as binding it lets it keep running on its own rather than
		// only while a client is bound.
		this.context.startService(intent);
		// Stores bindService's result, so a failed bind leaves bound false and a later connect
		// tries again.
		bound = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
	}
}
