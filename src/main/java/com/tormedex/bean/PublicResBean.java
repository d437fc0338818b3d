/*
 * Parses any server answer by reflection. fill walks the bean's class chain up to Object and looks
 * up each field's name as a JSON key. value converts what it finds, recursing into nested beans
 * and lists. Subclasses thus need no parsing code of their own; their field names only have to
 * match the server's keys.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A server answer: the "pub" block plus fields whose JSON keys are the field names. fill() sets a bean's
 * fields from the keys present (nested beans from objects, lists from arrays); absent keys leave a field as it is.
 */
public class PublicResBean {
    public PublicBean publicBean;

    public PublicBean getPublicBean() {
        return publicBean;
    }

    /**
     * Covers superclass fields too, so every subclass gets publicBean and any inherited fields.
     * Static, final, transient and synthetic fields are skipped. Missing or JSON-null keys are
     * also skipped, so the field keeps its initial value, e.g. BookInfo.UNSET or an empty list.
     */
    public static <T> T fill(T bean, JSONObject json) throws JSONException {
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // publicBean is the only field whose key differs from its name.
                String key = "publicBean".equals(f.getName()) ? "pub" : f.getName();
                if (Modifier.isStatic(m) || Modifier.isFinal(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || json.isNull(key)) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    f.set(bean, value(f.getType(), f.getGenericType(), json.get(key)));
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.toString());
                }
            }
        }
        return bean;
    }

    private static Object value(Class<?> type, Type generic, Object v) throws JSONException {
        if (type == String.class) {
            // Any JSON value becomes its text, so the number 5 gives "5".
            return String.valueOf(v);
        } else if (type == int.class || type == long.class) {
            // Numbers are truncated toward zero. Text is parsed as a double first, so "12.7" gives
            // 12. An int field keeps only the low 32 bits of the long, so values above
            // Integer.MAX_VALUE wrap.
            long n = v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(v.toString().trim());
            return type == int.class ? (Object) (int) n : (Object) n;
        } else if (type == boolean.class) {
            // Only a JSON boolean, "1" or "true" counts as true; "TRUE" or "yes" gives false.
            return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equals(v.toString());
        } else if (type.isInstance(v)) {
            // A value already of the field's type, such as a JSONObject for a JSONObject field, is
            // stored as it is.
            return v;
        } else if (List.class.isAssignableFrom(type)) {
            // A raw List field has no type argument, so its items are read as String.
            Type item = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
            JSONArray array = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                // Each item goes back through value with the element class, so a List of beans
                // builds one bean per JSON object. JSON-null items stay null in the list.
                list.add(array.isNull(i) ? null : value((Class<?>) item, item, array.get(i)));
            }
            return list;
        }
        try {
            // Any other type needs a no-argument constructor, which may be private because of
            // setAccessible. The row types here are static nested classes, so they have one. A
            // value that is not a JSONObject throws ClassCastException.
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return fill(ctor.newInstance(), (JSONObject) v);
        } catch (ReflectiveOperationException e) {
            throw new JSONException(e.toString());
        }
    }
}
