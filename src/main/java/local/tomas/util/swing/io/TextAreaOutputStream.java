package local.tomas.util.swing.io;

import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Appends what is written to a text area. Writes may come from any thread, so the text is
 * appended on the event dispatch thread.
 */
public class TextAreaOutputStream extends OutputStream {
	private final JTextArea textArea;

	public TextAreaOutputStream(JTextArea textArea) {
		this.textArea = textArea;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	/**
	 * A PrintStream hands over each printed string whole, in the default charset.
	 */
	@Override
	public void write(byte[] b, int off, int len) {
		final String text = new String(b, off, len, Charset.defaultCharset());
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textArea.append(text);
			}
		});
	}
}
