/*
 * Manages one binding to RemoteAbilityService together with the units and calls waiting on it.
 * bindUnit starts a connection from the disconnected or error state and queues units while the
 * connection is pending. When onServiceConnected delivers the binder, the state becomes connected
 * and the queued units, then the queued calls, are flushed to it. Once connected, bindUnit
 * registers units directly. A disconnect drops the binder and sets the error state, so the next
 * bindUnit queues its unit and connects again.
 */
package com.velvara.ability.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.velvara.ability.c.AbilityJsonUtil;
import com.velvara.ability.AbilityResult;
import com.velvara.ability.IAbilityBinder;
import com.velvara.ability.unit.AbilityUnitHandler;

import java.util.ArrayList;
import java.util.List;

//Binding for each remote service
public class RemoteConnection {
	private ServiceConnector connector;
	private IAbilityBinder binder;
	//未连接
	private static final int STATE_DISCONNECTED = 0;
	//连接中
	private static final int STATE_CONNECTING = 1;
	//连接成功
	private static final int STATE_CONNECTED = 2;
	//连接错误
	private static final int STATE_ERROR = 3;
	
	/**
	 * Moves from disconnected or error to connecting in bindUnit, to connected in
	 * onServiceConnected, and to error in onServiceDisconnected.
	 */
	private int state = STATE_DISCONNECTED;
	
	private List<AbilityUnitHandler> pendingUnits = new ArrayList<AbilityUnitHandler>();
	private List<AbilityCall> pendingCalls = new ArrayList<AbilityCall>();
	
	public RemoteConnection() {
		connector = new ServiceConnector();
	}
	
	private ConnectionCallback connectionCallback = new ConnectionCallback();
	class ConnectionCallback implements  ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("RemoteAbilityProxy", "onServiceConnected() executed name"+ name);

            // asInterface turns the raw IBinder into an IAbilityBinder, which may be a
            // cross-process proxy.
            binder = IAbilityBinder.Stub.asInterface(service);

            state = STATE_CONNECTED;

            // Units are flushed before calls so that queued calls find their modules already bound
            // in the service.
            flushPendingUnits();
            flushPendingCalls();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
            Log.d("RemoteAbilityProxy", "onServiceDisconnected() executed name"+ name);
            state = STATE_ERROR;
            binder = null;
		}
	}
	
	/**
	 * A remote Exception replaces resultJson with a serialized badGateway, which is then parsed
	 * and delivered like a normal reply. A Throwable that is not an Exception parses and delivers
	 * resultJson as it stood before the call. Callback exceptions are only printed, so one failing
	 * callback cannot stop a flush.
	 */
	private AbilityResult executeCall(AbilityCall pc) {
		String resultJson = "";
		AbilityResult pr = null;
		try {
			resultJson = binder.invokeAbility(pc.abilityName, pc.methodName, pc.params);
		}catch(Exception e) {
			resultJson = AbilityJsonUtil.toJson(AbilityResult.badGateway());
		}catch(Throwable e) {
			pr = AbilityJsonUtil.parseResult(resultJson);
			try {
				pc.callback.onResult(pr);
			}catch(Exception e2) {
				e2.printStackTrace();
			}
			return pr;
		}
		pr = AbilityJsonUtil.parseResult(resultJson);
		try {
			pc.callback.onResult(pr);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return pr;
	}

	/**
	 * The list is cleared after the loop, so each queued call runs once per flush.
	 */
	private synchronized void flushPendingCalls() {
		for(AbilityCall pc : pendingCalls) {
			executeCall(pc);
		}
		pendingCalls.clear();
	}
	
	/**
	 * A unit that fails to register is printed and skipped, so the remaining units are still
	 * bound, and the queue is emptied either way.
	 */
	private synchronized void flushPendingUnits() {
		for(AbilityUnitHandler unit: pendingUnits){
			try {
				registerWithBinder(unit);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		pendingUnits.clear();
	}
	
	private void registerWithBinder(AbilityUnitHandler proxy) throws Exception {
		if(proxy == null) {
			return;
		}
		
		// Reads the field once into a local, so the null check and bindModule see the same binder
		// even if a disconnect clears the field meanwhile. A null proxy is ignored.
		IAbilityBinder binder = this.binder;
		if(binder != null) {
			binder.bindModule(proxy.getAbilityKey(), proxy);
		}else {
			throw new Exception("mBinder is null, service is unbind");
		}
	}
	
	public synchronized void bindUnit(Context context, String pkg, AbilityUnitHandler unit) {
		// Disconnected and error both queue the unit and start connecting. Connecting only queues
		// the unit. Connected, the default case, registers the unit at once and prints any
		// failure.
		switch (state) {
		case STATE_DISCONNECTED: {
			pendingUnits.add(unit);
			state = STATE_CONNECTING;
			connector.connect(context, pkg, connectionCallback);
			break;
		}
		case STATE_ERROR: {
			pendingUnits.add(unit);
			state = STATE_CONNECTING;
			connector.connect(context, pkg, connectionCallback);
			break;
		}
		case STATE_CONNECTING: {
			pendingUnits.add(unit);
			break;
		}
		default: {
			try {
				registerWithBinder(unit);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}
}
