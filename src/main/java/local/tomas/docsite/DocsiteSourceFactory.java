/*
 * Recognises URLs of one store kind and opens them as sources.
 */
package local.tomas.docsite;

public interface DocsiteSourceFactory {
	public boolean handlesUrl(String url);
	public DocsiteSource openSource(String url, char[] password) throws Exception;
	public boolean isPasswordRequired(String url);
}
