/*
 * Handles a client request that changes audio/video status. It resolves the logged-in session,
 * reads the status fields into a RequestTracker, picks the sender's handler by avid and checks it
 * with canChangeStatus. A non-empty "du" list sends a copy of the request, stamped with the
 * sender's identity, to each named member or channel. Otherwise the handler's room media config is
 * updated, metrics are stored and the response goes to the room or back to the sender. When
 * delivery succeeds, a summary line is sent as a system message to the server.
 */
package unnamed;

public final class AvStatusCommand extends AbstractRequestHandler {
    /**
     * The tracker's three status slots are later used as indexes into this array when logging, so
     * every status field is range-checked against its length of 4.
     */
    private static String[] avStatusNames = new String[]{"AV_STATUS_STOP", "AV_STATUS_START", "AV_STATUS_PLAY", "AV_STATUS_PAUSE"};

    @Override
    public final void handle(Connection2 connection, Object msg) {
        Message2 qReq = (Message2)msg;
        ChatSession session;
        // No reply is sent when the connection has no resolved session or the session is not
        // logged in.
        if ((session = this.resolveUser(connection, msg)) == null) {
            return;
        }

        if (!session.isLoggedIn()) {
            return;
        }

        ChatGroup server = session.getServer();
        RequestTracker tracker = new RequestTracker();
        String cs = "";
        // values 0 and 1 are swapped by the client
        if (qReq.getField("a") != null) {
            // A non-numeric value makes parseInt throw out of handle.
            int avStatus = Integer.parseInt(qReq.getField("a").getType());
            // An out-of-range value drops the whole request, even if the other fields were valid.
            if (avStatus < 0 || avStatus >= avStatusNames.length) {
                return;
            }

            if (avStatus < 2) {
                // Worked example: 0 becomes |0-1| = 1 and 1 becomes |1-1| = 0, while 2 and 3 pass
                // unchanged.
                avStatus = Math.abs(avStatus - 1);
            }

            // The combined status goes in the error-count slot, and the log labels it "audio
            // video".
            tracker.setErrorCount(avStatus);
        }

        if (qReq.getField("ad") != null) {
            int audioStatus = Integer.parseInt(qReq.getField("ad").getType());
            if (audioStatus < 0 || audioStatus >= avStatusNames.length) {
                return;
            }

            if (audioStatus < 2) {
                audioStatus = Math.abs(audioStatus - 1);
            }

            // The audio status goes in the pending-count slot.
            tracker.setPendingCount(audioStatus);
        }

        if (qReq.getField("vd") != null) {
            int videoStatus = Integer.parseInt(qReq.getField("vd").getType());
            if (videoStatus < 0 || videoStatus >= avStatusNames.length) {
                return;
            }

            if (videoStatus < 2) {
                videoStatus = Math.abs(videoStatus - 1);
            }

            // The video status goes in the success-count slot.
            tracker.setSuccessCount(videoStatus);
        }

        if (qReq.getField("efcs") != null) {
            tracker.setLastAction(qReq.getField("efcs").getType());
        }

        // Without an "avid" field, the session's extra value becomes the mode that selects the
        // handler below.
        if (qReq.getField("avid") == null) {
            tracker.setMode(session.getExtra());
        } else {
            tracker.setMode(qReq.getField("avid").getType());
        }

        if (qReq.getField("du") != null) {
            cs = qReq.getField("du").getType();
        }

        // The field's value decides the mode, not its presence. A non-empty "du" gives 3 (direct
        // delivery), while a missing or empty "du" gives 2 (room mode).
        if (cs.length() > 0) {
            tracker.setMaxRetries(3);
        } else {
            tracker.setMaxRetries(2);
        }

        if (qReq.getField("qlty") != null) {
            tracker.setActiveCount(Integer.parseInt(qReq.getField("qlty").getType()));
        }

        HostedPlayerProxy handler = session.getHandler(tracker.getMode());
        // canChangeStatus rejects a null handler, so past this check the handler is non-null.
        if (!canChangeStatus(server, handler)) {
            return;
        }

        // 0 means the status change was delivered
        int result = 1;
        Message2 response;
        // Direct mode splits "du" on commas and tries each entry first as a member, then as a
        // channel. For example, "bob,lobby" broadcasts to member bob, then sends to channel lobby
        // if lobby is not a member. result becomes 0 once any entry is delivered.
        if (tracker.getMaxRetries() == 3) {
            response = isNewMessage(qReq, handler);
            String[] members = qReq.getField("du").getType().split(",");
            int memberCount = members.length;

            for (int index = 0; index < memberCount; ++index) {
                String key = members[index];
                UserSession target;
                if ((target = server.findMember(key)) != null) {
                    result = 0;
                    // The same response object is reused for every target; "r" is set to 0 before
                    // each send.
                    response.putField("r", String.valueOf(0));
                    target.broadcast(response);
                } else {
                    PresenceInfo target2;
                    if ((target2 = server.findChannel(key)) != null) {
                        result = 0;
                        response.putField("r", String.valueOf(0));
                        target2.send(response);
                    }
                }
            }
        } else {
            response = isNewMessage(qReq, handler);
            response.putField("avid", tracker.getMode());
            if (handler != null) {
                // A combined status of 0 removes the handler from the room's media config and
                // counts as delivered. Otherwise a true from addSession gives result 1 and a false
                // gives 0.
                if (tracker.getErrorCount() == 0) {
                    handler.getRoom().getMediaConfig().removeSession(handler);
                    result = 0;
                } else if (handler.getRoom().getMediaConfig().addSession(handler)) {
                    result = 1;
                } else {
                    result = 0;
                }

                response.putField("r", String.valueOf(result));
                // On result 0, every tracker value is copied into the handler's metrics and the
                // response is broadcast to the room. On result 1, only the requester's chat
                // session gets it.
                if (result == 0) {
                    handler.getContext().getMetrics().setMode(tracker.getMode());
                    handler.getContext().getMetrics().setMaxRetries(tracker.getMaxRetries());
                    handler.getContext().getMetrics().setErrorCount(tracker.getErrorCount());
                    handler.getContext().getMetrics().setPendingCount(tracker.getPendingCount());
                    handler.getContext().getMetrics().setSuccessCount(tracker.getSuccessCount());
                    handler.getContext().getMetrics().setLastAction(tracker.getLastAction());
                    handler.getContext().getMetrics().setActiveCount(tracker.getActiveCount());
                    handler.getRoom().broadcastMessage(response, null, null, 1, 0.0F);
                } else {
                    handler.getChatSession().sendMessage(response);
                }
            }

            // Buddy online status is appended only when the status was delivered, the room rank is
            // 0, the driver is disabled, the dispatcher is enabled and the user is a non-guest
            // with a buddy list.
            if (result == 0 && handler.getRoom().getMediaConfig().getRoom().getRank() == 0
                    && !server.getDriver().isEnabled() && server.getDispatcher().isEnabled()
                    && !handler.getContext().isGuest() && handler.getContext().getBuddyList() != null) {
                BuddyListHelper.appendOnlineStatus(handler.getContext(), response);
            }
        }

        // Example summary: "alice set audio video[AV_STATUS_START]  audio[...]  video[...]". The
        // avid part is added only in room mode.
        if (result == 0) {
            StringBuffer sb;
            (sb = new StringBuffer()).append(session.getContext().getUserName());
            sb.append(" set audio video[").append(avStatusNames[tracker.getErrorCount()]).append("] ");
            sb.append(" audio[").append(avStatusNames[tracker.getPendingCount()]).append("] ");
            sb.append(" video[").append(avStatusNames[tracker.getSuccessCount()]).append("] ");
            if (tracker.getMaxRetries() == 2) {
                sb.append(" avid[").append(tracker.getMode()).append("] ");
            }

            server.sendSystemMessage(sb.toString());
        }

    }

    /**
     * Returns a clone of the request with "u" set to the sender's user name; "n" is set only when
     * the nickname differs from the user name.
     */
    private static Message2 isNewMessage(Message2 inputMsg, ClientSession session) {
        Message2 copy = inputMsg.clone();
        String clientKey = session.getContext().getUserName();
        String nickName = session.getContext().getNickname();
        copy.putField("u", clientKey);
        if (!clientKey.equals(nickName)) {
            copy.putField("n", nickName);
        }

        return copy;
    }

    /**
     * False for a null handler, a disabled message store, a guest in a room that disallows guests,
     * or an admin login whose admin group lacks the room-settings permission (as DeleteRoomHandler
     * and RemoveMembersHandler test it); other users have no admin group. Any exception also yields false.
     */
    private static boolean canChangeStatus(ChatGroup server, HostedPlayerProxy handler) {
        if (handler == null) {
            return false;
        } else {
            try {
                if (!server.getMessageStore().isEnabled()) {
                    return false;
                }

                if (!handler.getRoom().getMediaConfig().getRoom().isAllowed() && handler.getContext().isGuest()) {
                    return false;
                }

                CaseInsensitiveKey stats;
                if (handler.getContext().isOwner() && (stats = server.getStatsCollector().getGroup(handler.getContext().getSettings().getUserGroup())) != null && !stats.getStore().isEnableRoomSettings()) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
