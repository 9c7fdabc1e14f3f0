package unnamed;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * The authenticator of the direct mail sender. The mail goes straight to the recipient's mail
 * exchanger, which takes no login, so no account is given.
 */
final class MailAuthenticator extends Authenticator
{
	private final AbstractMailSender sender;

	MailAuthenticator(AbstractMailSender sender)
	{
		this.sender = sender;
	}

	public final PasswordAuthentication getPasswordAuthentication()
	{
		return null;
	}
}
