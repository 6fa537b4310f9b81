/*
 * Stand-in for db4o's configuration (com.db4o.config). The stand-in stores and deletes whole
 * object graphs, so the cascade settings are only recorded.
 */
package com.db4o.config;

import java.util.HashMap;
import java.util.Map;

public class EmbeddedConfiguration {
	private final Common mCommon = new Common();

	public Common common() {
		return mCommon;
	}

	public static class Common {
		private final Map<Class<?>, ObjectClass> mClasses = new HashMap<Class<?>, ObjectClass>();

		public ObjectClass objectClass(Class<?> clazz) {
			ObjectClass oc = mClasses.get(clazz);
			if (oc == null) {
				oc = new ObjectClass();
				mClasses.put(clazz, oc);
			}
			return oc;
		}
	}

	public static class ObjectClass {
		public boolean cascadeOnUpdate, cascadeOnDelete, cascadeOnActivate;

		public void cascadeOnUpdate(boolean flag) {
			cascadeOnUpdate = flag;
		}

		public void cascadeOnDelete(boolean flag) {
			cascadeOnDelete = flag;
		}

		public void cascadeOnActivate(boolean flag) {
			cascadeOnActivate = flag;
		}
	}
}
