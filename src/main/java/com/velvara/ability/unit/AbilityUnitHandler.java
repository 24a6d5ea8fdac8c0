/*
 * Adapts an IAbilityUnit to the binder. It stores one parameter signature per method name and
 * checks incoming parameters against it before forwarding them to the unit. Remote callers enter
 * through invokeModule with JSON. invokeAndSerialize converts that JSON to typed parameters using
 * the registered signature, and invokeUnit checks them and dispatches to the unit. The result is
 * returned as JSON, and any exception on this path becomes a serialized badGateway.
 */
package com.velvara.ability.unit;

import androidx.annotation.NonNull;

import com.velvara.ability.AbilityParam;
import com.velvara.ability.AbilityResult;
import com.velvara.ability.IAbilityModule;
import com.velvara.ability.c.AbilityJsonUtil;
import com.velvara.ability.interfaces.IAbilityUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbilityUnitHandler extends IAbilityModule.Stub {
	private static final String TAG = AbilityUnitHandler.class.getSimpleName();	
	//Key: 能力模块key
	private String abilityKey = null;
	private IAbilityUnit unit;
	public AbilityUnitHandler(@NonNull IAbilityUnit unit) {
		this.unit = unit;
		// The key is read once here, so the unit's later key changes are not seen by the registry
		// or the binder.
		this.abilityKey = unit.getAbilityKey();
	}
	
	public String getAbilityKey() {
		return abilityKey;
	}
	//存放方法签名， key: method名，value: 方法入参类型
	private Map<String, List<AbilityParam>> signatures = new ConcurrentHashMap<String, List<AbilityParam>>();
	
	/**
	 * 1、先通过methodName，查找方法签名
	 * 2、校验参数与签名是否匹配
	 * 3、调用能力单元，返回结果
	 * @param methodName
	 * @param params
	 * @throws Exception
	 */
	public AbilityResult invokeUnit(String methodName, List<AbilityParam> params) throws Exception {
		if (unit == null) {
			return AbilityResult.notFound();
		}
		// An unregistered method yields notFound here, whereas the JSON path in invokeAndSerialize
		// answers notImplemented before reaching this point.
		if (!signatures.containsKey(methodName)) {
			return AbilityResult.notFound();
		}
		
		List<AbilityParam> paramsSignature = signatures.get(methodName);
		if(!matchSignature(params, paramsSignature)) {
			return AbilityResult.badRequest();
		}
		
		return unit.onInvokeMethod(methodName, params);
	}
	
	/**
	 * 
	 * @param params 调用方法的签名
	 * @param paramsSignature 注册的方法的签名
	 */
	private boolean matchSignature(List<AbilityParam> params, List<AbilityParam> paramsSignature) {
		// An empty or null signature matches only empty or null params. Otherwise the sizes must
		// match, and each param's data type must equal the signature's at the same index, except
		// that "DT_UNDEFINED" matches any type. For example, with signature [A, B], params
		// [DT_UNDEFINED, B] match, while [A] fails on size.
		boolean emptyParam = params == null || params.isEmpty();
		boolean emptySignature = paramsSignature == null || paramsSignature.isEmpty();
		if(emptySignature) {
			return emptyParam;
		}
		if (params.size() != paramsSignature.size()) {
			return false;
		}
		
		for(int i = 0; i < params.size(); i++) {
			AbilityParam p = params.get(i);
			AbilityParam sp = paramsSignature.get(i);
			if(!"DT_UNDEFINED".equals(p.getDataType())
					&& !sp.getDataType().equals(p.getDataType())) {
				return false;
			}
		}
		return true;
	}

	public boolean registerMethod(String methodName, List<AbilityParam> signature) {
		// Registering the same method name again replaces its signature, and the method always
		// reports true.
		signatures.put(methodName, signature);
		return true;
	}

	public String invokeAndSerialize(String methodName, String params) throws Exception {
		List<AbilityParam> registeredParams = signatures.get(methodName);
		if(registeredParams == null) {
			return AbilityJsonUtil.toJson(AbilityResult.notImplemented());
		}
		
		List<AbilityParam> paramList = new ArrayList<>();
		// When the signature is empty, the params JSON is not read and an empty list is passed on.
		// A null from convertArgs means the arguments could not be converted, which gives
		// badRequest.
		if(registeredParams != null && registeredParams.size() > 0) {
			paramList = AbilityJsonUtil.convertArgs(params, registeredParams);
			if(paramList == null){
				return AbilityJsonUtil.toJson(AbilityResult.badRequest());
			}
		}
		return AbilityJsonUtil.toJson(invokeUnit(methodName, paramList));
	}

	@Override
	public String invokeModule(String methodName, String paramsJson) {
		String resultJson = null;
		try {
			resultJson = invokeAndSerialize(methodName, paramsJson);
		}catch (Exception e) {
			e.printStackTrace();
			return AbilityJsonUtil.toJson(AbilityResult.badGateway());
		}
		return resultJson;
	}
}
