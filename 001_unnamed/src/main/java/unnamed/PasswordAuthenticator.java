/*
 * Supplies SMTP login details to JavaMail from an SmtpMailSender. The username and password are
 * read on each call, so later changes on the sender are picked up.
 */
package unnamed;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

final class PasswordAuthenticator extends Authenticator
{
  private SmtpMailSender credentials;

  PasswordAuthenticator(SmtpMailSender credentials)
  {
    this.credentials = credentials;
  }

  public final PasswordAuthentication getPasswordAuthentication() {
    String userName = this.credentials.username;
    String password = this.credentials.password;
    return new PasswordAuthentication(userName, password);
  }
}
