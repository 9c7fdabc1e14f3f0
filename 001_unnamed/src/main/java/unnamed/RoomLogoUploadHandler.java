package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Stores custom room logos (roomlogo.upload) in path/group/upload/name, as the custom-room-logo
 * module of the group allows.
 */
public final class RoomLogoUploadHandler extends RoomHttpHandler {

	public RoomLogoUploadHandler(String path, int maxSize) {
		super(path, maxSize);
	}

	@Override
	protected final boolean handleQuery(QueryStringDecoder qsd) {
		// As for avatars: only when the module is on and has no upload URL of its own.
		if (!ServerBootstrap2.getEditionChecker().hasValidState()) {
			ChatGroup group = ChatGroup.findGroup(groupName(qsd));
			return group != null && group.getAuthenticator().isEnabled()
					&& group.getAuthenticator().getName().trim().length() == 0;
		}
		return false;
	}

	@Override
	protected final boolean isAcceptedType(QueryStringDecoder qsd, Outcome outcome) {
		ChatGroup group = ChatGroup.findGroup(groupName(qsd));
		return group != null && group.getAuthenticator().getFilter().accept(outcome);
	}

	@Override
	protected final String resolveTargetPath(QueryStringDecoder qsd, Outcome outcome) {
		String groupName = groupName(qsd);
		if (!FileUploadHandler.isValidFileName(groupName)) {
			throw new IllegalArgumentException("Invalid upload path");
		}
		String dir = uploadPath + SystemInfo.FILE_SEPARATOR + groupName;
		ensureDataDirectory(dir);
		dir = dir + SystemInfo.FILE_SEPARATOR + "upload";
		ensureDataDirectory(dir);
		return dir + SystemInfo.FILE_SEPARATOR + outcome.getKey();
	}

	private static String groupName(QueryStringDecoder qsd) {
		List<String> values = qsd.getParameters().get("g");
		return values == null ? "default" : values.get(0).trim();
	}
}
