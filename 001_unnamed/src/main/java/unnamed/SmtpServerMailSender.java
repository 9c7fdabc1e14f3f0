/*
 * Sends this sender's messages through the shared mail sender held by ServerBootstrap2.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class SmtpServerMailSender extends AbstractMailSender
{
  @Override
  public final void send() throws javax.mail.MessagingException
  {
    ServerBootstrap2.mailSender.send(this.messages);
  }
}
