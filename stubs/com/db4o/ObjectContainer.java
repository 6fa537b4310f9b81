/*
 * Stand-in for db4o's object container (com.db4o.ObjectContainer). Stored objects are kept by
 * identity, each with an id that stays the same; what they reference is stored with them.
 * commit writes the whole store to its file with XStream, which keeps shared references, and
 * opening the file reads it back.
 */
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;
import com.db4o.query.Predicate;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectContainer {
	private final File mFile;
	private final XStream mXStream;
	/** The stored objects by id, in the order they were first stored. */
	private LinkedHashMap<Long, Object> mObjects = new LinkedHashMap<Long, Object>();
	private final Map<Object, Long> mIds = new IdentityHashMap<Object, Long>();
	private long mNextId = 1;

	@SuppressWarnings("unchecked")
	ObjectContainer(EmbeddedConfiguration configuration, String path) {
		mFile = new File(path);
		mXStream = new XStream();
		mXStream.addPermission(AnyTypePermission.ANY);
		mXStream.setClassLoader(ObjectContainer.class.getClassLoader());
		if (mFile.exists()) {
			try (InputStream in = new FileInputStream(mFile)) {
				mObjects = (LinkedHashMap<Long, Object>) mXStream.fromXML(in);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			for (Map.Entry<Long, Object> e : mObjects.entrySet()) {
				mIds.put(e.getValue(), e.getKey());
				mNextId = Math.max(mNextId, e.getKey() + 1);
			}
		}
	}

	/**
	 * Every stored object of the given class.
	 */
	@SuppressWarnings("unchecked")
	public <T> ObjectSet<T> queryByExample(Object template) {
		ObjectSet<T> result = new ObjectSet<T>();
		for (Object o : mObjects.values()) {
			if (((Class<?>) template).isInstance(o))
				result.add((T) o);
		}
		return result;
	}

	/**
	 * The stored objects of the predicate's type that it matches.
	 */
	@SuppressWarnings("unchecked")
	public <T> ObjectSet<T> query(Predicate<T> predicate) {
		ObjectSet<T> result = new ObjectSet<T>();
		Class<?> type = predicate.extentType();
		for (Object o : mObjects.values()) {
			if (type.isInstance(o) && predicate.match((T) o))
				result.add((T) o);
		}
		return result;
	}

	/**
	 * Stores a new object, or updates one already stored.
	 */
	public void store(Object o) {
		if (!mIds.containsKey(o)) {
			long id = mNextId++;
			mIds.put(o, id);
			mObjects.put(id, o);
		}
	}

	public void delete(Object o) {
		Long id = mIds.remove(o);
		if (id != null)
			mObjects.remove(id);
	}

	public void commit() {
		try (OutputStream out = new FileOutputStream(mFile)) {
			mXStream.toXML(mObjects, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean close() {
		commit();
		return true;
	}

	public ObjectContainer ext() {
		return this;
	}

	/**
	 * The id of a stored object, or 0 for one that is not stored.
	 */
	public long getID(Object o) {
		Long id = mIds.get(o);
		return id == null ? 0 : id;
	}
}
