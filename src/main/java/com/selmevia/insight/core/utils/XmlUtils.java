package com.selmevia.insight.core.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.jdom.Element;
import org.springframework.util.ObjectUtils;

/**
 * Writes beans as Spring bean definitions (spring-beans 2.0 DTD), so that an XmlBeanDefinitionReader
 * builds them again: a bean becomes &lt;bean class="..."&gt; with one &lt;property&gt; per property that
 * has both a getter and a setter and a non-null value. Strings, numbers, booleans, characters, enums
 * (by name) and classes (by name) are written as values; collections as &lt;list&gt; (sets as
 * &lt;set&gt;), arrays as &lt;list&gt;, maps as &lt;map&gt;, other objects as inner beans.
 */
public class XmlUtils {

	/**
	 * Adds to parent the &lt;bean id="beanName"&gt; element of the bean.
	 * 
	 * @param skipProperties property names never written, at any level; may be null
	 * @param recursive when false, only properties with plain values are written, no nested beans,
	 *            collections or maps
	 */
	public static void constrcutXmlElement(Object bean, String beanName, Element parent, String[] skipProperties,
			boolean recursive) throws IllegalAccessException, InvocationTargetException {
		parent.addContent(constrcutBeanElement(bean, beanName, skipProperties, recursive,
				new IdentityHashMap<Object, Object>()));
	}

	private static Element constrcutBeanElement(Object bean, String beanName, String[] skip, boolean recursive,
			IdentityHashMap<Object, Object> path) throws IllegalAccessException, InvocationTargetException {
		Element element = new Element("bean");
		if (beanName != null) element.setAttribute("id", beanName);
		element.setAttribute("class", bean.getClass().getName());

		PropertyDescriptor[] properties;
		try {
			properties = Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException("Unable to inspect " + bean.getClass().getName(), e);
		}

		path.put(bean, bean);
		for (PropertyDescriptor property : properties) {
			if (property.getReadMethod() == null || property.getWriteMethod() == null
					|| ArrayUtils.contains(skip, property.getName())) {
				continue;
			}
			Object value = property.getReadMethod().invoke(bean);
			if (value == null || path.containsKey(value)) continue;

			Element propertyElement = new Element("property").setAttribute("name", property.getName());
			if (isPlainValue(value)) {
				propertyElement.setAttribute("value", toText(value));
			} else if (recursive) {
				propertyElement.addContent(constrcutValueElement(value, skip, path));
			} else {
				continue;
			}
			element.addContent(propertyElement);
		}
		path.remove(bean);
		return element;
	}

	private static Element constrcutValueElement(Object value, String[] skip, IdentityHashMap<Object, Object> path)
			throws IllegalAccessException, InvocationTargetException {
		if (value == null || path.containsKey(value)) {
			return new Element("null");
		} else if (isPlainValue(value)) {
			return new Element("value").setText(toText(value));
		} else if (value instanceof Map) {
			Element map = new Element("map");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Element entryElement = new Element("entry").setAttribute("key", String.valueOf(entry.getKey()));
				entryElement.addContent(constrcutValueElement(entry.getValue(), skip, path));
				map.addContent(entryElement);
			}
			return map;
		} else if (value instanceof Collection || value.getClass().isArray()) {
			Element list = new Element(value instanceof Set ? "set" : "list");
			Object[] items = (value instanceof Collection) ? ((Collection<?>) value).toArray() : ObjectUtils.toObjectArray(value);
			for (Object item : items) {
				list.addContent(constrcutValueElement(item, skip, path));
			}
			return list;
		}
		return constrcutBeanElement(value, null, skip, true, path);
	}

	private static boolean isPlainValue(Object value) {
		return value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum || value instanceof Class;
	}

	private static String toText(Object value) {
		if (value instanceof Enum) return ((Enum<?>) value).name();
		if (value instanceof Class) return ((Class<?>) value).getName();
		return String.valueOf(value);
	}
}
