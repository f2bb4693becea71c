/*
 * Lets a drop through the base handler only when the single dropped entry is a directory.
 */
package local.tomas.docsite.ui;

import java.io.File;

public class DirectoryTransferHandler extends AbstractFileTransferHandler {
	private static final long serialVersionUID = 1L;

	public DirectoryTransferHandler(Main main) {
		super(main);
	}

	@Override
	protected boolean canImport(File file) {
		return file.isDirectory();
	}
}
