/*
 * Stand-in for the common library's JSONSerializer (com.egrows.sdk, not available here): maps become
 * objects, collections and arrays become arrays, strings, numbers and booleans stay primitives, other
 * objects become an object of their bean getters. Never returns null, never throws.
 */
package com.egrows.sdk.sdk.common.json;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public final class JSONSerializer {
    private JSONSerializer() {
    }

    public static String Serialize(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof CharSequence || o instanceof Enum) {
            sb.append(JSONObject.quote(o.toString()));
        } else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep).append(JSONObject.quote(String.valueOf(e.getKey()))).append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            write(sb, ((Collection<?>) o).toArray());
        } else if (o.getClass().isArray()) {
            sb.append('[');
            for (int i = 0; i < Array.getLength(o); i++) {
                if (i > 0) sb.append(',');
                write(sb, Array.get(o, i));
            }
            sb.append(']');
        } else {
            sb.append('{');
            String sep = "";
            for (Method m : o.getClass().getMethods()) {
                String n = m.getName();
                if (n.length() < 4 || !n.startsWith("get") || n.equals("getClass") || m.getParameterTypes().length > 0
                        || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Object v;
                try {
                    v = m.invoke(o);
                } catch (Exception e) {
                    continue;
                }
                sb.append(sep).append(JSONObject.quote(Character.toLowerCase(n.charAt(3)) + n.substring(4))).append(':');
                write(sb, v);
                sep = ",";
            }
            sb.append('}');
        }
    }
}
