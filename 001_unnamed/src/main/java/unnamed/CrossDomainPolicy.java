package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licensed domains and addresses. apply() builds from them the Flash socket policy that
 * PolicyFileRequestHandler sends.
 */
public final class CrossDomainPolicy {

	private final CopyOnWriteArrayList<String> hosts = new CopyOnWriteArrayList<String>();

	private volatile String policy = build(new String[0]);

	public final void clear() {
		this.hosts.clear();
	}

	public final void add(String host) {
		if (host != null && host.trim().length() > 0) {
			this.hosts.addIfAbsent(host);
		}
	}

	public final boolean contains(String host) {
		return host != null && this.hosts.contains(host);
	}

	/**
	 * Rebuilds the policy from the hosts added since the last clear().
	 */
	public final void apply() {
		this.policy = build(this.hosts.toArray(new String[0]));
	}

	public final String getPolicy() {
		return this.policy;
	}

	private static String build(String[] hosts) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><cross-domain-policy>");
		for (String host : hosts) {
			sb.append("<allow-access-from domain=\"").append(HtmlEscaper.escape(host.trim())).append("\" to-ports=\"*\"/>");
		}
		return sb.append("</cross-domain-policy>").toString();
	}
}
