/*
 * Named entry in a store, reporting its kind and modification time.
 */
package local.tomas.docsite;

import java.util.Date;

public interface DocsiteEntity {
	public String getName();
	public boolean isFolder();
	public boolean isDocument();
	public Date lastModified();
}
