package local.tomas.docsite.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Accepts a drop of exactly one file that the subclass approves, then writes it into the target
 * text component as a file URL.
 */
public abstract class AbstractFileTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	private final Main main;

	public AbstractFileTransferHandler(Main main) {
		this.main = main;
	}

	protected abstract boolean canImport(File file);

	@Override
	public boolean canImport(TransferSupport support) {
		// only file lists are accepted
		if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return false;
		}

		// the transfer data may not be readable yet while dragging
		List<?> list;
		try {
			list = (List<?>) support.getTransferable().getTransferData(
					DataFlavor.javaFileListFlavor);
		} catch (InvalidDnDOperationException e) {
			// While a drag is still in progress the data cannot be read yet, so the drop is
			// allowed for now; importData checks again once the data is available.
			return true;
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		// only a single file is accepted
		if (list.size() != 1) {
			return false;
		}

		File file = (File) list.get(0);
		if (!canImport(file)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (canImport(support)) {
			try {
				List<?> fileList = (List<?>) support.getTransferable()
						.getTransferData(DataFlavor.javaFileListFlavor);

				// get the first file from the list
				File file = (File) fileList.get(0);

				// set the text component to be the file URL
				JTextComponent tc = (JTextComponent) support.getComponent();
				tc.setText(Main.FILE_URL_PREFIX + file.toString());

				main.updateRunnable();
				return true;

			} catch (UnsupportedFlavorException e) {
			} catch (IOException e) {
			}
		}
		return false;
	}

}
