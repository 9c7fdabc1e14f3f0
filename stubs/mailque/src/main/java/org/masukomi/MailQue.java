/*
 * Stand-in for the old aspirin mail queue (org.masukomi.MailQue), which is not served: it hands
 * each message on to javax.mail, which delivers it through the SMTP host of the message's
 * session ("mail.smtp.host", localhost when unset).
 */
package org.masukomi;

import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

public final class MailQue {
	private MailQue() {
	}

	/**
	 * Returns the delivery task of one message. Running it sends the message; a failed delivery
	 * is thrown as an IllegalStateException carrying the MessagingException.
	 */
	public static Runnable queMail(final MimeMessage message) {
		return new Runnable() {
			public void run() {
				try {
					Transport.send(message);
				} catch (MessagingException e) {
					throw new IllegalStateException("mail delivery failed: " + e.getMessage(), e);
				}
			}
		};
	}
}
