/*
 * Holds one process-wide switch, off by default, that callers read and write through static
 * accessors.
 */
package com.velvara.ability;

/**
 * 能力路由开关：开启后 AbilityProxy.register 除本地注册外，还把能力单元绑定到 RemoteAbilityService。
 */
public class AbilityRouter {
	/**
	 * Volatile, so a write on one thread is seen by later reads on others.
	 */
	private static volatile boolean remoteAbilityEnabled = false;

	public static boolean isRemoteAbilityEnabled() {
		return remoteAbilityEnabled;
	}

	public static void setRemoteAbilityEnabled(boolean enabled) {
		remoteAbilityEnabled = enabled;
	}
}
