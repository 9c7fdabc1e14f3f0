package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hosts a chat client page may be served from (the Init "d" attribute). Hosts are collected
 * with add and take effect on apply; clear drops both the collected and the active hosts.
 */
public final class Credentials {
	private final ArrayList pending = new ArrayList();
	private final CopyOnWriteArrayList hosts = new CopyOnWriteArrayList();

	public final synchronized void add(String host) {
		host = host.trim().toLowerCase();
		if (host.length() > 0) {
			pending.add(host);
		}
	}

	public final synchronized void clear() {
		pending.clear();
		hosts.clear();
	}

	public final synchronized void apply() {
		hosts.clear();
		hosts.addAll(pending);
	}

	/**
	 * True when the group is public, the domain's host is in the group's licensed domain list, or
	 * the domain (a host or a page url) is an allowed host or a sub-domain of one. "*" allows
	 * every domain.
	 */
	public final boolean checkDomain(ChatGroup group, String domain) {
		if (group.isPublicAccess()) {
			return true;
		}
		String host = domain.trim().toLowerCase();
		int i = host.indexOf("://");
		if (i != -1) {
			host = host.substring(i + 3);
		}
		if ((i = host.indexOf('/')) != -1) {
			host = host.substring(0, i);
		}
		if ((i = host.indexOf(':')) != -1) {
			host = host.substring(0, i);
		}
		if (group.getIpFilter().contains("*") || group.getIpFilter().contains(host)) {
			return true;
		}
		for (Object o : hosts) {
			String allowed = (String) o;
			if (allowed.equals("*") || host.equals(allowed) || host.endsWith("." + allowed)) {
				return true;
			}
		}
		return false;
	}
}
