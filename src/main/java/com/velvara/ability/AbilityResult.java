package com.velvara.ability;

import com.google.gson.Gson;

/**
 * 获取结果，
 * 成功有用的返回值 通过getPayload获取
 */

public class AbilityResult {
    /**
     * 响应码
     */
    private int code;
    /**
     * 能力返回结果对象
     */
    private AbilityParam payload;

    /**
     * These factories set only the status code, 400 here, and leave payload null.
     */
    public static AbilityResult badRequest() {
        AbilityResult badRequest = new AbilityResult();
        badRequest.code = 400;
        return badRequest;
    }

    public static AbilityResult notImplemented() {
        AbilityResult notImplemented = new AbilityResult();
        notImplemented.code = 501;
        return notImplemented;
    }

    public static AbilityResult notFound() {
        AbilityResult notFound = new AbilityResult();
        notFound.code = 404;
        return notFound;
    }

    public static AbilityResult badGateway() {
        AbilityResult badGateway = new AbilityResult();
        badGateway.code = 502;
        return badGateway;
    }

    public AbilityParam getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // Produces the same JSON as AbilityJsonUtil.toJson for the same object, since both use a
        // default Gson.
        return new Gson().toJson(this);
    }

    /**
     * 设置响应码
     *
     * @param code {@link #code}
     */
    public void setCode(int code) {
        this.code = code;
    }
}
