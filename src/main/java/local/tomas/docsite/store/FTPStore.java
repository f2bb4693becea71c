package local.tomas.docsite.store;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import local.tomas.docsite.DocsiteEntity;
import local.tomas.docsite.DocsiteSource;
import local.tomas.docsite.DocsiteTarget;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A folder on an FTP server. The folder opened from Options owns the connection; its subfolders
 * share it, and closing them leaves it open.
 */
public class FTPStore implements DocsiteSource, DocsiteTarget {

	private static final Log log = LogFactory.getLog(FTPStore.class);

	/**
	 * Where and how to connect. A new Options holds the defaults offered to a new user.
	 */
	public static class Options {
		public String host = "";
		public int port = FTP.DEFAULT_PORT;
		/** Empty for an anonymous login. */
		public String user = "";
		public char[] password;
		public String directory = "/";
		/** The server's language, for reading the dates of directory listings. */
		public Locale locale = Locale.ENGLISH;
		public boolean passive = true;
	}

	private final FTPClient client;
	private final String location;
	private final String path;
	private final boolean root;

	/**
	 * Connect and log in.
	 * @throws IOException with the server's reply when the connection or login is refused
	 */
	public FTPStore(Options options) throws IOException {
		client = new FTPClient();
		location = "ftp://" + options.host + ":" + options.port;
		path = options.directory;
		root = true;
		log.info("connecting to " + location);
		client.connect(options.host, options.port);
		try {
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				throw failure("Connection refused by " + location);
			}
			boolean anonymous = options.user.length() == 0;
			if (!client.login(anonymous ? "anonymous" : options.user,
					anonymous ? "docsite@" : new String(options.password))) {
				throw failure("Login refused by " + location);
			}
			if (options.passive) {
				client.enterLocalPassiveMode();
			}
			client.setFileType(FTP.BINARY_FILE_TYPE);
			FTPClientConfig config = new FTPClientConfig(client.getSystemType());
			config.setServerLanguageCode(options.locale.getLanguage());
			client.configure(config);
		} catch (IOException ex) {
			client.disconnect();
			throw ex;
		}
	}

	private FTPStore(FTPStore parent, String name) {
		client = parent.client;
		location = parent.location;
		path = parent.join(name);
		root = false;
	}

	private String join(String name) {
		return path.endsWith("/") ? path + name : path + "/" + name;
	}

	private IOException failure(String message) {
		return new IOException(message + ": " + client.getReplyString().trim());
	}

	/**
	 * Ends the transfer of a stream from retrieveFileStream or storeFileStream.
	 */
	private void completeTransfer(String name) throws IOException {
		if (!client.completePendingCommand()) {
			throw failure("Transfer of " + join(name) + " failed");
		}
	}

	public FTPStore getSourceFolder(String name) {
		return new FTPStore(this, name);
	}

	public FTPStore getTargetFolder(String name) {
		return new FTPStore(this, name);
	}

	public FTPStore createTargetFolder(String name) throws IOException {
		if (!client.makeDirectory(join(name))) {
			throw failure("Failed to create directory " + join(name));
		}
		return new FTPStore(this, name);
	}

	public DocsiteEntity getEntityInfo(String name) throws IOException {
		for (DocsiteEntity entity: listEntities()) {
			if (entity.getName().equals(name)) return entity;
		}
		return null;
	}

	public DocsiteEntity[] listEntities() throws IOException {
		List<DocsiteEntity> entities = new ArrayList<DocsiteEntity>();
		for (FTPFile file: client.listFiles(path)) {
			// entries that the listing parser cannot read are null
			if (file == null || file.getName().equals(".") || file.getName().equals("..")) continue;
			entities.add(new EntityInfo(file.getName(), file.isDirectory(),
					file.getTimestamp() == null ? null : file.getTimestamp().getTime()));
		}
		return entities.toArray(new DocsiteEntity[entities.size()]);
	}

	/**
	 * Delete a file, or a folder with all it holds.
	 */
	public void deleteEntity(String name) throws IOException {
		DocsiteEntity entity = getEntityInfo(name);
		if (entity != null && entity.isFolder()) {
			FTPStore folder = getTargetFolder(name);
			for (DocsiteEntity child: folder.listEntities()) {
				folder.deleteEntity(child.getName());
			}
			if (!client.removeDirectory(join(name))) {
				throw failure("Failed to delete directory " + join(name));
			}
		} else if (!client.deleteFile(join(name))) {
			throw failure("Failed to delete " + join(name));
		}
	}

	/**
	 * The caller must close the stream before the next command on this connection.
	 */
	public InputStream openDocument(final String name) throws IOException {
		InputStream in = client.retrieveFileStream(join(name));
		if (in == null) {
			throw failure("Failed to read " + join(name));
		}
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				super.close();
				completeTransfer(name);
			}
		};
	}

	/**
	 * The page is sent while it is written, and it is complete on the server once the writer is
	 * closed.
	 */
	public PrintWriter createDocument(final String docName) throws IOException {
		OutputStream out = client.storeFileStream(join(docName));
		if (out == null) {
			throw failure("Failed to write " + join(docName));
		}
		log.debug("creating document " + join(docName));
		return new PrintWriter(new OutputStreamWriter(new FilterOutputStream(out) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				super.close();
				completeTransfer(docName);
			}
		}, StandardCharsets.UTF_8));
	}

	public void createDocumentFromStream(String name, InputStream in) throws IOException {
		if (!client.storeFile(join(name), in)) {
			throw failure("Failed to write " + join(name));
		}
	}

	/**
	 * Logs out and disconnects when this is the folder that opened the connection.
	 */
	public void close() {
		if (!root) return;
		try {
			client.logout();
		} catch (IOException ex) {
			log.warn("logout from " + location + " failed: " + ex.getMessage());
		} finally {
			try {
				client.disconnect();
			} catch (IOException ex) {
				// the connection is dropped all the same
			}
		}
	}

	@Override
	public String toString() {
		return location + path;
	}
}
