/*
 * Modal dialog that edits FTP connection settings and turns them into a URL. setURL fills the
 * fields from a URL. Once shown, the dialog stays up until OK, Cancel or Escape hides it, and
 * getURL then formats the options field. Edits to host, port and directory, and changes to the
 * locale selection, all rerun updateOkButton, which keeps OK disabled until the inputs form a
 * valid set. OK snapshots the fields into options through createOptions, while Cancel and Escape
 * set options to null.
 */
package local.tomas.docsite.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import local.tomas.docsite.store.FTPStore;
import local.tomas.docsite.store.FTPStoreFactory;

public class FTPChooser extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Value read by getURL. It starts as default options, is replaced by createOptions on OK and
	 * is set to null by cancel.
	 */
	private FTPStore.Options options = new FTPStore.Options();
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JPanel jFootPanel = null;
	private JButton jOkButton = null;
	private JButton jCancelButton = null;
	private JLabel jLabel = null;
	private JTextField jHostField = null;
	private JLabel jLabel1 = null;
	private JTextField jPortField = null;
	private JLabel jLabel2 = null;
	private JTextField jUserField = null;
	private JLabel jLabel4 = null;
	private JComboBox jLocaleSelectorBox = null;
	private JCheckBox jPassiveCheckBox = null;
	private JLabel jLabel5 = null;
	private JLabel jLabel6 = null;
	private JTextField jDirectoryField = null;
	/**
	 * Created once and shared by the host, port and directory fields. The user field gets no
	 * listener, since it does not gate OK.
	 */
	private DocumentListener textDocumentListener = null;

	/**
	 * Combo box entry wrapping a Locale. It is shown and sorted by its display name in the default
	 * locale, but it is equal and hashed by the Locale itself.
	 */
	private static class LocaleItem implements Comparable<LocaleItem> {

		private final Locale locale;

		public LocaleItem(Locale locale) {
			this.locale = locale;
		}

		public Locale getLocale() {
			return locale;
		}

		@Override
		public String toString() {
			return locale.getDisplayName();
		}

		@Override
		public int compareTo(LocaleItem o) {
			// Plain String order, which is case sensitive. Arrays.sort in loadLocales uses it, so
			// the box lists locales by display name in that order.
			return toString().compareTo(o.toString());
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof LocaleItem)) {
				return false;
			}
			// Equality by Locale lets setURL select an entry using a fresh LocaleItem. A
			// non-editable JComboBox finds the matching item in its list with equals and selects
			// that item.
			return locale.equals(((LocaleItem) obj).locale);
		}

		@Override
		public int hashCode() {
			return locale.hashCode();
		}
	}

	public FTPChooser(Frame owner) {
		super(owner);
		initialize();
		// initialize builds the OK button, so it must run before the default button is set. Enter
		// then presses OK only while updateOkButton keeps it enabled.
		getRootPane().setDefaultButton(jOkButton);
		// Needs the combo box built by initialize. The first added item becomes selected, and its
		// item event runs updateOkButton, which reads every field and the OK button, so all of
		// them must already exist.
		loadLocales();
		// Runs after setSize so that centring on the owner uses the final size. It overrides the
		// fixed location set in initialize.
		setLocationRelativeTo(owner);
	}

	private void loadLocales() {
		// Each available locale is wrapped and the whole array is sorted before any is added, so
		// the box order follows LocaleItem.compareTo.
		Locale[] locales = Locale.getAvailableLocales();
		LocaleItem[] items = new LocaleItem[locales.length];
		for (int i = 0; i < locales.length; i++) {
			items[i] = new LocaleItem(locales[i]);
		}
		Arrays.sort(items);
		for (LocaleItem item : items) {
			jLocaleSelectorBox.addItem(item);
		}
	}

	private void initialize() {
		this.setSize(363, 263);
		this.setLocation(new Point(12, 12));
		this.setResizable(false);
		// Because the dialog is modal, showing it blocks the caller until OK, Cancel or Escape
		// hides it.
		this.setModal(true);
		this.setContentPane(getJContentPane());
		// Escape anywhere in the dialog acts like the Cancel button.
		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private void cancel() {
		// Null marks a cancelled dialog; getURL passes it to formatURL as it is.
		options = null;
		setVisible(false);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJFootPanel(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * Two-column grid with labels in column 0 anchored east and inputs in column 1 anchored west.
	 * Rows 0 to 2 hold host, port and user, and rows 4 to 6 hold directory, locale and passive.
	 * Row 3 is empty, so GridBagLayout gives it no height.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			// Fill NONE keeps each text field at its preferred width, while weightx 1.0 gives
			// column 1 the spare width.
			gridBagConstraints12.fill = GridBagConstraints.NONE;
			gridBagConstraints12.gridy = 4;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints12.gridx = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.EAST;
			gridBagConstraints11.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints11.gridy = 4;
			jLabel6 = new JLabel();
			jLabel6.setText(Messages.getString("FTPChooser.DirectoryLabel"));
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.EAST;
			gridBagConstraints10.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints10.gridy = 6;
			jLabel5 = new JLabel();
			jLabel5.setText(Messages.getString("FTPChooser.PassiveLabel"));
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.gridy = 6;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.gridy = 5;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints7.anchor = GridBagConstraints.EAST;
			gridBagConstraints7.gridy = 5;
			jLabel4 = new JLabel();
			jLabel4.setText(Messages.getString("FTPChooser.LocaleLabel"));
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.NONE;
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.anchor = GridBagConstraints.EAST;
			gridBagConstraints5.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText(Messages.getString("FTPChooser.UserLabel"));
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.NONE;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("FTPChooser.PortLabel"));
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.NONE;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText(Messages.getString("FTPChooser.HostLabel"));
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel, gridBagConstraints1);
			jPanel.add(getJHostField(), gridBagConstraints2);
			jPanel.add(jLabel1, gridBagConstraints3);
			jPanel.add(getJPortField(), gridBagConstraints4);
			jPanel.add(jLabel2, gridBagConstraints5);
			jPanel.add(getJUserField(), gridBagConstraints6);
			jPanel.add(jLabel4, gridBagConstraints7);
			jPanel.add(getJLocaleSelectorBox(), gridBagConstraints8);
			jPanel.add(getJPassiveCheckBox(), gridBagConstraints9);
			jPanel.add(jLabel5, gridBagConstraints10);
			jPanel.add(jLabel6, gridBagConstraints11);
			jPanel.add(getJDirectoryField(), gridBagConstraints12);
		}
		return jPanel;
	}

	private JPanel getJFootPanel() {
		if (jFootPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			// A horizontal gap of 25 separates OK and Cancel; FlowLayout centres the pair by
			// default.
			flowLayout.setHgap(25);
			jFootPanel = new JPanel();
			jFootPanel.setLayout(flowLayout);
			jFootPanel.add(getJOkButton(), null);
			jFootPanel.add(getJCancelButton(), null);
		}
		return jFootPanel;
	}

	private JButton getJOkButton() {
		if (jOkButton == null) {
			jOkButton = new JButton();
			jOkButton.setText(Messages.getString("Global.OkButton"));
			jOkButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The snapshot is taken before hiding, so the blocked caller sees the new
					// options once the modal show returns.
					options = createOptions();
					setVisible(false);
				}
			});
		}
		return jOkButton;
	}

	/**
	 * Create an Options object from the current states of the various fields in
	 * the UI
	 * 
	 * @return the newly created FTPStore Options object
	 */
	public FTPStore.Options createOptions() {
		// Reads every widget at call time and builds a fresh object each call. Outside the OK
		// path, a non-numeric port or one beyond int range makes parseInt throw
		// NumberFormatException.
		FTPStore.Options o = new FTPStore.Options();

		o.host = jHostField.getText();
		// updateOkButton lets OK through only for a port from 1 to 65535.
		o.port = Integer.parseInt(jPortField.getText());
		o.directory = jDirectoryField.getText();
		o.user = jUserField.getText();
		// The cast relies on the box holding only the LocaleItem objects added by loadLocales.
		o.locale = ((LocaleItem) jLocaleSelectorBox.getSelectedItem())
				.getLocale();
		o.passive = jPassiveCheckBox.isSelected();
		return o;
	}

	private JButton getJCancelButton() {
		if (jCancelButton == null) {
			jCancelButton = new JButton();
			jCancelButton.setText(Messages.getString("Global.CancelButton"));
			jCancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			});
		}
		return jCancelButton;
	}

	public void setURL(String url) {
		// A null result from parse falls back to default options, so every field is still given a
		// value.
		FTPStore.Options o = FTPStoreFactory.parse(url, null);
		if (o == null) {
			o = new FTPStore.Options();
		}
		jHostField.setText(o.host);
		// The port is shown as decimal text and then faces the same check as typed input; for
		// example, 21 becomes "21", which passes.
		jPortField.setText(String.valueOf(o.port));
		jUserField.setText(o.user);
		jDirectoryField.setText(o.directory);
		// Selects the box entry equal to this locale. A locale that is not in the box leaves the
		// current selection unchanged.
		jLocaleSelectorBox.setSelectedItem(new LocaleItem(o.locale));
		jPassiveCheckBox.setSelected(o.passive);
		// Called explicitly because setting a field fires no document event when nothing changes,
		// for example an empty field set to empty, so OK still reflects the new values.
		updateOkButton();
	}

	/**
	 * Formats the options field as it stands. It holds the initial defaults until OK or cancel
	 * runs, then the last OK snapshot, or null after cancel.
	 */
	public String getURL() {
		return FTPStoreFactory.formatURL(options);
	}

	private JTextField getJHostField() {
		if (jHostField == null) {
			jHostField = new JTextField();
			jHostField.setPreferredSize(new Dimension(240, 20));
			jHostField.getDocument().addDocumentListener(
					getTextDocumentListener());
		}
		return jHostField;
	}

	/**
	 * Listener for when the text is changed. This gets called for each key
	 * press!
	 * 
	 * @return the DocumentListener shared by the text fields
	 */
	private DocumentListener getTextDocumentListener() {
		// Created lazily, so whichever of the host, port and directory fields is built first
		// creates the single shared instance.
		if (textDocumentListener == null) {
			textDocumentListener = new DocumentListener() {
				// Insert and remove fire for each typed or deleted character, so OK is rechecked
				// on every keystroke; changedUpdate covers attribute changes.
				@Override
				public void changedUpdate(DocumentEvent e) {
					updateOkButton();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					updateOkButton();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateOkButton();
				}
			};
		}
		return textDocumentListener;
	}

	/**
	 * Check through all the fields to decide if the Ok button is enabled or
	 * not
	 */
	protected void updateOkButton() {
		// OK needs a non-empty host, a port from 1 to 65535 ("21" passes, "", "21a" or
		// "3000000000" fails), a non-empty directory and a selected locale. The user field and
		// the passive box do not affect it.
		String port = jPortField.getText();
		// The regex runs first, so && stops before parseInt can see non-digits. \d matches only 0
		// to 9, and five digits at most keeps the value within int range. For example, "99999"
		// parses but fails the 65535 bound, and "00021" passes as 21.
		jOkButton
				.setEnabled(jHostField.getText().length() > 0
						&& port.matches("^\\d{1,5}$") && Integer.parseInt(port) >= 1
						&& Integer.parseInt(port) <= 65535
						&& jDirectoryField.getText().length() > 0
						&& jLocaleSelectorBox.getSelectedIndex() >= 0);
	}

	private JTextField getJPortField() {
		if (jPortField == null) {
			jPortField = new JTextField();
			jPortField.setPreferredSize(new Dimension(40, 20));
			jPortField.getDocument().addDocumentListener(
					getTextDocumentListener());
		}
		return jPortField;
	}

	private JTextField getJUserField() {
		if (jUserField == null) {
			jUserField = new JTextField();
			jUserField.setPreferredSize(new Dimension(120, 20));
		}
		return jUserField;
	}

	private JComboBox getJLocaleSelectorBox() {
		if (jLocaleSelectorBox == null) {
			jLocaleSelectorBox = new JComboBox();
			jLocaleSelectorBox.setPreferredSize(new Dimension(240, 20));
			// JComboBox fires a deselect and then a select event, so updateOkButton may run twice
			// per change. Its result depends only on the final state.
			jLocaleSelectorBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					updateOkButton();
				}
			});
		}
		return jLocaleSelectorBox;
	}

	private JCheckBox getJPassiveCheckBox() {
		if (jPassiveCheckBox == null) {
			// Has no listener, because passive mode does not gate OK. Only setURL sets its state
			// and only createOptions reads it.
			jPassiveCheckBox = new JCheckBox();
		}
		return jPassiveCheckBox;
	}

	/**
	 * Shares the text listener, because an empty directory keeps OK disabled.
	 */
	private JTextField getJDirectoryField() {
		if (jDirectoryField == null) {
			jDirectoryField = new JTextField();
			jDirectoryField.setPreferredSize(new Dimension(240, 20));
			jDirectoryField.getDocument().addDocumentListener(
					getTextDocumentListener());
		}
		return jDirectoryField;
	}

}
