package com.velvara.ability.remote;

import com.velvara.ability.interfaces.ResultCallback;

//A method call for a remote service
//Those calls can be pended if the connection has not been established
public class AbilityCall {
	/**
	 * These fields are the arguments for the service's invoke plus where its result goes.
	 */
	String abilityName;
	String methodName;
	String params;
	ResultCallback callback;
}
