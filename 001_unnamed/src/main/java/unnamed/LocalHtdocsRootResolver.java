/*
 * Gives every group the same fixed document root, whatever group is passed.
 */
package unnamed;

public final class LocalHtdocsRootResolver extends ConfigLoader {

	@Override
	protected final String getDefaultDocumentRoot(ChatGroup group) {
		return "/home/appuser/chat.site.example/htdocs";
	}

}
