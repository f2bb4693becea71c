/*
 * Loads app-version.properties from the classpath once, when the class is initialized, and returns
 * its entries by key; get returns null for absent keys.
 */
package local.tomas.docsite.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppVersion {

	private static Properties prop = new Properties();

	static {
		InputStream in = AppVersion.class.getClassLoader()
				.getResourceAsStream("app-version.properties");

		try {
			prop.load(in);
			in.close();
		} catch (IOException ex) {
			// suppress
		}
	}

	private AppVersion() {
	}

	public static String get(String key) {
		return prop.getProperty(key);
	}
}
