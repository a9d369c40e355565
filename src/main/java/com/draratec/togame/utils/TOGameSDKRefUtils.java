/*
 * Builds the generic type that Gson parses a reply into, such as TOGameSDKCommonBean of
 * TOGameSDKRoleBean; with no arguments the class itself.
 */
package com.draratec.togame.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class TOGameSDKRefUtils {
    public static <T> Type type(final Class<?> raw, final Type... args) {
        if (args == null || args.length == 0) {
            return raw;
        }
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public String toString() {
                return raw.getName() + Arrays.toString(args);
            }
        };
    }
}
