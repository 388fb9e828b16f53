/*
 * Stand-in for com.techempower.ReflectiveComparator, a comparator from an outside library that
 * cannot be had here. Written from the project's own calls: new ReflectiveComparator(methodName, 2)
 * orders objects ascending by the value of their public no-arg method methodName.
 */
package com.techempower;

import java.lang.reflect.Method;
import java.util.Comparator;

public class ReflectiveComparator implements Comparator<Object> {

	/** The only mode the project uses: ascending by the value of a no-arg method. */
	public static final int ASCENDING_BY_METHOD = 2;

	private final String memberName;

	/**
	 * @param memberName name of a public no-arg method whose values are Comparable
	 * @param mode must be 2 (ascending by method value)
	 */
	public ReflectiveComparator(String memberName, int mode) {
		if (mode != ASCENDING_BY_METHOD) {
			throw new IllegalArgumentException("Unsupported comparison mode " + mode + "; only 2 (ascending by method) is supported");
		}
		this.memberName = memberName;
	}

	/**
	 * Null objects and null values come first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compare(Object o1, Object o2) {
		Object v1 = valueOf(o1);
		Object v2 = valueOf(o2);
		if (v1 == null || v2 == null) {
			return (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
		}
		return ((Comparable) v1).compareTo(v2);
	}

	private Object valueOf(Object o) {
		if (o == null) {
			return null;
		}
		try {
			Method method = o.getClass().getMethod(memberName);
			return method.invoke(o);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to call " + memberName + "() on " + o.getClass().getName(), e);
		}
	}
}
