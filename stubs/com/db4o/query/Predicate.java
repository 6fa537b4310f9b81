/*
 * Stand-in for db4o's native query predicate (com.db4o.query.Predicate).
 */
package com.db4o.query;

import java.io.Serializable;
import java.lang.reflect.Method;

public abstract class Predicate<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract boolean match(T candidate);

	/**
	 * The type that the subclass's own match method takes: only stored objects of it are offered.
	 */
	public Class<?> extentType() {
		for (Class<?> c = getClass(); c != Predicate.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("match") && m.getParameterCount() == 1 && !m.isBridge()) {
					return m.getParameterTypes()[0];
				}
			}
		}
		return Object.class;
	}
}
