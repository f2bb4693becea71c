/*
 * Writes a generated site into one directory on the local file system, resolving every name as a
 * child of that directory. Subfolders are created or opened as new targets bound to the child
 * directory, so a tree is built by chaining these calls. Documents are written either as text
 * through a returned writer, which the caller must close, or by copying bytes from a stream.
 * Entries can be checked, listed and deleted, and close does nothing because no handle is kept.
 */
package local.tomas.docsite.target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import local.tomas.docsite.DocsiteEntity;
import local.tomas.docsite.DocsiteTarget;
import local.tomas.docsite.store.EntityInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DirectoryTarget implements DocsiteTarget {

	private static final Log log = LogFactory.getLog(DirectoryTarget.class);

	private File dir;

	public DirectoryTarget(String targetName) {
		dir = new File(targetName);
	}

	public DirectoryTarget(File dir) {
		this.dir = dir;
	}

	/**
	 * Create a document as a file in this target.
	 * @param fileName
	 * @return a stream to write to
	 * @throws Exception
	 */
	public PrintWriter createDocument(String fileName) throws Exception {
		File doc = new File(dir, fileName);
		log.debug("creating document " + doc.getAbsolutePath());
		return new PrintWriter(new FileWriter(doc));
	}

	@Override
	public void createDocumentFromStream(String fileName, InputStream stream) throws Exception {
		OutputStream os = new FileOutputStream(new File(dir, fileName));
		// Copies in 100 KB chunks until read returns 0 or -1; the input stream is left open for
		// the caller to close.
		byte[] buffer = new byte[100 * 1024];
		int n;
		try {
			while ((n = stream.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
		} finally {
			// Runs even when a read or write throws, so the output file handle is always released.
			os.close();
		}
	}

	/**
	 * Create a folder within this folder
	 * @param folderName
	 * @return the folder
	 */
	public DocsiteTarget createTargetFolder(String folderName) {
		File subdir = new File(dir, folderName);
		// mkdir returns false if the folder already exists or its parent is missing, so an
		// existing folder must be opened with getTargetFolder instead.
		if(!subdir.mkdir()) {
			throw new RuntimeException("Failed to create directory " + subdir.getAbsolutePath());
		}
		return new DirectoryTarget(subdir);
	}

	public DocsiteTarget getTargetFolder(String folderName) {
		File subdir = new File(dir, folderName);
		if(!subdir.isDirectory()) {
			throw new RuntimeException("Directory not found: " + subdir.getAbsolutePath());
		}
		return new DirectoryTarget(subdir);
	}

	public DocsiteEntity getEntityInfo(String name) {
		return EntityInfo.forFile(new File(dir, name));
	}

	public DocsiteEntity[] listEntities() {
		File[] files = dir.listFiles();
		DocsiteEntity[] entities = new DocsiteEntity[files.length];
		for (int i = 0; i < files.length; i++) {
			entities[i] = EntityInfo.forFile(files[i]);
		}
		return entities;
	}

	/**
	 * Delete a file, or a folder with all it holds.
	 */
	public void deleteEntity(String name) {
		delete(new File(dir, name));
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because a non-empty directory cannot be deleted, so for a/b.txt, b.txt is removed before
		// a.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child: children) {
				delete(child);
			}
		}
		// A failure stops the walk with entries already deleted left gone.
		if (!file.delete()) {
			throw new RuntimeException("Failed to delete " + file.getAbsolutePath());
		}
	}

	public void close() {
		// nothing is held open
	}

	@Override
	public String toString() {
		return dir.getAbsolutePath();
	}

	public boolean hasFolder(String folderName) {
		return new File(dir, folderName).isDirectory();
	}

	public boolean exists(String fileName) {
		return new File(dir, fileName).exists();
	}

}
