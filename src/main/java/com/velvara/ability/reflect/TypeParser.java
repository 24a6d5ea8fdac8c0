/*
 * Turns a type name string into a reflective Type. A name without angle brackets is loaded through
 * Class.forName. A name with brackets builds an anonymous ParameterizedType, whose raw type is the
 * text before the first '<' and whose arguments are parsed recursively.
 */
package com.velvara.ability.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeParser {
	public static Type parseType(String name) throws ClassNotFoundException {
		if (!isParameterized(name)) {
			return Class.forName(name);
		} else {
			int firstPos = name.indexOf("<");
			int lastPos = name.lastIndexOf(">");
			final Type rawType = Class.forName(name.substring(0, firstPos));
			// Arguments come from splitting the text between the first '<' and the last '>' at
			// commas. For example, "java.util.List<java.lang.String>" gives raw type
			// java.util.List with one argument, java.lang.String.
			String[] genericTypeNames = name.substring(firstPos + 1, lastPos).split(",");
			Type[] types = new Type[genericTypeNames.length];
			for (int i = 0; i < genericTypeNames.length; i++) {
				types[i] = parseType(genericTypeNames[i]);
			}
			return new ParameterizedType() {
				@Override
				public Type[] getActualTypeArguments() {
					return types;
				}

				@Override
				public Type getRawType() {
					return rawType;
				}

				@Override
				public Type getOwnerType() {
					return null;
				}
			};
		}
	}

	private static boolean isParameterized(String typeName) {
		return typeName.contains("<") && typeName.contains(">");
	}
}
