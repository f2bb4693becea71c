package local.tomas.docsite.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the ui, read from the messages bundle beside this class. A missing key shows as
 * !key! rather than failing.
 */
public class Messages {
	private static final String BUNDLE_NAME = "local.tomas.docsite.ui.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * The text with {0}, {1}... filled from params by MessageFormat.
	 */
	public static String getString(String key, Object... params) {
		return MessageFormat.format(getString(key), params);
	}
}
