/*
 * Lets a drop through only when the single dropped entry is a regular file whose path ends with
 * the suffix, ignoring case.
 */
package local.tomas.docsite.ui;

import java.io.File;

public class FileTransferHandler extends AbstractFileTransferHandler {
	private static final long serialVersionUID = 1L;
	private String suffix;

	public FileTransferHandler(Main main, String suffix) {
		super(main);
		// Lowercased once here, so canImport needs to lowercase only the path.
		this.suffix = suffix.toLowerCase();
	}

	@Override
	protected boolean canImport(File file) {
		return file.isFile()
				&& file.toString().toLowerCase().endsWith(suffix);
	}
}
