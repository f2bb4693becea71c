/*
 * Read side of a store: nested folders, entry info and document streams; callers close each folder
 * they open.
 */
package local.tomas.docsite;

import java.io.InputStream;

public interface DocsiteSource {
	public DocsiteSource getSourceFolder(String name) throws Exception;
	public DocsiteEntity getEntityInfo(String name) throws Exception;
	public InputStream openDocument(String name) throws Exception;
	public void close();
}
