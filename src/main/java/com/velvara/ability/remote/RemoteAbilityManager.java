/*
 * Keeps a singleton with one RemoteConnection per package name and hands each unit to that
 * connection. Depending on the connection's state, the unit is queued or registered.
 */
package com.velvara.ability.remote;

import android.content.Context;

import com.velvara.ability.unit.AbilityUnitHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteAbilityManager {
	private Context context;
	private String packageName;
	private static final RemoteAbilityManager instance = new RemoteAbilityManager();
	private RemoteAbilityManager(){}
	
	public static RemoteAbilityManager getInstance() {
		return instance;
	}
	
	private Map<String, RemoteConnection> proxies = new ConcurrentHashMap<>();
	//绑定Binder
	public synchronized void bind(Context context, AbilityUnitHandler unit) {
		this.context = context;
		
		//Find remote proxy
		packageName = context.getApplicationInfo().packageName;
		RemoteConnection connection = proxies.get(packageName);
		if(connection == null) {
			connection = new RemoteConnection();
			proxies.put(packageName, connection);
		}
		connection.bindUnit(context, packageName, unit);
	}
}
