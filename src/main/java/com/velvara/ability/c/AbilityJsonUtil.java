/*
 * Converts between JSON strings and ability parameters and results using Gson. convertArgs turns a
 * JSON array of value wrappers into typed AbilityParam values. It matches each wrapper by position
 * to a method-head entry whose data type picks the conversion. parseResult reads an AbilityResult
 * and re-types its payload when a class name is present, resolving custom classes through
 * TypeParser.parseType.
 */
package com.velvara.ability.c;

import android.text.TextUtils;

import com.velvara.ability.AbilityParam;
import com.velvara.ability.AbilityResult;
import com.velvara.ability.reflect.TypeParser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AbilityJsonUtil {
    public static String toJson(AbilityResult result) {
        return new Gson().toJson(result);
    }
    /**
     * 解析参数<br>
     *
     * @param jsonParam 参数的json数组
     * @param methodHead 方法头
     * @return 解析后的参数
     */
    public static List<AbilityParam> convertArgs(String jsonParam, List<AbilityParam> methodHead) {
        // Null or empty input yields null, not an empty list.
        if (TextUtils.isEmpty(jsonParam)) {
            return null;
        }
        Gson gson = new Gson();
        // Each element is an object with a value field, e.g. [{"value":3},{"value":"x"}]; Gson
        // reads such numbers as Double.
        ArgValue[] args = gson.fromJson(jsonParam, ArgValue[].class);
        // A count that differs from the method head returns null instead of a partial list.
        if (args.length != methodHead.size()) {
            return null;
        }
        List<AbilityParam> result = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            AbilityParam head = methodHead.get(i);
            AbilityParam param = new AbilityParam();

            if ("DT_Object".equals(head.getDataType())) {
                //对于自定义类型的参数，先将args[i].value转换为json字符串，再以head中的参数类型为依据，将此json字符串转换为参数类型，以此实现对自定义类型的转换
                String temp = gson.toJson(args[i].value);
                Type type = resolveObjectType(head);
                if (type == null)
                    return null;
                param.setValue(gson.fromJson(temp, type));
            } else {
                Object temp = args[i].value;
                switch (head.getDataType()) {
                    case "DT_Integer":
                        // The value goes through a string and Double before narrowing: 3.0 becomes
                        // "3.0", then 3. A non-numeric string throws NumberFormatException.
                        temp = temp == null ? null : Double.valueOf(String.valueOf(temp)).intValue();
                        break;
                    case "DT_Long":
                        temp = temp == null ? null : Double.valueOf(String.valueOf(temp)).longValue();
                        break;
                    case "DT_Float":
                        temp = temp == null ? null : Double.valueOf(String.valueOf(temp)).floatValue();
                        break;
                    case "DT_Double":
                        temp = temp == null ? null : Double.valueOf(String.valueOf(temp));
                        break;
                    case "DT_Boolean":
                        // Null becomes "null" and so false; only a case-insensitive "true" gives
                        // true.
                        temp = Boolean.parseBoolean(String.valueOf(temp));
                        break;
                    default:
                        //do nothing
                        break;
                }
                param.setValue(temp);
            }
            result.add(param);
        }
        return result;
    }

    /**
     * 解析结果
     *
     * @param js 服务端返回的结果
     * @return 解析后的结果
     */
    public static AbilityResult parseResult(String js) {
        Gson gson = new Gson();
        AbilityResult result = gson.fromJson(js, AbilityResult.class);
        //对于自定义类型的数据，需要再次转换
        AbilityParam param = result.getPayload();
        // A value is re-typed only when it is non-null and a class name is set. If the class is
        // not found, the value keeps its untyped Gson form.
        if (param != null && param.getValue() != null && !TextUtils.isEmpty(param.getClassName())) {
            String temp = gson.toJson(param.getValue());
            try {
                param.setValue(gson.fromJson(temp, TypeParser.parseType(param.getClassName())));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static Type resolveObjectType(AbilityParam param) {
        // Null comes back for a non-object tag, an empty class name or an unknown class, and
        // convertArgs then returns null for the whole call.
        if (!"DT_Object".equals(param.getDataType())) {
            return null;
        }
        String className = param.getClassName();
        if (!TextUtils.isEmpty(className)) {
            try {
                return TypeParser.parseType(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    class ArgValue {
        Object value;
    }
}
