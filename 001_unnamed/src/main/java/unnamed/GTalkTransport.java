/*
 * Logs in to the Google Talk XMPP server with the inherited name and path, reads the roster into
 * name/JID pairs and hands that list to every listener registered beforehand through send.
 * getWorkerThread does all of this on the calling thread and returns null. Each listener then gets
 * sendNotifications and finish, or fail if any step throws, and the connection is closed
 * afterwards either way. connect uses the same connection field to open a chat and send one
 * message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class GTalkTransport extends AbstractClient {
	private List listeners = new ArrayList();
	private XMPPConnection connection;
	private ArrayList rosterEntries = new ArrayList();
	private static final Logger log = Logger.getLogger(GTalkTransport.class);
	
    public GTalkTransport(String appId, String sessionKey, String userName, ChatGroup group) {
    	super(appId, sessionKey, userName, group);
    }
	
	@Override
	public final void send(ModuleBase listener) {
		listeners.add(listener);
	}
	
	private List loadRoster() {
		Roster roster = connection.getRoster();
		Collection entries = roster.getEntries();
		Iterator iterator = entries.iterator();
		RosterEntry entry;
		while (iterator.hasNext()) {
			entry = (RosterEntry)iterator.next();
			KeyValuePair pair = new KeyValuePair();
			// Entries without a display name get an empty key; the value is the user id from
			// getUser.
			pair.setKey(entry.getName() == null ? "" : entry.getName());
			pair.setValue(entry.getUser());
			// Pairs go into the instance list that getState counts and that is returned, so each
			// call adds to what earlier calls collected.
			rosterEntries.add(pair);
		}
		return rosterEntries;
	} 

	@Override
	public final int getState() {
		return rosterEntries.size();
	}

	@Override
	public final Thread getWorkerThread() {
		try {
	        // 5222 is the standard XMPP client port; "gmail.com" is passed as the service name.
	        ConnectionConfiguration config = new ConnectionConfiguration("talk.google.com", 5222, "gmail.com");
	        connection = new XMPPConnection(config);
	        connection.connect();
	        connection.login(name, path);

	        List importants = loadRoster();

			Iterator i = listeners.iterator();
			while (i.hasNext()) {
				ModuleBase listener = (ModuleBase)i.next();
				listener.sendNotifications(importants);
				listener.finish();
			}
		} catch (Exception e) {
			Iterator i = listeners.iterator();
			while (i.hasNext()) {
				ModuleBase listener = (ModuleBase)i.next();
				listener.fail();
			}
		} finally {
			// Runs on success and on failure alike, so the connection is closed after the
			// listeners have been told.
			stop();
		}
		return null;
	}
	
	@Override
	public final void stop() {
		try {
			// If no connection was ever created, the resulting exception is swallowed along with
			// any disconnect error.
			connection.disconnect();
		} catch (Exception e) {
		}
		return;
	}
	
	public final XMPPConnection getConnection() {
		return connection;
	}
	
	@Override
	public final void connect(String targetJabberId, String content) {
		ChatManager chatmanager = connection.getChatManager();
        Chat newChat = chatmanager.createChat(targetJabberId, new ChatMessageListener(this));
		Message message = new Message(targetJabberId, Message.Type.chat);
		message.setBody(content);
		try {
			newChat.sendMessage(message);
		} catch (XMPPException e) {
			// A failed send is only logged; the caller is not told.
			log.error("Could not send chat message to " + targetJabberId, e);
		}
	}
}
