/*
 * Holds one process-wide map from ability key to AbilityUnitHandler. The instance is created
 * lazily through a holder class, and registrations are written under a static lock.
 */
package com.velvara.ability.registry;

import java.util.HashMap;

import com.velvara.ability.unit.AbilityUnitHandler;

public class AbilityRegistry {
	private HashMap<String, AbilityUnitHandler> units = new HashMap<String, AbilityUnitHandler>();
	private AbilityRegistry(){
		
	}
	
	private static class Holder {
		static AbilityRegistry instance = new AbilityRegistry();
	}
	
	//使用静态holder
	public static AbilityRegistry getInstance() {
		return Holder.instance;
	}
	
	private static final Byte[] lock = new Byte[0];
	
	public void register(String abilityKey, AbilityUnitHandler handler) {
		synchronized(lock) {
			// Registering the same key a second time replaces the earlier handler.
			units.put(abilityKey, handler);
		}
	}
}
