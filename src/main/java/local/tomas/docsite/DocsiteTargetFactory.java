/*
 * Recognises URLs of one store kind and opens them as write targets.
 */
package local.tomas.docsite;

public interface DocsiteTargetFactory {
	public boolean handlesUrl(String url);
	public DocsiteTarget openTarget(String url, char[] password) throws Exception;
	public boolean isPasswordRequired(String url);
}
