/*
 * Prepares a chat group at startup. beforeInit verifies the group's member records and installs
 * the decoder as the server config. initServerResources then rebuilds the group's allowed-host
 * credentials from that config's license.
 */
package unnamed;

public class HostProvisioner extends ChatGroupStarter {
	@Override
	public final void beforeInit(ChatGroup group) {
		try {
			MemberRecordDecoder decoder = new MemberRecordDecoder(group);
			int status = decoder.verify();
			// A status of -1 aborts startup with an exception, which sneakyThrow rethrows
			// unchecked.
			if (status == -1) {
				throw new Exception("group license error");
			}
			else {
				group.setServerConfig(decoder);
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final void initServerResources(ChatGroup group) {
		group.getCredentials().clear();

		if (group.getServerConfig().getLicense()
				.isListed()) {
			group.getCredentials().add("localhost");
		}

		String allowedHosts = group.getServerConfig().getLicense()
				.getIp();
		String[] items = allowedHosts.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			group.getCredentials().add(items[i]);
			if (item.equals("*")) {
				group.setPublicAccess(true);
			}
		}

		group.getCredentials().apply();
	}

	@Override
	protected String getDefaultDocumentRoot(ChatGroup group) {
		return "/home/service/newhost/htdocs" + SystemInfo.FILE_SEPARATOR
				+ group.getGroupName();
	}

	/**
	 * Rethrows any throwable, checked or not, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
