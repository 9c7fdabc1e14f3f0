package unnamed;

/**
 * The group's file transfer settings, read from the "file-transfer" module node. It starts
 * disabled with no urls until the group config is loaded.
 */
public final class FileTransferConfig {
	private final boolean enabled;
	private final String uploadUrl;
	private final String downloadUrl;
	private final int maxFileSize;
	private final String permission;
	private final String acceptedExtensions;

	public FileTransferConfig() {
		this(false, "", "", 0, "", "");
	}

	public FileTransferConfig(boolean enabled, String uploadUrl, String downloadUrl, int maxFileSize, String permission, String acceptedExtensions) {
		this.enabled = enabled;
		this.uploadUrl = uploadUrl;
		this.downloadUrl = downloadUrl;
		this.maxFileSize = maxFileSize;
		this.permission = permission;
		this.acceptedExtensions = acceptedExtensions;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final String getUploadUrl() {
		return uploadUrl;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final int getMaxFileSize() {
		return maxFileSize;
	}

	public final String getPermission() {
		return permission;
	}

	public final String getAcceptedExtensions() {
		return acceptedExtensions;
	}

	/** Accepts an upload of at most maxFileSize KB with one of the accepted extensions. */
	public final DomainListFilter getFileFilter() {
		java.util.ArrayList<String> extensions = new java.util.ArrayList<String>();
		for (String extension : acceptedExtensions.split(",")) {
			if (extension.trim().length() > 0) {
				extensions.add(extension.trim());
			}
		}
		return new DomainListFilter(maxFileSize, extensions);
	}

	/** The "file-transfer" node in the form ConfigLoader.loadFileTransferSettings reads. */
	public final Message2 toPacket() {
		Message2 node = new Message2("file-transfer");
		node.putField("enable", enabled ? "On" : "Off");
		node.putField("uploadURL", uploadUrl);
		node.putField("downloadURL", downloadUrl);
		node.putField("maxFileSize", String.valueOf(maxFileSize));
		node.putField("permission", permission);
		node.putField("acceptedExtensions", acceptedExtensions);
		return node;
	}
}
