package local.tomas.docsite.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import local.tomas.docsite.DocsiteEntity;
import local.tomas.docsite.DocsiteSource;
import local.tomas.docsite.store.EntityInfo;

public class DirectorySource implements DocsiteSource {
	private final File dir;

	public DirectorySource(File dir) {
		this.dir = dir;
	}
	
	public DirectorySource(String name) {
		this.dir = new File(name);
	}

	/**
	 * Get a folder within this folder.
	 * @param folderName
	 * @return the folder
	 */
	public DocsiteSource getSourceFolder(String folderName) {
		// Nothing is checked or created here, so a missing subfolder only shows up when a document
		// is opened from it.
		File subdir = new File(dir, folderName);
		return new DirectorySource(subdir);
	}

	/**
	 * Open a document.
	 * @param fileName
	 * @return a stream to document to copy
	 */
	public InputStream openDocument(String fileName) throws Exception {
		// The caller owns the returned stream and must close it.
		return new FileInputStream(new File(dir, fileName));
	}

	public DocsiteEntity getEntityInfo(String name) {
		return EntityInfo.forFile(new File(dir, name));
	}

	public void close() {
		// nothing is held open
	}

	@Override
	public String toString() {
		return dir.getAbsolutePath();
	}
	
}
