/*
 * Shows Main on the event dispatch thread, fills its first three text fields and then drives it
 * like a user. Buttons are found by their text and pressed later on that thread, and the dialogs
 * they open are awaited by polling and answered. Every window is disposed after each test. The
 * tests are skipped rather than failed when no display exists.
 */
package local.tomas.docsite.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Presses the window's buttons as a user does and answers the dialogs they open. Needs a display,
 * such as Xvfb.
 */
public class MainTest {

	private Main main;
	private List<JTextField> fields;

	@Before
	public void showWindow() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				main = new Main();
				main.pack();
				main.setVisible(true);
				// The tests address fields by this order: 0 is the description, 1 the source and 2
				// the target.
				fields = find(main, JTextField.class);
				fields.get(0).setText("site.xml");
				fields.get(1).setText("source");
				fields.get(2).setText("target");
				// Fields set from code are followed by updateRunnable so that Run's state reflects
				// them.
				main.updateRunnable();
			}
		});
	}

	@After
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			}
		});
	}

	/**
	 * The search is depth first, so nested panels add their matches right after their own place in
	 * the tree.
	 */
	private static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}

	/**
	 * index chooses among buttons with the same text, as with the two FTP... buttons.
	 */
	private static AbstractButton button(Container c, String text, int index) {
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) found.add(b);
		}
		return found.get(index);
	}

	/**
	 * Presses the button later, since a button that opens a modal dialog returns only when it closes.
	 */
	private static void press(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/**
	 * @return the dialog that shows within five seconds, or null
	 */
	private static JDialog awaitDialog() throws Exception {
		// Fifty polls 100 ms apart give the five seconds, and each poll reads the windows on the
		// event dispatch thread.
		for (int i = 0; i < 50; i++) {
			final JDialog[] shown = new JDialog[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) shown[0] = (JDialog) w;
					}
				}
			});
			if (shown[0] != null) return shown[0];
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Types the text into the dialog's first text field and presses OK.
	 */
	private static void answer(JDialog dialog, final String text) throws Exception {
		final JTextField field = find(dialog, JTextField.class).get(0);
		final AbstractButton ok = button(dialog, "OK", 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
				ok.doClick();
			}
		});
		// lets the button that opened the dialog finish
		Thread.sleep(300);
	}

	private boolean runEnabled() throws Exception {
		// A one-element array carries the result out of the Runnable.
		final boolean[] enabled = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				enabled[0] = button(main, "Run", 0).isEnabled();
			}
		});
		return enabled[0];
	}

	@Test
	public void runAsksForThePasswordAgainAfterACancelledPrompt() throws Exception {
		// The URL names a user, so Run must prompt. Pressing twice checks that a cancelled prompt
		// does not stop the second one.
		fields.get(1).setText("ftp://tester@localhost:2121/site?locale=en&passive=true");
		for (int i = 0; i < 2; i++) {
			press(button(main, "Run", 0));
			JDialog prompt = awaitDialog();
			assertNotNull("press " + (i + 1) + " shows no password prompt", prompt);
			press(button(prompt, "Cancel", 0));
			// Gives the cancelled press time to finish before the next one.
			Thread.sleep(300);
		}
	}

	@Test
	public void choosersEnableRun() throws Exception {
		AbstractButton[] choosers = { button(main, "URL...", 0), button(main, "FTP...", 0),
				button(main, "FTP...", 1) };
		// These are the answers for the choosers in order; the two FTP answers give only a host.
		String[] answers = { "http://localhost/site.xml", "localhost", "localhost" };
		for (int i = 0; i < 3; i++) {
			fields.get(i).setText("");
			main.updateRunnable();
			assertFalse(runEnabled());
			press(choosers[i]);
			answer(awaitDialog(), answers[i]);
			String chosen = fields.get(i).getText();
			// An FTP choice with only a host is expected to carry port 21, the default of a new
			// Options.
			assertTrue(chosen, chosen.startsWith(i == 0 ? "http:" : "ftp://localhost:21/"));
			assertTrue("choice " + i + " leaves Run disabled", runEnabled());
		}
	}
}
