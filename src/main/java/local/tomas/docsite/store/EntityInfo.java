package local.tomas.docsite.store;

import java.io.File;
import java.util.Date;

import local.tomas.docsite.DocsiteEntity;

/**
 * A file or folder of a store, as a listing reports it.
 */
public class EntityInfo implements DocsiteEntity {
	private final String name;
	private final boolean folder;
	private final Date lastModified;

	public EntityInfo(String name, boolean folder, Date lastModified) {
		this.name = name;
		this.folder = folder;
		this.lastModified = lastModified;
	}

	/**
	 * @return the entry for a local file or folder, or null when it does not exist
	 */
	public static EntityInfo forFile(File file) {
		if (!file.exists()) return null;
		return new EntityInfo(file.getName(), file.isDirectory(), new Date(file.lastModified()));
	}

	public String getName() {
		return name;
	}

	public boolean isFolder() {
		return folder;
	}

	public boolean isDocument() {
		return !folder;
	}

	public Date lastModified() {
		return lastModified;
	}
}
