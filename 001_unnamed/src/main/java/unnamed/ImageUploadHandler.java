package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Http handler for the group named by the "g" query parameter.
 */
public final class ImageUploadHandler extends RoomHttpHandler {
	
	/**
	 * Default constructor.
	 * @param reqUri the request uri
	 * @param maxCount the maximum count
	 */
	public ImageUploadHandler(String reqUri, int maxCount) {
		super(reqUri, maxCount);
	}

	/**
	 * Returns true if this is not the free edition and the query names a known group
	 * whose image transfer is on in the lobby or in private chat and has no upload URL of its own.
	 * @param decoder the query decoder
	 * @return whether the query is handled
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final boolean handleQuery(QueryStringDecoder decoder) {
		boolean b = false;
		if (!(ServerBootstrap2.getEditionChecker() instanceof LocalUserStateHolder)) {
			List<String> gParams = (List<String>)decoder.getParameters().get("g");
			String groupName = (gParams == null || gParams.isEmpty()) ? null : gParams.get(0).toString().trim();
			ChatGroup gp = groupName == null ? null : ChatGroup.findGroup(groupName);
			if (gp != null) {
				if (gp.getHistory().isKeepAspect() || gp.getHistory().isStrictMode()) {
					if (gp.getHistory().getPrefix().trim().length() == 0) {
						b = true;
					}
				}
			}
		}
		return b;
	}

	/**
	 * Returns true if the named group exists and its access limits allow the outcome.
	 * @param decoder the query decoder
	 * @param outcome the outcome to check
	 * @return whether the outcome is allowed
	 */
	@Override
	protected final boolean isAcceptedType(QueryStringDecoder decoder, Outcome outcome) {
		boolean b = false;
		String groupName = decoder.getParameters().get("g").get(0).trim();
		ChatGroup gp = ChatGroup.findGroup(groupName);
		if (gp != null) {
			b = gp.getHistory().getProcessor().accept(outcome);
		}
		return b;
	}
}
