package local.tomas.docsite.store;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.tomas.docsite.DocsiteSource;
import local.tomas.docsite.DocsiteSourceFactory;
import local.tomas.docsite.DocsiteTarget;
import local.tomas.docsite.DocsiteTargetFactory;

/**
 * FTP locations, as URLs of the form
 * ftp://[user@]host:port/directory?locale=tag&amp;passive=true|false. As in RFC 1738 the
 * directory is relative to the login directory, and an absolute one starts with %2F. The password
 * is never part of the URL.
 */
public class FTPStoreFactory implements DocsiteSourceFactory, DocsiteTargetFactory {

	private static final String PREFIX = "ftp://";

	private static final Pattern URL_PATTERN = Pattern.compile(
			"^ftp://(?:([^@/]*)@)?([^/@]+):(\\d{1,5})/([^?]*)\\?locale=([^&]*)&passive=(true|false)$");

	public boolean handlesUrl(String url) {
		return url.startsWith(PREFIX);
	}

	/**
	 * @return the options of an FTP URL with the given password, or null when the URL is null or
	 * not of the form that formatURL writes
	 */
	public static FTPStore.Options parse(String url, char[] password) {
		Matcher m = url == null ? null : URL_PATTERN.matcher(url);
		if (m == null || !m.matches()) return null;
		FTPStore.Options o = new FTPStore.Options();
		o.user = m.group(1) == null ? "" : URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
		o.host = m.group(2);
		o.port = Integer.parseInt(m.group(3));
		o.directory = URLDecoder.decode(m.group(4), StandardCharsets.UTF_8);
		o.locale = Locale.forLanguageTag(m.group(5));
		o.passive = Boolean.parseBoolean(m.group(6));
		o.password = password;
		return o;
	}

	/**
	 * @return the URL of the options without the password, or null for null options
	 */
	public static String formatURL(FTPStore.Options o) {
		if (o == null) return null;
		String directory = encode(o.directory).replace("%2F", "/");
		if (directory.startsWith("/")) {
			directory = "%2F" + directory.substring(1);
		}
		return PREFIX + (o.user.length() == 0 ? "" : encode(o.user) + "@") + o.host + ":" + o.port
				+ "/" + directory + "?locale=" + o.locale.toLanguageTag() + "&passive=" + o.passive;
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * A password is asked for when the URL names a user; without one the login is anonymous.
	 */
	public boolean isPasswordRequired(String url) {
		FTPStore.Options o = parse(url, null);
		return o != null && o.user.length() > 0;
	}

	private static FTPStore open(String url, char[] password) throws IOException {
		FTPStore.Options o = parse(url, password);
		if (o == null) {
			throw new IllegalArgumentException("Not a valid FTP location: " + url);
		}
		return new FTPStore(o);
	}

	public DocsiteSource openSource(String url, char[] password) throws IOException {
		return open(url, password);
	}

	public DocsiteTarget openTarget(String url, char[] password) throws IOException {
		return open(url, password);
	}
}
