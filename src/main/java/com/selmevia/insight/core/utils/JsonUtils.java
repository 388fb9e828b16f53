package com.selmevia.insight.core.utils;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONEntity;
import org.json.JSONObject;
import org.springframework.util.ObjectUtils;

/**
 * Turns beans into JSON: each readable bean property becomes a key. Maps become objects,
 * collections and arrays become arrays, strings, numbers and booleans stay as they are, enums
 * give their name and dates their time in milliseconds.
 * 
 * maxRecursion is the number of bean levels written: 1 (and any negative value, the default)
 * writes the top bean's properties without nested beans, 2 adds the beans those hold, and so on;
 * 0 writes all levels. Collections and maps do not count as a level, and a bean already being
 * written higher up is not written again.
 */
public class JsonUtils {

	/** Marks a value that is left out of the output. */
	private static final Object SKIP = new Object();

	public static JSONEntity constrcutJsonObject(Object object, int maxRecursion) {
		return constrcutJsonObject(object, maxRecursion, false, null);
	}

	/**
	 * @param ignoreErrors when true, a property whose getter throws is left out; when false the
	 *            failure is thrown
	 * @param skipProperties names of bean properties never written (at any level); may be null
	 */
	public static JSONEntity constrcutJsonObject(Object object, int maxRecursion, boolean ignoreErrors,
			String[] skipProperties) {
		int max = maxRecursion < 0 ? 1 : maxRecursion;
		Object json = toJson(object, 0, max, ignoreErrors, skipProperties, new IdentityHashMap<Object, Object>());
		if (json instanceof JSONArray) {
			return new JSONEntity((JSONArray) json);
		} else if (json instanceof JSONObject) {
			return new JSONEntity((JSONObject) json);
		} else if (json == SKIP || json == JSONObject.NULL) {
			return new JSONEntity(new JSONObject());
		}
		return new JSONEntity(new JSONArray().put(json));
	}

	/**
	 * level is the number of beans already opened above this value.
	 */
	private static Object toJson(Object value, int level, int max, boolean ignoreErrors, String[] skip,
			IdentityHashMap<Object, Object> path) {
		if (value == null) return JSONObject.NULL;
		if (value instanceof String || value instanceof Number || value instanceof Boolean) return value;
		if (value instanceof Character) return value.toString();
		if (value instanceof Enum) return ((Enum<?>) value).name();
		if (value instanceof Date) return ((Date) value).getTime();
		if (value instanceof Class) return ((Class<?>) value).getName();
		if (path.containsKey(value)) return SKIP;

		path.put(value, value);
		try {
			if (value instanceof Map) {
				JSONObject json = new JSONObject();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					Object v = toJson(entry.getValue(), level, max, ignoreErrors, skip, path);
					if (v != SKIP) json.put(String.valueOf(entry.getKey()), v);
				}
				return json;
			}
			if (value instanceof Collection || value.getClass().isArray()) {
				JSONArray json = new JSONArray();
				Object[] items = (value instanceof Collection) ? ((Collection<?>) value).toArray() : ObjectUtils.toObjectArray(value);
				for (Object item : items) {
					Object v = toJson(item, level, max, ignoreErrors, skip, path);
					if (v != SKIP) json.put(v);
				}
				return json;
			}
			if (max > 0 && level >= max) return SKIP;
			return beanToJson(value, level + 1, max, ignoreErrors, skip, path);
		} finally {
			path.remove(value);
		}
	}

	private static JSONObject beanToJson(Object bean, int level, int max, boolean ignoreErrors, String[] skip,
			IdentityHashMap<Object, Object> path) {
		JSONObject json = new JSONObject();
		PropertyDescriptor[] properties;
		try {
			properties = Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors();
		} catch (Exception e) {
			if (ignoreErrors) return json;
			throw new IllegalArgumentException("Unable to inspect " + bean.getClass().getName(), e);
		}
		for (PropertyDescriptor property : properties) {
			Method getter = property.getReadMethod();
			if (getter == null || ArrayUtils.contains(skip, property.getName())) continue;
			Object v;
			try {
				v = toJson(getter.invoke(bean), level, max, ignoreErrors, skip, path);
			} catch (Exception e) {
				if (ignoreErrors) continue;
				throw new IllegalArgumentException("Unable to read property " + property.getName() + " of "
						+ bean.getClass().getName(), e);
			}
			if (v != SKIP) json.put(property.getName(), v);
		}
		return json;
	}
}
