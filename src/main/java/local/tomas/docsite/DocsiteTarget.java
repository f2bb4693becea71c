/*
 * Write side of a store, one folder at a time: reading, creating and deleting entries, and writing
 * pages through a PrintWriter or from a stream.
 */
package local.tomas.docsite;

import java.io.InputStream;
import java.io.PrintWriter;

public interface DocsiteTarget {
	public DocsiteTarget getTargetFolder(String name) throws Exception;
	public DocsiteTarget createTargetFolder(String name) throws Exception;
	public PrintWriter createDocument(String docName) throws Exception;
	public void createDocumentFromStream(String name, InputStream in) throws Exception;
	public DocsiteEntity getEntityInfo(String name) throws Exception;
	public DocsiteEntity[] listEntities() throws Exception;
	public void deleteEntity(String name) throws Exception;
	public void close();
}
