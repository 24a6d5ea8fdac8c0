/*
 * Wraps an IAbilityUnit in an AbilityUnitHandler and exposes two steps. invoke records a method
 * signature on the handler. register publishes the handler in AbilityRegistry and, when
 * AbilityRouter reports remote abilities enabled, binds it through RemoteAbilityManager. If the
 * unit had no ability key when the handler was built, register does nothing and invoke returns
 * false.
 */
package com.velvara.ability.unit;

import android.content.Context;

import com.velvara.ability.AbilityParam;
import com.velvara.ability.AbilityRouter;
import com.velvara.ability.registry.AbilityRegistry;
import com.velvara.ability.interfaces.AbilityInvoker;
import com.velvara.ability.interfaces.IAbilityUnit;
import com.velvara.ability.remote.RemoteAbilityManager;

import java.util.List;

public class AbilityProxy implements AbilityInvoker {
	private AbilityUnitHandler handler;
	private Context context = null;
	public AbilityProxy(Context context, IAbilityUnit unit){
		this.context = context;
		handler = new AbilityUnitHandler(unit);
	}
	
	@Override
	public boolean invoke(String method, List<AbilityParam> paramList){
		if(handler.getAbilityKey() == null){
			return false;
		}
		// This records the method and its parameter types for later checks. It does not call the
		// unit.
		return handler.registerMethod(method, paramList);
	}
	
	//把能力注册到能力中心
	public void register(){
		if(handler.getAbilityKey() == null){
			return;
		}
		AbilityRegistry.getInstance().register(handler.getAbilityKey(), handler);
		if(AbilityRouter.isRemoteAbilityEnabled()){
			RemoteAbilityManager.getInstance().bind(context, handler);
		}
	}
}
