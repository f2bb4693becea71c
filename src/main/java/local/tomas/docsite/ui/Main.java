/*
 * Builds a Swing window that collects a description file or URL, a source location and a target
 * location, and starts a SiteCreator that builds a site from them. Widgets are created lazily by
 * their getters, reached from initialize through getJContentPane, and the constructor then uses
 * them to attach drop handlers, send System.out to the log area and restore the last three
 * locations from user preferences. The siteCreator field is the run state: null means idle, so the
 * Run button starts a run, and non-null means a run is active, so the same button cancels it.
 * siteCreatorDone sets it back to null. Exit and window closing both save the three fields before
 * the process ends.
 */
package local.tomas.docsite.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import local.tomas.docsite.DocsiteFactoryManager;
import local.tomas.docsite.DocsiteSourceFactory;
import local.tomas.docsite.DocsiteTargetFactory;
import local.tomas.util.swing.io.TextAreaOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Main extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Node path under the user preferences root that holds the DescriptionFile, SourceDirectory
	 * and TargetDirectory keys.
	 */
	private static final String PREF_PATH = "SampleVendor/util/Docsite";

	public static final String FILE_URL_PREFIX = "file:///";

	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JPanel jFootPanel = null;

	private JButton jRunButton = null;

	private JButton jExitButton = null;

	private JLabel jLabel = null;

	private JTextField jDescFileTextField = null;

	private JButton jDescFileButton = null;

	private JLabel jLabel1 = null;

	private JTextField jSourceDirField = null;

	private JButton jSourceDirButton = null;

	private JLabel jLabel2 = null;

	private JTextField jTargetDirField = null;

	private JButton jTargetDirButton = null;

	private JLabel jLabel21 = null;

	private JScrollPane jLogScrollPane = null;

	/**
	 * Assigned only in redirectOutput, after System.out has been replaced, so it is null until
	 * that step has run.
	 */
	private Log log;

	private JTextArea jLogTextArea = null;

	private JButton jDescURLButton = null;

	private JButton jSourceFTPButton = null;

	private JButton jTargetFTPButton = null;

	private JLabel jLabel3 = null;

	/**
	 * Null while idle and non-null from run() until siteCreatorDone or a cancelled password
	 * prompt; updateRunnable and the Run button listener both branch on it.
	 */
	private SiteCreator siteCreator;

	/**
	 * Prefers doc/index.html, resolved against the working directory and turned into an absolute
	 * file URL. If that file is missing or its URL is malformed, it falls back to the help-url
	 * value from AppVersion.
	 */
	private String getDocIndex() {
		try {
			File f = new File("doc/index.html");
			if (f.exists())
				return f.getAbsoluteFile().toURI().toURL().toString();
		} catch (MalformedURLException e) {
		}
		return AppVersion.get("help-url");
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			// Grid layout. Column 0 holds the labels and text fields, and columns 1 and 2 hold the
			// buttons. The rows are: 0 for the description label and the help link spanning
			// columns 1 to 2; 1 for the description field with its file and URL buttons; 3 for the
			// source field with its directory and FTP buttons; 5 for the target field with its
			// buttons; 7 for the log pane across all three columns.
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.gridwidth = 2;
			gridBagConstraints13.anchor = GridBagConstraints.EAST;
			gridBagConstraints13.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints13.gridy = 0;
			jLabel3 = new JLabel();
			// Captured once as a final value so that the link text and the click handler use the
			// same URL. A Swing JLabel does not follow HTML anchors, so the anchor only styles the
			// text and the listener below opens the link.
			final String url = getDocIndex();
			jLabel3.setText("<html><a href=\"" + url + "\">"
					+ Messages.getString("Main.help") + "</a></html>");
			jLabel3.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					try {
						// Any failure, such as an unsupported Desktop or a URI syntax error, is
						// only logged and is not shown to the user.
						Desktop.getDesktop().browse(new URI(url));
					} catch (Exception e1) {
						log.error("Failed to browse to " + url, e1);
					}
				}
			});
			jLabel3.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 2;
			gridBagConstraints31.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints31.gridy = 5;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 2;
			gridBagConstraints22.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints22.gridy = 3;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 2;
			gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridy = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.gridy = 7;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.weighty = 1.0;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints9.gridwidth = 3;
			gridBagConstraints9.gridx = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints7.gridy = 6;
			jLabel21 = new JLabel();
			jLabel21.setText(Messages.getString("Main.LogLabel"));
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridy = 5;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridy = 5;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.gridx = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints4.gridy = 4;
			jLabel2 = new JLabel();
			jLabel2.setText(Messages.getString("Main.TargetDirLabel"));
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 3;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.gridy = 3;
			gridBagConstraints21.weightx = 1.0;
			gridBagConstraints21.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.gridx = 0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints11.gridy = 2;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("Main.SourceDirLabel"));
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText(Messages.getString("Main.DescFileLabel"));
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel, gridBagConstraints);
			jPanel.add(getJDescFileTextField(), gridBagConstraints1);
			jPanel.add(getJDescFileButton(), gridBagConstraints2);
			jPanel.add(jLabel1, gridBagConstraints11);
			jPanel.add(getJSourceDirField(), gridBagConstraints21);
			jPanel.add(getJSourceDirButton(), gridBagConstraints3);
			jPanel.add(jLabel2, gridBagConstraints4);
			jPanel.add(getJTargetDirField(), gridBagConstraints5);
			jPanel.add(getJTargetDirButton(), gridBagConstraints6);
			jPanel.add(jLabel21, gridBagConstraints7);
			jPanel.add(getJLogScrollPane(), gridBagConstraints9);
			jPanel.add(getJDescURLButton(), gridBagConstraints12);
			jPanel.add(getJSourceFTPButton(), gridBagConstraints22);
			jPanel.add(getJTargetFTPButton(), gridBagConstraints31);
			jPanel.add(jLabel3, gridBagConstraints13);
		}
		return jPanel;
	}

	/**
	 * This method initializes jFootPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJFootPanel() {
		if (jFootPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(25);
			jFootPanel = new JPanel();
			jFootPanel.setLayout(flowLayout);
			jFootPanel.add(getJRunButton(), null);
			jFootPanel.add(getJExitButton(), null);
		}
		return jFootPanel;
	}

	/**
	 * This method initializes jRunButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJRunButton() {
		if (jRunButton == null) {
			jRunButton = new JButton();
			jRunButton.setText(Messages.getString("Main.RunButton"));
			// Starts disabled; updateRunnable enables it once all three fields are non-empty, for
			// example after loadPreferences restores them.
			jRunButton.setEnabled(false);
			jRunButton.setPreferredSize(new Dimension(100, 20));
			jRunButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// One button serves both actions: it starts a run while idle and cancels the
					// run while siteCreator is set.
					if (siteCreator == null)
						run();
					else
						cancel();
				}
			});
		}
		return jRunButton;
	}

	/**
	 * Resolves a factory for the source text and for the target text before creating anything. If
	 * either lookup returns null, an error dialog is shown and the method returns with siteCreator
	 * still null, so the window stays idle. Password prompts come next, source first and then
	 * target, and only for factories that report they need one.
	 */
	private void run() {
		String descName = jDescFileTextField.getText();
		String sourceName = jSourceDirField.getText();
		String targetName = jTargetDirField.getText();
		DocsiteSourceFactory sourceFactory = DocsiteFactoryManager
				.findSourceFactory(sourceName);
		if (sourceFactory == null) {
			JOptionPane.showMessageDialog(this,
					Messages.getString("Main.InvalidSource"),
					Messages.getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		DocsiteTargetFactory targetFactory = DocsiteFactoryManager
				.findTargetFactory(targetName);
		if (targetFactory == null) {
			JOptionPane.showMessageDialog(this,
					Messages.getString("Main.InvalidTarget"),
					Messages.getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Created before the prompts so the setters below have an object to store passwords in;
		// each cancelled prompt resets the field to null.
		siteCreator = new SiteCreator(this, descName, sourceName, targetName);
		if (sourceFactory.isPasswordRequired(sourceName)) {
			char[] password = queryPassword(Messages
					.getString("SourcePassword.Title"), sourceName);
			// A null password is treated as cancelling the prompt and stops the run before
			// execute(); the creator is dropped so that the next press runs again.
			if (password == null) {
				siteCreator = null;
				return;
			}
			siteCreator.setSourcePassword(password);
		}
		if (targetFactory.isPasswordRequired(targetName)) {
			char[] password = queryPassword(Messages
					.getString("TargetPassword.Title"), targetName);
			if (password == null) {
				siteCreator = null;
				return;
			}
			siteCreator.setTargetPassword(password);
		}

		// The button is disabled and the log cleared before execute, so each run's output starts
		// empty. updateRunnable then sees the non-null siteCreator, relabels the button as Cancel
		// and enables it again.
		jRunButton.setEnabled(false);
		jLogTextArea.setText("");
		siteCreator.execute();
		updateRunnable();
	}

	/**
	 * Reads the password right after setVisible returns; run treats a null result as the user
	 * cancelling.
	 */
	private char[] queryPassword(String title, String name) {
		PasswordDialog dlg = new PasswordDialog(this);
		dlg.setTitle(title);
		dlg.setNameInLabel(name);
		dlg.setVisible(true);
		return dlg.getPassword();
	}

	/**
	 * Passes true to cancel and does not clear siteCreator itself; the field returns to null only
	 * through siteCreatorDone.
	 */
	private void cancel() {
		if (siteCreator != null) {
			siteCreator.cancel(true);
		}
	}

	/**
	 * This method initializes jExitButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJExitButton() {
		if (jExitButton == null) {
			jExitButton = new JButton();
			jExitButton.setText(Messages.getString("Main.ExitButton"));
			jExitButton.setPreferredSize(new Dimension(100, 20));
			jExitButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					terminate();
				}
			});
		}
		return jExitButton;
	}

	/**
	 * This method initializes jDescFileTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJDescFileTextField() {
		if (jDescFileTextField == null) {
			jDescFileTextField = new JTextField();
			jDescFileTextField.setPreferredSize(new Dimension(400, 20));
			// Not editable, so the text changes only through the choosers, the URL and FTP
			// dialogs, drag and drop, or restored preferences.
			jDescFileTextField.setEditable(false);
		}
		return jDescFileTextField;
	}

	/**
	 * Called after every field change and from siteCreatorDone. When idle, the button shows Run
	 * and is enabled only if all three fields hold text; for example, with a description and a
	 * source set but an empty target it stays disabled. While a run is active, it shows Cancel and
	 * is always enabled.
	 */
	public void updateRunnable() {
		if (siteCreator == null) {
			jRunButton.setText(Messages.getString("Main.RunButton"));
			jRunButton
					.setEnabled(jDescFileTextField.getText().length() != 0
							&& jSourceDirField.getText().length() != 0
							&& jTargetDirField.getText().length() != 0);
		} else {
			jRunButton.setText(Messages.getString("Main.CancelButton"));
			jRunButton.setEnabled(true);
		}
	}

	/**
	 * This method initializes jDescFileButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJDescFileButton() {
		if (jDescFileButton == null) {
			jDescFileButton = new JButton();
			jDescFileButton.setText(Messages.getString("Main.DescFileSelectButton"));
			jDescFileButton.setPreferredSize(new Dimension(100, 20));
			jDescFileButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selectDescriptionFile();
				}
			});
		}
		return jDescFileButton;
	}

	public static String getFileFromURL(String url) {
		return url == null || !url.startsWith(FILE_URL_PREFIX) ? url : url.substring(FILE_URL_PREFIX.length());
	}

	/**
	 * Preselects the current value in the chooser and lists XML files. Cancelling the chooser
	 * leaves the field and the button state unchanged.
	 */
	protected void selectDescriptionFile() {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(Messages
				.getString("Main.XMLFilesSelection"), "xml");
		chooser.setFileFilter(filter);
		String descFile = getFileFromURL(jDescFileTextField.getText());
		// Skips only null; an empty field still passes an empty string on to File.
		if (descFile != null)
			chooser.setSelectedFile(new File(descFile));
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Stored with the prefix so the next call can remove it with getFileFromURL, and so
			// the value reaches run in the same form as typed URLs.
			jDescFileTextField.setText(FILE_URL_PREFIX
					+ chooser.getSelectedFile().toString());
			updateRunnable();
		}
	}

	/**
	 * This method initializes jSourceDirField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJSourceDirField() {
		if (jSourceDirField == null) {
			jSourceDirField = new JTextField();
			jSourceDirField.setPreferredSize(new Dimension(400, 20));
			jSourceDirField.setEditable(false);
		}
		return jSourceDirField;
	}

	/**
	 * This method initializes jSourceDirButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJSourceDirButton() {
		if (jSourceDirButton == null) {
			jSourceDirButton = new JButton();
			jSourceDirButton.setPreferredSize(new Dimension(100, 20));
			jSourceDirButton.setText(Messages.getString("Main.SourceDirSelectButton"));
			jSourceDirButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selectSourceDirectory();
				}
			});
		}
		return jSourceDirButton;
	}

	protected void selectSourceDirectory() {
		JFileChooser chooser = new JFileChooser();
		String d = getFileFromURL(jSourceDirField.getText());
		if (d != null)
			chooser.setSelectedFile(new File(d, "."));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jSourceDirField.setText(FILE_URL_PREFIX
					+ chooser.getSelectedFile().toString());
			updateRunnable();
		}
	}

	/**
	 * This method initializes jTargetDirField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTargetDirField() {
		if (jTargetDirField == null) {
			jTargetDirField = new JTextField();
			jTargetDirField.setPreferredSize(new Dimension(400, 20));
			jTargetDirField.setEditable(false);
		}
		return jTargetDirField;
	}

	/**
	 * This method initializes jTargetDirButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJTargetDirButton() {
		if (jTargetDirButton == null) {
			jTargetDirButton = new JButton();
			jTargetDirButton.setPreferredSize(new Dimension(100, 20));
			jTargetDirButton.setText(Messages.getString("Main.TargetDirSelectButton"));
			jTargetDirButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selectTargetDirectory();
				}
			});
		}
		return jTargetDirButton;
	}

	/**
	 * Works the same way as selectSourceDirectory, but for the target field.
	 */
	protected void selectTargetDirectory() {
		JFileChooser chooser = new JFileChooser();
		String d = getFileFromURL(jTargetDirField.getText());
		if (d != null)
			chooser.setSelectedFile(new File(d, "."));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTargetDirField.setText(FILE_URL_PREFIX
					+ chooser.getSelectedFile().toString());
			updateRunnable();
		}
	}

	/**
	 * This method initializes jLogScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJLogScrollPane() {
		if (jLogScrollPane == null) {
			jLogScrollPane = new JScrollPane();
			// Both scrollbars are always shown, so the layout does not change width as log lines
			// grow.
			jLogScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jLogScrollPane.setViewportView(getJLogTextArea());
			jLogScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return jLogScrollPane;
	}

	/**
	 * This method initializes jLogTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJLogTextArea() {
		if (jLogTextArea == null) {
			jLogTextArea = new JTextArea();
			jLogTextArea.setEditable(false);
		}
		return jLogTextArea;
	}

	/**
	 * This method initializes jDescURLButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJDescURLButton() {
		if (jDescURLButton == null) {
			jDescURLButton = new JButton();
			jDescURLButton.setText(Messages.getString("Main.DescURLSelectButton"));
			jDescURLButton.setPreferredSize(new Dimension(100, 20));
			jDescURLButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selectDescriptionURL();
				}
			});
		}
		return jDescURLButton;
	}

	/**
	 * Builds the JOptionPane by hand instead of using a static helper so the dialog can be resized
	 * before it is shown. The prompt starts with the current field text, and updateRunnable runs
	 * whether or not the text changed.
	 */
	private void selectDescriptionURL() {
		JOptionPane p = new JOptionPane(Messages
				.getString("Main.DescURLSelectPrompt"),
				JOptionPane.PLAIN_MESSAGE);
		p.setWantsInput(true);
		p.setInitialSelectionValue(jDescFileTextField.getText());
		JDialog dlg = p.createDialog(jContentPane, Messages
				.getString("Main.DescURLSelectTitle"));
		// Widened to the description field's current width while keeping the dialog's own height.
		dlg.setSize(jDescFileTextField.getWidth(), dlg.getHeight());
		dlg.setVisible(true);
		// Stays null when the dialog is closed without OK; in that case the field keeps its old
		// text.
		Object value = p.getValue();
		if (value != null)
			jDescFileTextField.setText((String) p.getInputValue());
		updateRunnable();
	}

	/**
	 * This method initializes jSourceFTPButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJSourceFTPButton() {
		if (jSourceFTPButton == null) {
			jSourceFTPButton = new JButton();
			jSourceFTPButton.setPreferredSize(new Dimension(100, 20));
			jSourceFTPButton.setText(Messages.getString("Main.SourceFTPSelectButton"));
			jSourceFTPButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selectSourceFTP();
				}
			});
		}
		return jSourceFTPButton;
	}

	private static String getFtpURL(String url) {
		return url != null && url.startsWith("ftp://") ? url : null;
	}

	/**
	 * The chooser starts from the current source only if it is already an FTP URL. A null result
	 * leaves the field unchanged.
	 */
	private void selectSourceFTP() {
		String url = getFtpURL(jSourceDirField.getText());
		FTPChooser dlg = new FTPChooser(this);
		dlg.setTitle(Messages.getString("Main.SourceFTPSelectPrompt"));
		dlg.setURL(url);
		dlg.setVisible(true);
		url = dlg.getURL();
		if (url != null)
			jSourceDirField.setText(url);
		updateRunnable();
	}

	/**
	 * This method initializes jTargetFTPButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJTargetFTPButton() {
		if (jTargetFTPButton == null) {
			jTargetFTPButton = new JButton();
			jTargetFTPButton.setPreferredSize(new Dimension(100, 20));
			jTargetFTPButton.setText(Messages.getString("Main.TargetFTPSelectButton"));
			jTargetFTPButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selectTargetFTP();
				}
			});
		}
		return jTargetFTPButton;
	}

	/**
	 * Works the same way as selectSourceFTP, but for the target field.
	 */
	private void selectTargetFTP() {
		String url = getFtpURL(jTargetDirField.getText());
		FTPChooser dlg = new FTPChooser(this);
		dlg.setTitle(Messages.getString("Main.TargetFTPSelectPrompt"));
		dlg.setURL(url);
		dlg.setVisible(true);
		url = dlg.getURL();
		if (url != null)
			jTargetDirField.setText(url);
		updateRunnable();
	}

	public static void main(String[] args) {
		// The frame is built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Main m = new Main();
				m.pack();
				m.setVisible(true);
			}
		});
	}

	/**
	 * The order of steps is required. initialize creates the fields that the drop handlers attach
	 * to. redirectOutput assigns log, which the preference error handler below uses.
	 * loadPreferences comes last, so restored text goes into fields that already exist.
	 */
	public Main() {
		initialize();
		// Drag & Drop support
		jDescFileTextField
				.setTransferHandler(new FileTransferHandler(this, ".xml"));
		jDescFileTextField.setDropMode(DropMode.USE_SELECTION);
		jSourceDirField.setTransferHandler(new DirectoryTransferHandler(this));
		jSourceDirField.setDropMode(DropMode.USE_SELECTION);
		jTargetDirField.setTransferHandler(new DirectoryTransferHandler(this));
		jTargetDirField.setDropMode(DropMode.USE_SELECTION);
		try {
			redirectOutput();
		} catch (IOException e) {
			// Only System.out is redirected, so this stack trace goes to System.err and not to the
			// log area.
			e.printStackTrace();
		}
		try {
			loadPreferences();
		} catch (BackingStoreException e) {
			log.error(e.getMessage(), e);
		}
	}

	private void redirectOutput() throws IOException {
		// From here on, anything printed to System.out appears in jLogTextArea.
		System.setOut(new PrintStream(new TextAreaOutputStream(jLogTextArea)));
		log = LogFactory.getLog(getClass());
		log.debug("output redirect complete");
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// The first size is below the 500 by 400 minimum set below; main calls pack afterwards,
		// which resizes the frame to the layout's preferred size.
		this.setSize(300, 230);
		// The icon is loaded from the classpath root.
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("/docsite.gif")));
		this.setMinimumSize(new Dimension(500, 400));
		this.setLocation(new Point(100, 50));
		this.setResizable(true);
		this.setTitle(AppVersion.get("name") + " " + AppVersion.get("version"));
		this.setContentPane(getJContentPane());
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				terminate();
			}
		});
	}

	/**
	 * Shared by the Exit button and window closing. A failed save is logged and the process still
	 * exits with status 0.
	 */
	protected void terminate() {
		try {
			savePreferences();
		} catch (BackingStoreException e) {
			log.error(e.getMessage(), e);
		}
		System.exit(0);
	}

	/**
	 * Checks nodeExists first so a first launch neither creates the node nor calls updateRunnable,
	 * which leaves Run in its disabled starting state. Missing keys become empty strings, which
	 * keep Run disabled.
	 */
	private void loadPreferences() throws BackingStoreException {
		Preferences pref = Preferences.userRoot();
		if (pref.nodeExists(PREF_PATH)) {
			pref = pref.node(PREF_PATH);
			jDescFileTextField.setText(pref.get("DescriptionFile", ""));
			jSourceDirField.setText(pref.get("SourceDirectory", ""));
			jTargetDirField.setText(pref.get("TargetDirectory", ""));
			updateRunnable();
		}
	}

	/**
	 * node creates the path when it is missing, and every field is written even when empty. sync
	 * pushes the values to the backing store and is where BackingStoreException can arise.
	 */
	private void savePreferences() throws BackingStoreException {
		Preferences pref = Preferences.userRoot();
		pref = pref.node(PREF_PATH);
		pref.put("DescriptionFile", jDescFileTextField.getText());
		pref.put("SourceDirectory", jSourceDirField.getText());
		pref.put("TargetDirectory", jTargetDirField.getText());
		pref.sync();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The form fills the centre and the Run and Exit buttons sit along the bottom.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
			jContentPane.add(getJFootPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * Callback that returns the window to idle: it clears siteCreator, then relabels Run and
	 * enables it again according to the three fields.
	 */
	public void siteCreatorDone() {
		siteCreator = null;
		updateRunnable();
	}
}
