/*
 * Picks the SocialAccount kind for a login: code 1 gives a MessageException, while code 0 and
 * every other code give a plain SocialAccount.
 */
package unnamed;

/**
 * LoginAction的工厂
 */

public final class LoginActionFactory {

	/**
	 * 根據code，产生LoginAction
	 * @param code
	 * 	<br>0，连接
	 *  <br>1，附加
	 */
	public static SocialAccount create(
			int code, 
			String sessionOrigin
	) {
		switch(code) {
			case 0:
				return new SocialAccount(sessionOrigin);
			case 1:
				return new MessageException(sessionOrigin);
		}
		return new SocialAccount(sessionOrigin);
	}
	
}
