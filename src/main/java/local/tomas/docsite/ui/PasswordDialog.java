/*
 * Modal dialog that asks for a password below an HTML prompt and records whether the user
 * confirmed it. OK is enabled only while the password field holds at least one character. OK sets
 * a confirmation flag and Cancel or Escape clears it, and both hide the dialog. After the blocking
 * show returns, getPassword hands back the field's characters if OK was the last button used, and
 * null otherwise.
 */
package local.tomas.docsite.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PasswordDialog extends JDialog {
	/**
	 * Prompt text is wrapped between this and LABEL_POSTFIX, so the editor pane renders it as bold
	 * 12pt Arial HTML.
	 */
	private static final String LABEL_PREFIX = "<html><b><p style='font-family:Arial;font-size:12pt;'>";

	private static final String LABEL_POSTFIX = "</p></b></html>";

	private static final long serialVersionUID = 1L;

	/**
	 * Set by onOk and cleared by onCancel; getPassword uses it to choose between the field's
	 * contents and null.
	 */
	private boolean okPressed = false;

	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JButton jOkButton = null;

	private JButton jCancelButton = null;

	private JPanel jPanel1 = null;

	private JLabel jLabel1 = null;

	private JPasswordField jPasswordField = null;

	private JPanel jPanel2 = null;

	private JEditorPane jEditorPane = null;

	public PasswordDialog(Frame owner) {
		super(owner);
		initialize();
		// Set after initialize, which builds the OK button, so Enter presses OK whenever it is
		// enabled.
		getRootPane().setDefaultButton(jOkButton);
		setLocationRelativeTo(owner);
		// The field starts empty and no document event has fired yet, so this call disables OK
		// until something is typed.
		updateOkButton();
	}

	private void initialize() {
		this.setSize(346, 166);
		this.setResizable(false);
		this.setLocation(new Point(12, 12));
		// Because the dialog is modal, showing it blocks the caller until onOk or onCancel hides
		// it.
		this.setModal(true);
		this.setContentPane(getJContentPane());
		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// The prompt goes at the top, the password row in the centre and the buttons at the
			// bottom.
			jContentPane.add(getJPanel(), java.awt.BorderLayout.SOUTH);
			jContentPane.add(getJPanel1(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanel2(), java.awt.BorderLayout.NORTH);
		}
		return jContentPane;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(10);
			jPanel = new JPanel();
			jPanel.setLayout(flowLayout);
			jPanel.add(getJOkButton(), null);
			jPanel.add(getJCancelButton(), null);
		}
		return jPanel;
	}

	private JButton getJOkButton() {
		if (jOkButton == null) {
			jOkButton = new JButton();
			jOkButton.setText(Messages.getString("Global.OkButton"));
			jOkButton.setPreferredSize(new Dimension(100, 20));
			jOkButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					onOk();
				}
			});
		}
		return jOkButton;
	}

	private void onOk() {
		// The flag is set before hiding, so getPassword sees it once the modal show returns.
		okPressed = true;
		setVisible(false);
	}

	private JButton getJCancelButton() {
		if (jCancelButton == null) {
			jCancelButton = new JButton();
			jCancelButton.setText(Messages.getString("Global.CancelButton"));
			jCancelButton.setPreferredSize(new Dimension(100, 20));
			jCancelButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					onCancel();
				}
			});
		}
		return jCancelButton;
	}

	/**
	 * Escape runs this as well. Clearing the flag makes getPassword return null even if OK was
	 * pressed on an earlier showing.
	 */
	protected void onCancel() {
		okPressed = false;
		setVisible(false);
	}

	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			// The password field fills the spare width of column 1, beside its label.
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("PasswordDialog.PasswordLabel"));
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(jLabel1, gridBagConstraints1);
			jPanel1.add(getJPasswordField(), gridBagConstraints2);
		}
		return jPanel1;
	}

	private JPasswordField getJPasswordField() {
		if (jPasswordField == null) {
			jPasswordField = new JPasswordField();
			// Every insert or removal rechecks OK, so deleting the last character disables it
			// again.
			jPasswordField.getDocument().addDocumentListener(new DocumentListener() {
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
			});
		}
		return jPasswordField;
	}

	private void updateOkButton() {
		// Only the length matters: zero characters disables OK and any other count enables it.
		jOkButton.setEnabled(jPasswordField.getPassword().length > 0);
	}

	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setAlignment(FlowLayout.LEFT);
			jPanel2 = new JPanel();
			jPanel2.setLayout(flowLayout1);
			jPanel2.add(getJEditorPane(), null);
		}
		return jPanel2;
	}

	/**
	 * Replaces the generic prompt set in getJEditorPane with one that includes name.
	 */
	public void setNameInLabel(String name) {
		// Uses the same message key as the generic prompt, passing name as an argument. It relies
		// on the editor pane that the constructor built.
		jEditorPane.setText(LABEL_PREFIX
				+ Messages.getString("PasswordDialog.Label", name)
				+ LABEL_POSTFIX);
	}

	public char[] getPassword() {
		// Reads the field at call time, so the result is whatever the field holds when asked.
		return okPressed ? jPasswordField.getPassword() : null;
	}

	private JEditorPane getJEditorPane() {
		if (jEditorPane == null) {
			jEditorPane = new JEditorPane();
			// The content type is set before setText so the prompt is parsed as HTML rather than
			// shown as tags.
			jEditorPane.setContentType("text/html");
			jEditorPane.setText(LABEL_PREFIX
					+ Messages.getString("PasswordDialog.Label") + LABEL_POSTFIX);
			// Read-only, unfocusable and painted a fixed gray, so the prompt acts as a label and
			// Tab skips it.
			jEditorPane.setEditable(false);
			jEditorPane.setPreferredSize(new Dimension(330, 60));
			jEditorPane.setBackground(new Color(238, 238, 238));
			jEditorPane.setFocusable(false);
		}
		return jEditorPane;
	}
}
