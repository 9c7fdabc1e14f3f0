/*
 * Keeps the room masters parsed from a master-list packet, keyed by lower-cased user name, and can
 * write them back out in the same field layout. Each master holds its own settings plus named
 * command queues, and each queue holds items with an optional url. Loading replaces the map,
 * checks each master and, once all have parsed, reserves every master's name in the group.
 * isRoomMasterFor reports membership only while the paid-minute and broadcast features are on. A
 * second map tracks entries by lower-cased profile key and only reports its size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class RoomMasterRegistry {
   
   private final ChatRoom server;
   /**
    * Both maps are raw and keyed by lower-cased names, so lookups ignore case, and a later master
    * with the same name replaces the earlier one.
    */
   private ConcurrentHashMap masters = new ConcurrentHashMap();
   /**
    * Holds HostedPlayerProxy values keyed by lower-cased profile key; removeEntry lower-cases the
    * user name it gets so both sides match.
    */
   private ConcurrentHashMap entries = new ConcurrentHashMap();
   
   public RoomMasterRegistry(final ChatRoom server) {
      this.server = server;
   }
   
   public final void loadMasters(final Message2 packet) {
      try {
         // The map is cleared before parsing. If a later master fails, those put so far stay in
         // the map and no names get reserved.
         this.masters.clear();
         final Iterator i = packet.getChildren().iterator();
         
         while (i.hasNext()) {
            final ContainerInfo info = new ContainerInfo();
            final Message2 element = (Message2) i.next();
            
            // Only mxv, dur and url are treated as optional below; the other fields are read
            // without a null check. Non-numeric crds, cmscrds or ptp values make the parse methods
            // throw.
            info.setName(element.findField("un").getValue());
            info.setStartTime(Long.parseLong(
                  element.findField("crds").getValue()));
            info.setEndTime(Long.parseLong(
                  element.findField("cmscrds").getValue()));
            info.setEnabled(element.findField("atpbav").getValue().equalsIgnoreCase("1"));
            info.setVisible(element.findField("atopav").getValue().equalsIgnoreCase("1"));
            info.setPriority(Integer.parseInt(element.findField("ptp").getValue()));
            
            if (element.findField("mxv") != null) {
               info.setLocked(element.findField("mxv").getValue().equalsIgnoreCase("1"));
            }
            
            // Each child of a master is one command, named by its element name.
            final ArrayList commands = (ArrayList) element.getChildren();
            final Iterator it = commands.iterator();
            
            while (it.hasNext()) {
               final CommandQueue handler = new CommandQueue();
               final Message2 cmd = (Message2) it.next();
               final String command = cmd.getName();
               
               handler.setLabel(command);
               handler.setEnabledAfterBuy(
                     cmd.findField("eab").getValue().equalsIgnoreCase("1"));
               
               if (cmd.findField("dur") != null) {
                  handler.setTimeout(
                        Long.parseLong(
                              cmd.findField("dur").getValue()));
               }
               
               final List urls = cmd.getChildren();
               final Iterator l = urls.iterator();
               
               while (l.hasNext()) {
                  final StringHolder entry = new StringHolder();
                  final Message2 url = (Message2) l.next();
                  
                  if (url.findField("url") != null) {
                     entry.setValue(
                           url.findField("url").getValue());
                  }
                  
                  // An item is added even without a url field, with no value set on it.
                  handler.addItem(entry);
               }
               
               info.register(command, handler);
            }
            
            // The whole list is rejected when the credits are below the commission. toMessage
            // writes these two values as crds and cmscrds.
            if (info.getStartTime() < info.getEndTime()) {
               throw new Exception("room master's commission credits great than room master's credits");
            }
            
            // Stored only after the credit check passes, so a rejected master never enters the
            // map.
            this.masters.put(info.getName().toLowerCase(), info);
         }
         
         final ContainerInfo[] values = this.getMasters();
         final ContainerInfo[] elements = values;
         int total = values.length;
         int j = 0;
                  
         // Runs only after the whole list has loaded without error. Like the room's owners and
         // moderators, each master's name is reserved in the group.
         while (j < total) {
            this.server.getServer().addRestrictedName(elements[j].getName());
            ++j;
         }
      }
      catch (final Throwable t) {
         // Rethrows any failure, checked ones included, without wrapping or declaring it.
         throw sneakyThrow(t);
      }
   }
   
   public final Message2 toMessage() {
      final ContainerInfo[] handlers = this.getMasters();
      // Builds the mirror of the packet that loadMasters reads: one mst child per master, in the
      // map's iteration order, which is not the load order.
      final Message2 response = new Message2("mstlst");
   
      for (int i = 0 ; i < handlers.length ; ++i) {
         final ContainerInfo entry = handlers[i];
         final Message2 element = new Message2("mst");
         
         element.putField("un", entry.getName());
         element.putField("crds", String.valueOf(entry.getStartTime()));
         element.putField("cmscrds", String.valueOf(entry.getEndTime()));
         element.putField("atpbav", entry.isEnabled() ? "1" : "0");
         element.putField("atopav", entry.isVisible() ? "1" : "0");
         element.putField("ptp", String.valueOf(entry.getPriority()));
         // mxv is always written, though loadMasters accepts it as missing.
         element.putField("mxv", entry.isLocked() ? "1" : "0");
         
         final CommandQueue[] commands = entry.getHandlers();
         final CommandQueue[] queue = commands;
         int total = commands.length;
         int j = 0;
         
         while (j < total) {
            final CommandQueue cmd = queue[j];
            final String command = cmd.getLabel();
            final Message2 child = new Message2(command);
            
            child.putField("eab", cmd.isEnabledAfterBuy() ? "1" : "0");
               
            // dur is written only for a command named ilst, ignoring case, while loadMasters reads
            // dur on any command that has it.
            if ("ilst".equalsIgnoreCase(command)) {
               child.putField("dur", String.valueOf(cmd.getTimeout()));
            }
                  
            final StringHolder[] items = cmd.getItems();
            final StringHolder[] list = items;
            final int range = items.length;
            int k = 0;
               
            while (k < range) {
               final StringHolder item = list[k];
               final Message2 entity = new Message2("itm");
                  
               entity.putField("url", item.getValue());
               child.addChild(entity);
               ++k;
            }
               
            element.addChild(child);
            ++j;
         }
         
         response.addChild(element);
      }
      
      return response;
   }
   
   public final boolean isRoomMasterFor(final UserSession visitor) {
      try {
         // The ternary binds last, so all three conditions must hold before the name is looked up.
         // A guest or a disabled feature gives false, and any exception during the checks also
         // gives false.
         final boolean status = !visitor.isGuest() && this.server.getServer().getSyncer().getPayPerMinute().isEnabled() && this.server.getBroadcast().getSettings().isEnabled() ?
                                                      this.masters.containsKey(visitor.getUserName().toLowerCase()) : false;
                     
         return status;
      }
      catch (final Exception e) {
         return false;
      }
   }
   
   public final ContainerInfo getMaster(final String userName) {
      return (ContainerInfo) this.masters.get(userName.toLowerCase());
   }
   
   public final ContainerInfo[] getMasters() {
      // Returns a snapshot array; changing it does not touch the map.
      return (ContainerInfo[]) this.masters.values().toArray(new ContainerInfo[0]);
   }
   
   public final void removeEntry(final String userName) {
      this.entries.remove(userName.toLowerCase());
   }
   
   public final void addEntry(final HostedPlayerProxy guest) {
      this.entries.put(guest.getProfileKeyValue().toLowerCase(), guest);
   }
   
   public final int entryCount() {
      return this.entries.size();
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
      throw (T) thrown;
   }

}
