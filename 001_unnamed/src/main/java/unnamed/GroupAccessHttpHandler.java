package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.Type;

/**
 * Http handler for the group named by the "g" query parameter.
 */
public final class GroupAccessHttpHandler extends RoomHttpHandler {
	
	/**
	 * Default constructor.
	 * @param reqUri the request uri
	 * @param maxCount the maximum count
	 */
	public GroupAccessHttpHandler(String reqUri, int maxCount) {
		super(reqUri, maxCount);
	}

	/**
	 * Returns true if this is not the free edition and the query names a known group
	 * whose license is professional or enterprise and has an empty key.
	 * @param decoder the query decoder
	 * @return whether the query is handled
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final boolean handleQuery(QueryStringDecoder decoder) {
		boolean b = false;
		if (! Type.getInstance().isFreeEdition()) {
			String groupName = ((List<String>)decoder.getParameters().get("g")).get(0).toString().trim();
			ChatGroup gp = ChatGroup.findGroup(groupName);
			if (gp != null) {
				if (gp.getLicense().isProfessional() || gp.getLicense().isEnterprise()) {
					if (gp.getLicense().getKey().trim().length() == 0) {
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
	@SuppressWarnings("unchecked")
	@Override
	protected final boolean isAcceptedType(QueryStringDecoder decoder, Outcome outcome) {
		boolean b = false;
		String groupName = ((List<String>)decoder.getParameters().get("g")).get(0).toString().trim();
		ChatGroup gp = ChatGroup.findGroup(groupName);
		if (gp != null) {
			b = gp.getLicense().getAccessLimits().allows(outcome);
		}
		return b;
	}
}
