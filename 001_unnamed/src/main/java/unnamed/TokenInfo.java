package unnamed;

public final class TokenInfo extends CounterBase {
    
    /**
     * Defines the token.
     */
    private String token = "";
    
    /**
     * Defines the creation time.
     */
    private long createdAt = 0;
    
    /**
     * Gets the token.
     *
     * @return return the token.
     */
    public final String getToken() {
        return token;
    }
    
    /**
     * Gets the creation time.
     *
     * @return return the creation time.
     */
    public final long getCreatedAt() {
        return createdAt;
    }
    
    /**
     * Sets the token.
     *
     * @param token Specified token.
     */
    public final void setToken(String token) {
        this.token = token;
    }
    
    /**
     * Sets the creation time of the token.
     *
     * @param l Millisecond.
     */
    public final void setCreatedAt(long l) {
        createdAt = l;
    }

    /**
     * Gets the name of the application the transaction is for.
     */
    public final String getAppName() {
        return token;
    }

    /**
     * Gets the id of the room the transaction is for.
     */
    public final long getRoomId() {
        return createdAt;
    }

    /**
     * Gets the credits of the transaction: positive to give, negative to take.
     */
    public final long getCredits() {
        return getByteCount();
    }
}
