package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Makes the mail senders: through the SMTP server of fcserver.xml when it is enabled, otherwise
 * straight to the receivers' mail servers.
 */
public final class ModuleInitializer {

	private ModuleInitializer() {
	}

	public static AbstractMailSender createMailSender() {
		if (ServerBootstrap2.mailSender != null && ServerBootstrap2.mailSender.isEnabled()) {
			return new SmtpServerMailSender();
		}
		return new MailSender();
	}
}
