/*
 * Loads a contact list in two steps that share one context. decode parses the raw bytes into a map
 * of contacts keyed by lower-cased name, stores the map on the context and writes a result code
 * into its port field. onResult acts only on code 0: it spreads those contacts over the session's
 * contact list, sets every buddy's counter to 1, and hands the list with a sync request to the
 * listener.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public final class FriendListLoader extends AsyncCallback2 {
  private static final Logger LOG = Logger.getLogger(FriendListLoader.class);
  private ChatRouter listener;

  public FriendListLoader(DataMigrator migrator, ClientSession clientSession, String name, String requestId, boolean flag, ChatRouter listener) {
    super(clientSession, requestId);
    this.listener = listener;
  }

  @Override
  public final void onResult(ConnectionInfo2 context, Exception error) {
    // decode sets port 0 only after the buddy map is stored; 3 (no parse result) or 11
    // (exception) skips this whole block, so nothing is distributed or sent.
    if (context.getPort() == 0) {
      BuddyMapHolder buddyHolder = (BuddyMapHolder)context;
      BuddyListHelper.distributeContacts(getClientSession().getContext().getContactList(), buddyHolder.getBuddyMap());
      BuddyGroup[] groups = getClientSession().getContext().getContactList().getGroups();
      for (int i=0; i<groups.length; i++) {
        BuddyGroup group = groups[i];
        ConnectionInfo[] buddies = group.getBuddies();

        for (int k=0; k<buddies.length; k++) {
          ConnectionInfo buddy = buddies[k];
          buddy.setCounter(1);
        }
      }

	  SyncRequest syncRequest = new SyncRequest(null, clientSession.getContext().getUserName(), "", false);
      listener.sendFileEvents(getClientSession().getContext().getContactList(), syncRequest);
      return;
    }
  }

  @Override
  public final ConnectionInfo2 decode(byte[] friendListData, String source, String charsetName, ConnectionInfo2 context) {
    int returnValue = 3;

    try {
      // The bytes are read with the caller's charset and then re-encoded as UTF-8, because the
      // registry parser takes bytes.
      String data = new String(friendListData, charsetName);
      Message2 root;

      if ((root = ServiceContainer.getInstance().getRegistry().parse(data.getBytes("UTF-8"))) != null) {
        BuddyMapHolder buddyHolder = (BuddyMapHolder)context;
        HashMap buddyMap = new HashMap();

        Message2 thisGNode, contactNode;

        for (Iterator iterator = root.getChildren().iterator(); iterator.hasNext();) {
          thisGNode = (Message2)iterator.next();
          // Each top-level child is a group named by the type of its "n" field, and that group's
          // own children are contacts named the same way.
          String groupName = thisGNode.getField("n").getType();

          for (Iterator contactIterator = thisGNode.getChildren().iterator(); contactIterator.hasNext();) {
            contactNode = (Message2)contactIterator.next();
            String contactName = contactNode.getField("n").getType();

            ConnectionInfo contact	= new ConnectionInfo(groupName, contactName, contactName, false, 0);
            // Keys are lower-cased, so when two contacts' names differ only in case, only the
            // later one is kept.
            buddyMap.put(contactName.toLowerCase(), contact);
          }
        }

        buddyHolder.setBuddyMap(buddyMap);
        returnValue = 0;
      }
    } catch (Exception exception) {
      // Any failure while decoding or walking the tree ends here with code 11, and this call does
      // not set the buddy map.
      returnValue = 11;
      EventBus.getInstance().post(new LogEvent(new LogCategory(LOG), "Load friend list callback parse response catched error: " + exception + " -- " + source, 2));
    }

    context.setPort(returnValue);
    return context;
  }
}
