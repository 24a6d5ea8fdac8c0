/*
 * Declares a single callback that receives the AbilityResult of a call.
 */
package com.velvara.ability.interfaces;

import com.velvara.ability.AbilityResult;

public interface ResultCallback {
	public void onResult(AbilityResult result);
}
