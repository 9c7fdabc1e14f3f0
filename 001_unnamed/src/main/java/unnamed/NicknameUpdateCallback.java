/*
 * Finishes a profile update once an asynchronous step reports back through onResult. On success it
 * applies the new nickname to the session context and to the user's channel, and it may persist a
 * changed email. It then reports through UserProfileUpdateHandler.sendResult and applies the
 * remaining options. Finally it sends the rebuilt profile to the user and, when something visible
 * changed, to the session's handlers. If the storage update fails, the old email is restored and
 * the storage's error text goes into the failed result.
 */
package unnamed;

final class NicknameUpdateCallback extends AsyncCallback2 {

    private Message2 request;
    private String nickname;
    private UserProfileUpdateHandler owner;

    public NicknameUpdateCallback(UserProfileUpdateHandler owner, ClientSession session, String text, Message2 request, String nickname) {
        super(session, text);
        this.owner = owner;
        this.request = request;
        this.nickname = nickname;
    }

    @Override
    public final void onResult(ConnectionInfo2 result, Exception error) {
        boolean nicknameChanged = false;
        boolean pushChanged = false;
        String errorText = "";
        // A port of 2 on the result marks the asynchronous step as failed; the error argument is
        // not looked at.
        boolean failed = result.getPort() == 2;
        if (!failed) {
            if (!nickname.equals(session.getContext().getNickname())) {
                session.getContext().setNickname(nickname);
                nicknameChanged = true;
                PresenceInfo channel;
                if ((channel = session.getServer().findChannel(session.getContext().getUserName())) != null) {
                    channel.setNickname(nickname);
                }
            }
        }

        if (!failed) {
            // An email update needs a user who is not a guest, a uddbd field equal to 1 in any
            // letter case, and an e field.
            boolean pushUpdate = !session.getContext().isGuest() && request.getField("uddbd") != null && request.getField("uddbd").getType().equalsIgnoreCase("1") && request.getField("e") != null;
            if (pushUpdate) {
                String name = session.getContext().getSettings().getEmail();
                String updatedName = request.getField("e").getType();
                // Emails are compared without regard to case, so a change that only alters letter
                // case stores nothing.
                if (!name.equalsIgnoreCase(updatedName)) {
                    session.getContext().getSettings().setEmail(updatedName);

                    UserRecord ur = new UserRecord();
                    ur.setName(session.getContext().getUserName());
                    FlagTextHolder ret;
                    if ((ret = session.getServer().getStorage().updateUser(ur, session.getContext().getSettings())).isFlag()) {
                        failed = false;
                    } else {
                        // Puts the old email back so that the session matches what storage still
                        // holds.
                        session.getContext().getSettings().setEmail(name);
                        errorText = ret.getText();
                        failed = true;
                    }
                }
            }
        }
        UserProfileUpdateHandler.sendResult(owner, request, session, session.getContext().getUserName(), nickname, errorText, failed ? 1 : 0);
        if (!failed) {
            // The visits value is read before and after applyOptions, and pushChanged is true only
            // when applyOptions changed it.
            int revision = session.getContext().getSettings().getVisits();
            UserProfileUpdateHandler.applyOptions(request, session.getServer(), session.getContext().getSettings());
            pushChanged = revision != session.getContext().getSettings().getVisits();
        }

        // Built after all changes, so it carries the final nickname and settings. It is sent to
        // the user even when the update failed.
        Message2 message = UserProfileUpdateHandler.buildRequest(session.getContext().getUserName(), session.getContext().getNickname(), session.getContext().getSettings());
        if (!failed) {
            if (nicknameChanged || pushChanged) {
                // The broadcast is skipped for a session that is both hidden and ready.
                if (!(session.getContext().isHidden() && session.getContext().isReady())) {

                    ((ChatSession) session).broadcastToHandlers(false, message, null, 0);

                }
            }
            // Online status is appended to the message only after the broadcast call has already
            // been made.
            if (!session.getServer().getDriver().isEnabled() && session.getServer().getDispatcher().isEnabled() && !session.getContext().isGuest() && session.getContext().getBuddyList() != null) {
                BuddyListHelper.appendOnlineStatus(session.getContext(), message);
            }
        }
        session.sendMessage(message);
    }
}
