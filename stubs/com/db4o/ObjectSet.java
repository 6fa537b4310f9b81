/*
 * Stand-in for db4o's query result (com.db4o.ObjectSet): a list that can also be walked with
 * hasNext and next.
 */
package com.db4o;

import java.util.ArrayList;

public class ObjectSet<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
	private int mNext = 0;

	public boolean hasNext() {
		return mNext < size();
	}

	public T next() {
		return get(mNext++);
	}
}
