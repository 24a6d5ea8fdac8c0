/*
 * Declares one invocation that takes a method name and a parameter list and reports success as a
 * boolean.
 */
package com.velvara.ability.interfaces;

import com.velvara.ability.AbilityParam;

import java.util.List;

public interface AbilityInvoker {
	public boolean invoke(String methodName, List<AbilityParam> paramList) throws Exception;
}
