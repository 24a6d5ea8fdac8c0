/*
 * Declares what an ability unit provides: it answers named method calls with an AbilityResult,
 * exposes its ability key, and has hooks to initialise, tear down and register.
 */
package com.velvara.ability.interfaces;

import android.content.Context;

import com.velvara.ability.AbilityParam;
import com.velvara.ability.AbilityResult;

import java.util.List;

public interface IAbilityUnit {
	public AbilityResult onInvokeMethod(String methodName, List<AbilityParam> paramList) throws Exception;
	public String getAbilityKey();
	public void initUnit(Context context, String abilityKey);
	public void unInitUnit();
	public void registerUnit(Context context);
}
