/*
 * Mutable holder for a connection request's token and secret, which both start as empty strings
 * rather than null, plus an extras registry created once and exposed without a setter.
 */
package unnamed;

public final class ConnectRequest {
    
    private String token;
    private String secret;
    private EntityRegistry extras;
    
    public ConnectRequest() {
    	this.token = "";
        this.secret = "";
        this.extras = new EntityRegistry();
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getSecret() {
        return secret;
    }

    public final void setSecret(String secret) {
        this.secret = secret;
    }

    public final EntityRegistry getExtras() {
        return extras;
    }
    
}
