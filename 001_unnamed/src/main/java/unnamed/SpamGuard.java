/*
 * Decides whether one chat session may send a message by running four checks in turn: an
 * admin-like name, message length, a repeated message and sending rate. Each check owns a
 * SequenceCounter that is reset while the check passes and advanced through applyPenalty on each
 * violation. applyPenalty escalates from a robot warning to a mute in the room or, with no room
 * and a closed connection, a ban. The last accepted message and its time persist between calls.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class SpamGuard {
   private ChatSession context;
   /**
    * Holds the timestampMillis of the last accepted message, or 0 before any message and after
    * reset; 0 makes checkRate skip the interval test.
    */
   private AtomicLong lastActivityNanos = new AtomicLong(0L);
   private final SequenceCounter lengthLimiter = new SequenceCounter();
   private final SequenceCounter rateLimiter = new SequenceCounter();
   private final SequenceCounter repeatLimiter = new SequenceCounter();
   private final SequenceCounter adminLimiter = new SequenceCounter();
   private String lastMessage = "";
   private long minIntervalMillis = 200L;

   public SpamGuard(ChatSession context) {
      this.context = context;
      this.minIntervalMillis = computeMinInterval(context.getServer());
   }

   /**
    * Returns a third of the server's list limit, by integer division, but at least 200. A limit of
    * 900 gives 300, a limit of 300 gives 100 and so 200, and a failure to read the limit also
    * gives 200.
    */
   private static long computeMinInterval(ChatGroup server) {
      long initial = 0L;

      long limit;
      try {
         if((limit = (long)(server.getListLimit() / 3)) < 200L) {
            limit = 200L;
         }
      } catch (Exception ex) {
         limit = 200L;
      }

      return limit;
   }

   private void setLastActivity(long activity) {
      this.lastActivityNanos.set(activity);
   }

   private boolean checkLength(ChatRoom room, HostedPlayerProxy session, String message, long timestampMillis) {
      boolean result = false;

      try {
         // The group limit applies only when it is positive and below the server limit, and a
         // server limit of 0 or less disables both. With limits 100 and 500, a 150-character
         // message fails; with 0 and 500 it passes.
         long roomLimit = session.getServer().getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().getTimestamp();
         SpamGuard secondLimit = this;
         long length = this.context.getServer().getUserHandler().getMaxLength();
         int actualLen = message.length();
         if(roomLimit > 0L && roomLimit < length && (long)actualLen > roomLimit || length > 0L && (long)actualLen > length) {
            secondLimit = this;
            // The message is rejected whatever applyPenalty returns; the counter only chooses
            // between nothing, a warning at 1 and punishment above 1.
            this.applyPenalty(this.lengthLimiter, room, session, timestampMillis, 1);
            result = true;
         } else {
            secondLimit = this;
            this.lengthLimiter.reset(0);
         }
      } catch (Exception ex) {
         result = false;
      }

      return result;
   }

   private boolean checkRepeat(ChatRoom room, HostedPlayerProxy player, int historyCount, boolean allowDupes, String message, long timestampMillis) {
      boolean result = false;

      try {
         if(!allowDupes) {
            String trimmed = message.trim();
            // Only a message with a historyCount of 0 and some non-whitespace text is compared,
            // ignoring case and surrounding spaces.
            if(historyCount == 0 && trimmed.length() > 0) {
               SpamGuard thirdLimit = this;
               if(trimmed.equalsIgnoreCase(this.lastMessage.trim())) {
                  thirdLimit = this;
                  // Unlike the other checks, this returns applyPenalty's result, so repeats are
                  // let through and stored as the last message until the counter passes 3; the
                  // warning at 3 does not block.
                  return this.applyPenalty(this.repeatLimiter, room, player, timestampMillis, 3);
               }
            }

            SpamGuard thirdLimit = this;
            // Any non-repeat clears the run; with allowDupes set, the counter is left untouched.
            this.repeatLimiter.reset(0);
         }
      } catch (Exception ex) {
         result = false;
      }

      return result;
   }

   private boolean checkRate(ChatRoom room, HostedPlayerProxy session, long timestampMillis) {
      boolean result = false;

      try {
         SpamGuard self = this;
         // The rate check is off when the list limit is 0 or less, and it is skipped while no
         // activity is recorded.
         if(this.context.getServer().getListLimit() > 0) {
            SpamGuard span = this;
            if(this.lastActivityNanos.get() > 0L) {
               long elapsed = timestampMillis - this.lastActivityNanos.get();
               span = this;
               long effectiveSpan = elapsed + this.minIntervalMillis;
               span = this;
               // Messages must satisfy elapsed + minIntervalMillis >= listLimit. With a limit of
               // 900 the minimum interval is 300, so a message 500 ms after the last is rejected
               // (800 < 900) and one 700 ms after it passes.
               if(effectiveSpan < (long)this.context.getServer().getListLimit()) {
                  span = this;
                  this.applyPenalty(this.rateLimiter, room, session, timestampMillis, 2);
                  return true;
               }
            }

            span = this;
            this.rateLimiter.reset(0);
         }
      } catch (Exception ex) {
         result = false;
      }

      return result;
   }

   private boolean checkAdmin(ChatRoom room, HostedPlayerProxy player, String userName, String nick, long timestampMillis) {
      boolean result = false;

      try {
         // A user name or nickname that starts with "admin", after trimming and lowercasing,
         // rejects the message with a penalty threshold of 0.
         if(!userName.trim().toLowerCase().startsWith("admin") && !nick.trim().toLowerCase().startsWith("admin")) {
            SpamGuard secondLimit = this;
            this.adminLimiter.reset(0);
         } else {
            SpamGuard secondLimit = this;
            this.applyPenalty(this.adminLimiter, room, player, timestampMillis, 0);
            result = true;
         }
      } catch (Exception ex) {
         result = false;
      }

      return result;
   }

   /**
    * identityMatch is compared with the value sequenceApplied.next() returns. Equal sends a robot
    * warning to the room; greater punishes and returns true; smaller does nothing and returns
    * false, as does any exception.
    */
   private boolean applyPenalty(SequenceCounter sequenceApplied, ChatRoom room, HostedPlayerProxy player, long timestampMillis, int identityMatch) {
      boolean result = false;

      try {
         int nextValue;
         if((nextValue = sequenceApplied.next()) == identityMatch) {
            if(room != null) {
               SpamGuard secondLimit1 = this;
               ChatMessageHandler.sendRobotWarning(this.context, room.getRoomKey());
            }
         } else if(nextValue > identityMatch) {
            if(room != null) {
               String userName = this.context.getContext().getName();
               String pageIndex = this.context.getPageIndex();
               RangeEntry entry = new RangeEntry(userName, pageIndex, this.context.getSessionId());
               BanReason existing;
               // A mute is applied only when no mute already matches this name, page index and
               // session. Otherwise the player's turn count takes the existing mute's type.
               if((existing = room.findMute(entry)) == null) {
                  // The new mute lasts the server security timeout from timestampMillis and is
                  // keyed by name, session id and page index; the notice carries the user's
                  // nickname under both "unk" and "op".
                  BanReason mute = new BanReason();
                  SpamGuard secondLimit2 = this;
                  mute.setDuration(this.context.getServer().getSecurity().getTimeout());
                  mute.setTime(timestampMillis);
                  mute.setUserName(this.context.getContext().getName());
                  mute.setSessionId(this.context.getSessionId());
                  mute.setHost(this.context.getPageIndex());
                  Message2 muteMessage = new Message2("Mute");
                  muteMessage.putField("un", this.context.getContext().getName());
                  muteMessage.putField("unk", this.context.getContext().getNickname());
                  muteMessage.putField("op", this.context.getContext().getNickname());
                  muteMessage.putField("mt", String.valueOf(mute.getType()));
                  muteMessage.putField("r", String.valueOf(0));

                  try {
                     this.context.getServer().sendSystemMessage("auto mute " + mute);
                  } catch (Exception ex) {
                     ;
                  }

                  MuteHandler.applyMute(room, this.context, player, entry, mute, muteMessage);
               } else {
                  player.setTurnCount(existing.getType());
               }
            } else {
               if(this.context != null) {
                  // Without a room, a ban is issued only when the session's connection is already
                  // closed. It lasts 60000 ms and is announced and enforced only when addBan
                  // returns 0.
                  if(this.context.getConnection().isClosed()) {
                     String userName = this.context.getContext().getName();
                     String pageIndex = this.context.getPageIndex();
                     RangeEntry entry = new RangeEntry(userName, pageIndex, this.context.getSessionId());
                     BanReason ban;
                     (ban = new BanReason()).setDuration(60000L);
                     ban.setTime(timestampMillis);
                     ban.setUserName(this.context.getContext().getName());
                     ban.setSessionId(this.context.getSessionId());
                     ban.setHost(this.context.getPageIndex());
                     ban.setNickname(this.context.getContext().getName());
                     ban.setUserIp(this.context.getPageIndex());
                     if(this.context.getServer().getSessionManager().addBan(entry, ban) == 0) {
                        try {
                           this.context.getServer().sendSystemMessage("auto ban " + ban);
                        } catch (Exception ex) {
                           ;
                        }

                        ChatGroup server = this.context.getServer();
                        BanHandler.banMatchingClients(server, this.context.getContext().getName(), entry, ban);
                     }
                  }
               }
            }

            result = true;
         }
      } catch (Exception ex) {
         result = false;
      }

      return result;
   }

   /**
    * Returns false to block the message and true to let it through. It also returns true when
    * security is off, the user is hidden, the room's canSpeak accepts the user, or anything
    * throws.
    */
   public final boolean allow(HostedPlayerProxy player, int historyCount, boolean allowDupes, String message, String userName, String nick, long timestampMillis) {
      boolean result = true;

      try {
         SpamGuard secondLimit = this;
         if(this.context.getServer().getSecurity().isEnabled()) {
            ChatRoom room = null;
            if(player != null) {
               room = player.getRoom();
            }

            SpamGuard nanos = this;
            // Checks stop at the first rejection, so later counters are neither advanced nor reset
            // for that message.
            if(!this.context.getContext().isHidden() && (room == null || !room.canSpeak(this.context.getContext()))) {
               if(this.checkAdmin(room, player, userName, nick, timestampMillis)) {
                  return false;
               }

               if(this.checkLength(room, player, message, timestampMillis)) {
                  return false;
               }

               if(this.checkRepeat(room, player, historyCount, allowDupes, message, timestampMillis)) {
                  return false;
               }

               if(this.checkRate(room, player, timestampMillis)) {
                  return false;
               }

               // Only an accepted message becomes the new repeat reference and rate baseline;
               // rejected ones leave both unchanged.
               if(!allowDupes) {
                  this.lastMessage = message;
               }

               this.setLastActivity(timestampMillis);
            }
         }
      } catch (Exception ex) {
         result = true;
      }

      return result;
   }

   /**
    * Clears the length, repeat and rate state and the stored message; the admin counter is left as
    * it is.
    */
   public final void reset() {
      SpamGuard self = this;
      this.lengthLimiter.reset(0);
      self = this;
      this.repeatLimiter.reset(0);
      self = this;
      this.rateLimiter.reset(0);
      this.setLastActivity(0L);
      String empty = "";
      self = this;
      this.lastMessage = empty;
   }
}
