/*
 * Stand-in for the db4o embedded object database (com.db4o), which no registry serves here.
 * It keeps the stored objects in memory and writes the whole store to one file on commit,
 * in XStream's XML format, references included.
 */
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

public class Db4oEmbedded {

	public static EmbeddedConfiguration newConfiguration() {
		return new EmbeddedConfiguration();
	}

	/**
	 * Opens the store kept in the file at path, or an empty one when the file does not exist yet.
	 */
	public static ObjectContainer openFile(EmbeddedConfiguration configuration, String path) {
		return new ObjectContainer(configuration, path);
	}
}
