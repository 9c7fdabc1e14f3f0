/*
 * Red5 application adapter that admits a client only when the host of its SWF URL appears in a
 * comma-separated allow list, then limits bandwidth on stream connections and lets the base
 * adapter decide. The list comes from the constructor, and "*" turns the check off. getSwfDomain
 * reduces the connect parameters to a host name, appConnect compares that name with the list, and
 * appStart only keeps the scope.
 */
package unnamed;

import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IConnection;
import org.red5.server.api.IScope;
import org.red5.server.api.stream.IStreamCapableConnection;
import org.red5.server.api.stream.support.SimpleBandwidthConfigure;

public final class DomainFilterApplication extends ApplicationAdapter {
	
	private IScope scope;
	private String allowedDomains = "*";
	
	public DomainFilterApplication(String domains) {
		super();		
		// The argument must not be null because it is trimmed here, so " * " still counts as "*".
		allowedDomains = domains.trim();
	}
	
	public final boolean appStart(IScope scope) 
	{
		this.scope = scope;		
		return true;
	}
	
	protected final String substring(String str, String separator) 
	{
		String tmp = str;
		int index = str.indexOf(separator);
		
		if(index != -1)
			tmp = tmp.substring(index + separator.length());
		
		return tmp;
	}
	
	/**
	 * Cuts from start up to the first separator in the whole string; with no separator the string
	 * comes back unchanged.
	 */
	protected final String substring(String str, int start, String separator) 
	{
		String tmp = str;
		int index = str.indexOf(separator);
		
		if(index != -1)
			tmp = tmp.substring(start, index);
		
		return tmp;
	}

	protected final String getSwfDomain(IConnection conn) {
		String swfurl = "";
		String swfdomain = "localhost";
		try {
			if (conn.getConnectParams().get("swfUrl") != null) {
				swfurl = (String) conn.getConnectParams().get("swfUrl");

				if (swfurl.indexOf("http://") != -1) {
					swfurl = substring(swfurl, "http://");
					swfurl = substring(swfurl, 0, "/");
					swfurl = substring(swfurl, 0, ":");

					swfdomain = swfurl;
					
					if(IpAddressUtils.isValidIpv4(swfdomain)) {					
						if (IpAddressUtils.isPrivateAddress(swfdomain)) {
							swfdomain = "localhost";
						}
					}
				} else {
					swfdomain = "localhost";
				}
			}
		} catch (Exception ex) {
			swfdomain = "localhost";
		}

		return swfdomain;
	}
	
	@Override
	public final boolean appConnect(IConnection conn, Object[] params) 
	{
		boolean accept = false;
				
		if (allowedDomains.equals("*")) {
			accept = true;
		} else {
			String swfdomain = getSwfDomain(conn).toLowerCase();
			
			// Hosts that getSwfDomain reduced to "localhost" are admitted here without checking
			// the list.
			if (swfdomain.equalsIgnoreCase("localhost") || swfdomain.startsWith("file://")) {
				accept = true;
			} else {
				String[] acceptList = allowedDomains.split(",");
		        for (int i = 0; i < acceptList.length; i++) {
		        	if(matchesDomain(swfdomain, acceptList[i].trim().toLowerCase())) {
		        		accept = true;
		        		break;
		        	}
		        }
			}
		}
		
		if(accept) {		
			measureBandwidth(conn);
			if (conn instanceof IStreamCapableConnection) {
				IStreamCapableConnection streamConn = (IStreamCapableConnection) conn;
				SimpleBandwidthConfigure configure = new SimpleBandwidthConfigure();
				configure.setMaxBurst(8388608L);
				configure.setBurst(8388608L);
				configure.setOverallBandwidth(2097152L);
				streamConn.setBandwidthConfigure(configure);
			}
			
			// A connection that passes the domain check can still be refused by the base adapter,
			// and that refusal closes it below.
			accept = super.appConnect(conn, params);
		}
		
		if(!accept) {			
			conn.close();
		}
		
		return accept; 
	}
	
	/**
	 * An entry matches exactly or as a dot-separated suffix: "b.c" accepts "b.c" and "a.b.c" but
	 * not "ab.c". Blank entries, such as the middle one in "x,,y", match nothing.
	 */
	private static boolean matchesDomain(String domain, String entry) {
		if (entry.length() == 0) {
			return false;
		}
		return domain.equals(entry) || domain.endsWith("." + entry);
	}
	
	@Override
	public final void appDisconnect(IConnection conn) {		
		conn.getScope();
		super.appDisconnect(conn);
	}
}
