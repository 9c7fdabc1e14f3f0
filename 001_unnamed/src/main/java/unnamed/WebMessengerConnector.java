/*
 * Callback that finishes a web messenger settings change for a group. process either stores a new
 * driver built from the current one or, when loading existing settings, reads a WMIF reply and
 * merges its values into a new driver. saveSettings writes the driver into the room directory's
 * webmessenger element under the group lock and installs it on the group only after a good save.
 * notifyResult answers the requester and, on success, broadcasts the driver's proxy settings.
 */
package unnamed;

public class WebMessengerConnector extends LiveHelpCallback {
	public WebMessengerConnector(final ChatGroup group,
			final ClientSession session, final Message2 packet,
			final boolean result, final String host, final int port) {
		super(group, session, packet, result, host, port);
	}

	@Override
	public final void process() {
		try {
		    if (!isLoadExisting()) {
		        applyInfo();
		    } else {
		    	if(this.getResponse() != null){
		    		handleResponse(this.getResponse());
		    	}else{
		    		// A missing response counts as a failure and reaches the catch below, which
		    		// replies with 1.
		    		throw new Exception("request webmessenger info failed");
		    	}
		    }
		} catch (final Exception e) {
			// Exceptions from either path land here, including checked ones rethrown through
			// sneakyThrow.
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(MinaConnector.logger),
					"Execute webmessenger connector callback error: " + e, 3));
			notifyResult(1);
		}finally{
			// The driver's running flag is cleared on every outcome, success or failure.
			if(this.group.getDriver().isRunning()){
				this.group.getDriver().setRunning(false);
			}
		}
	}

	protected void saveSettings(final WebMessengerCommand packet) {
		try {
			synchronized (this.group.getLock()) {
				Message2 roomPacket = this.group.getRoomDirectory().load(true);
				Message2 webMessengerMessage = roomPacket.findChild("webmessenger");
				ConfigXmlBuilder.writeAccessSettings(webMessengerMessage, packet);
				
				if (!this.group.getRoomDirectory().save(this.group.getRoomDirectory().load(true))) {
					// restore the previous settings in the loaded element
					ConfigXmlBuilder.writeAccessSettings(webMessengerMessage, this.group.getDriver());
					throw new Exception("update web messenger message error");
				}
		
				// Reached only after a successful save, so on failure the group keeps its old
				// driver.
				this.group.setDriver(packet);
			}
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	protected final void applyInfo() {
		// Builds a new driver seeded from the current proxy host, proxy port and client URL. When
		// reached from process, isLoadExisting() is false, so this path stores enabled = false.
		final WebMessengerCommand packet = new WebMessengerCommand();
		packet.setProxyHost(this.group.getDriver().getProxyHost());
		packet.setProxyPort(this.group.getDriver().getProxyPort());
		packet.setClientUrl(this.group.getDriver().getClientUrl());
		
		packet.setEnabled(this.isLoadExisting());
		packet.setHost(this.getHost());
		packet.setPort(this.getDisplayMode());

		this.saveSettings(packet);
		this.notifyResult(0);
	}

	@Override
	protected final void handleResponse(final Message2 packet) {
		try {
			// A reply with any other name is rejected with an exception.
			if (packet.getName().equals("WMIF")) {
				final int result = Integer.parseInt(packet.findField("r").getValue());
			
				// A nonzero r skips the merge and the save and is passed straight to notifyResult.
				if (result == 0) {
					final WebMessengerCommand driver = new WebMessengerCommand();
					
					driver.setEnabled(this.isLoadExisting());
					driver.setHost(this.getHost());
					driver.setPort(this.getDisplayMode());
					driver.setProxyHost(this.group.getDriver().getProxyHost());
					driver.setProxyPort(this.group.getDriver().getProxyPort());
					driver.setClientUrl(this.group.getDriver().getClientUrl());

					Message2 settings = packet;
				
					if (packet != null) {
						// An si child overrides only the proxy host and port, from ha and hp.
						// Otherwise each of enable, host, port and clientURL overrides the default
						// only when present, and enable counts as on for the value on in any case.
						if (settings.findChild("si") != null) {
							final Message2 siteInfo = settings.findChild("si");
							
							driver.setProxyHost(siteInfo.findField("ha").getValue());
							driver.setProxyPort(Integer.parseInt(siteInfo.findField("hp").getValue()));
						} else {
							if (settings.findField("enable") != null) {
								driver.setEnabled(settings.findField("enable").getValue().equalsIgnoreCase("on"));
							}
							
							if (settings.findField("host") != null) {
								driver.setHost(settings.findField("host").getValue());
							}
							
							if (settings.findField("port") != null) {
								driver.setPort(Integer.parseInt(settings.findField("port").getValue()));
							}
							
							if (settings.findField("clientURL") != null) {
								driver.setClientUrl(settings.findField("clientURL").getValue());
							}
						}
					}

					this.saveSettings(driver);
				}

				this.notifyResult(result);
			} else
				throw new Exception("web messenger message format error");
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	protected final void notifyResult(final int result) {
		// The reply is sent only when both a session and the original request are known.
		if (this.getSession() != null && this.getRequest() != null) {
			final Message2 response = this.getRequest().clone();
			
			response.putField("r", String.valueOf(result));
			this.getSession().sendMessage(response);
		}
		
		if (result == 0) {
			final Message2 requestPacket = new Message2("RWMIF");
			// The broadcast carries the driver installed by saveSettings, so it reflects the saved
			// values.
			final Message2 filledPacket = ConfigXmlBuilder.writeProxySettings(requestPacket, this.group.getDriver());
		
			this.group.requestSender.broadcastToGroups(filledPacket, false);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
