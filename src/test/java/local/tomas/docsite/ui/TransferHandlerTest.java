/*
 * drop wraps files as a transfer on a fresh text field that offers only the Java file list flavor.
 * The tests ask FileTransferHandler and DirectoryTransferHandler whether they would import it.
 */
package local.tomas.docsite.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the description and folder fields accept when files are dropped on them.
 */
public class TransferHandlerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static TransferSupport drop(final File... files) {
		return new TransferSupport(new JTextField(), new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				List<File> list = Arrays.asList(files);
				return list;
			}
		});
	}

	@Test
	public void descriptionFieldTakesOneXmlFile() throws Exception {
		TransferHandler handler = new FileTransferHandler(null, ".xml");
		// An uppercase suffix is still accepted as .xml.
		File xml = temp.newFile("Site.XML");
		assertTrue(handler.canImport(drop(xml)));
		// Two files are refused even though one of them fits.
		assertFalse(handler.canImport(drop(xml, temp.newFile("other.xml"))));
		assertFalse(handler.canImport(drop(temp.newFile("site.txt"))));
		// A folder named like an XML file is refused.
		assertFalse(handler.canImport(drop(temp.newFolder("folder.xml"))));
		// A plain string without the file list flavor is refused.
		assertFalse(handler.canImport(new TransferSupport(new JTextField(), new java.awt.datatransfer.StringSelection("x.xml"))));
	}

	@Test
	public void folderFieldsTakeOneFolder() throws Exception {
		TransferHandler handler = new DirectoryTransferHandler(null);
		// A single existing folder is accepted.
		assertTrue(handler.canImport(drop(temp.newFolder("source"))));
		assertFalse(handler.canImport(drop(temp.newFile("file"))));
		// A path that does not exist is refused as a folder.
		assertFalse(handler.canImport(drop(new File(temp.getRoot(), "missing"))));
	}
}
