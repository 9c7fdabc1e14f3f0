/*
 * Turns one stored member record into a UserProfile2 for a group. The record has six or more
 * semicolon-separated fields: avatar url, nickname, ip, two longs and a flag string. Fields past
 * the sixth are ignored, and fewer than six throw. readCache reads the server name from the
 * group's storage, resolveServer returns its argument unchanged and startHeartbeat does nothing.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class MemberRecordDecoder extends ServerAuthenticator {
    
    /**
     * Defines the parent group.
     */
    private ChatGroup owner;
    
    /**
     * Creates a new decoder for the specified group.
     *
     * @param owner Group associated with the decoder.
     */
    public MemberRecordDecoder(ChatGroup owner) {
        this.owner = owner;
    }
    
    @Override
    protected final String readCache() {
        return owner.getStorage().getServerName();
    }
    
    /**
     * Decodes a semicolon separated record into a user profile.
     *
     * @param val Record text; the sixth field holds the flag characters.
     * @return return a new UserProfile2 object.
     */
    @Override
    protected final UserProfile2 buildServerConfig(String val) {
        String[] fields = val.split(";");
        String avatarUrl = fields[0];
        String nickname = fields[1];
        String ip = fields[2];
        // Fields 3 and 4 must parse as longs, else NumberFormatException is thrown.
        long times = Long.parseLong(fields[3]);
        long intervals = Long.parseLong(fields[4]);
        String flags = fields[5];
        
        UserProfile2 profile = new UserProfile2();

        // The edition supplies the version code and region. Its ip and nickname are set too but
        // are replaced just below by the record's own values.
        profile.setVersionCode(ServerBootstrap2.getEditionChecker().getEdition().getVersionCode());
        profile.setRegion(ServerBootstrap2.getEditionChecker().getEdition().getRegion());
        profile.setIp(ServerBootstrap2.getEditionChecker().getEdition().getIp());
        profile.setNickname(ServerBootstrap2.getEditionChecker().getEdition().getNickname());

        profile.setToken(flags);
        profile.setAvatarUrl(avatarUrl);
        profile.setNickname(nickname);
        profile.setIp(ip);
        profile.setLastActivity(times);
        profile.setIntervalMillis(intervals);
        int offset = 4;
        // The first eight flag characters are two four-digit numbers, e.g. "00120005" gives
        // session id 12 and sort index 5; a non-digit there throws.
        profile.setSessionId(Integer.parseInt(flags.substring(0, 4)));
        offset += 4;
        profile.setSortIndex(Integer.parseInt(flags.substring(4, 8)));
        offset += 1;
        // From index 8 each single character is one boolean, true only for "1". A flag string
        // shorter than 22 characters throws StringIndexOutOfBoundsException.
        profile.setAdmin(flags.substring(8, 9).equalsIgnoreCase("1"));
        offset += 1;
        profile.setVisible(flags.substring(9, 10).equalsIgnoreCase("1"));
        profile.setVisible(true);
        offset += 1;
        profile.setMuted(flags.substring(10, 11).equalsIgnoreCase("1"));
        offset += 1;
        profile.setBanned(flags.substring(11, 12).equalsIgnoreCase("1"));
        offset += 1;
        profile.setSpeaking(flags.substring(12, 13).equalsIgnoreCase("1"));
        offset++;
        profile.setHidden(flags.substring(13, 14).equalsIgnoreCase("1"));
        offset++;
        profile.setLocked(flags.substring(14, 15).equalsIgnoreCase("1"));
        offset++;
        profile.setIgnored(flags.substring(15, 16).equalsIgnoreCase("1"));
        offset += 1;
        profile.setWatching(flags.substring(16, 17).equalsIgnoreCase("1"));
        offset += 1;
        profile.setFollowing(flags.substring(17, 18).equalsIgnoreCase("1"));
        offset++;
        profile.setShared(flags.substring(18, 19).equalsIgnoreCase("1"));
        offset++;
        profile.setSound(flags.substring(19, 20).equalsIgnoreCase("1"));
        offset++;
        profile.setLogged(flags.substring(20, 21).equalsIgnoreCase("1"));
        offset++;
        profile.setAway(flags.substring(21, 22).equalsIgnoreCase("1"));
        // offset is now 22 (4 + 4 + 14 single steps), the first optional position.
        int len = flags.length();
        // Characters past index 21 are optional and read only while they exist, so shorter strings
        // leave those flags at the profile's defaults.
        if (22 < len) {
            offset += 1;
            profile.setReconnecting(flags.substring(22, 23).equalsIgnoreCase("1"));
        }
        // For example, a 25-character string sets reconnecting, authenticated and subscribed from
        // indexes 22 to 24 and leaves the rest untouched.
        if (offset < len) {
            // substring(offset++, offset) takes one character: the left argument is the old offset
            // and the right is the incremented one, e.g. (23, 24).
            profile.setAuthenticated(flags.substring(offset++, offset).equalsIgnoreCase("1"));
        }
        if (offset < len) {
            profile.setSubscribed(flags.substring(offset++, offset).equalsIgnoreCase("1"));
        }
        if (offset < len) {
            profile.setFlagged(flags.substring(offset++, offset).equalsIgnoreCase("1"));
        }
        if (offset < len) {
            profile.setPinned(flags.substring(offset++, offset).equalsIgnoreCase("1"));
        }
        if (offset < len) {
            profile.setStarred(flags.substring(offset++, offset).equalsIgnoreCase("1"));
        }
        if (offset < len) {
            profile.setDeleted(flags.substring(offset++, offset).equalsIgnoreCase("1"));
        }
        if (offset < len) {
            profile.setListed(flags.substring(offset++, offset).equalsIgnoreCase("1"));
        }
        // Every decoded profile is returned disabled, whatever the flags say.
        profile.setEnabled(false);
        return profile;
    }
    
    @Override
    protected final void startHeartbeat() {
        
    }
    
    /**
     * Returns the specified profile unchanged.
     *
     * @param profile User profile object.
     * @return return the same profile object.
     */
    @Override
    protected final UserProfile2 resolveServer(UserProfile2 profile) {
        return profile;
    }
    
}
