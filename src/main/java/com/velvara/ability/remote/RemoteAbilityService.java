/*
 * An Android service whose binder lets modules register under an ability key, and lets callers
 * invoke a module by key with a string method name and string params. LOCK guards the module map.
 * invokeAbility holds the lock only for the lookup, so the module call itself runs outside it.
 */
package com.velvara.ability.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.velvara.ability.c.AbilityJsonUtil;
import com.velvara.ability.AbilityResult;
import com.velvara.ability.IAbilityBinder;
import com.velvara.ability.IAbilityModule;

import java.util.HashMap;

public class RemoteAbilityService extends Service{
	private static final String TAG = RemoteAbilityService.class.getSimpleName();	
	/**
	 * The canonical class name, which ServiceConnector also sets as the intent action when
	 * binding.
	 */
	public static final String ACTION = RemoteAbilityService.class.getCanonicalName();
	
	HashMap<String, IAbilityModule> services = new HashMap<String, IAbilityModule>();
	public static final Byte[] LOCK = new Byte[0];
	
	IAbilityBinder.Stub binder = new IAbilityBinder.Stub() {
		@Override
		public void bindModule(String abilityKey, IAbilityModule unit) throws RemoteException {
			synchronized(LOCK) {
				// A second bindModule with the same key replaces the earlier module.
				services.put(abilityKey, unit);
			}
		}
		
		@Override
		public void unbindModule(String abilityKey) throws RemoteException {
			synchronized(LOCK) {
				services.remove(abilityKey);
			}
		}
		
		@Override
		public String invokeAbility(final String abilityName, final String method, final String params) throws RemoteException {
			IAbilityModule abilityInvoker = null;
			
			synchronized(LOCK) {
				abilityInvoker = services.get(abilityName);
			}
			
			// An unknown key returns a serialized not-found result instead of throwing across the
			// binder.
			if(abilityInvoker == null) {
				return AbilityJsonUtil.toJson(AbilityResult.notFound());
			}
			// The module's JSON string is returned to the caller unchanged.
			return abilityInvoker.invokeModule(method, params);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return binder;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		Log.i(TAG, "Received start command.");
		// START_STICKY asks the system to recreate the service if it is killed after being
		// started.
		return START_STICKY;
	}
}
