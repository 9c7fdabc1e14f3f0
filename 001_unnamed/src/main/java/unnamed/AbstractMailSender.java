package unnamed;

import java.util.ArrayList;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * A batch of mails to send, run as a task: through the SMTP server of fcserver.xml
 * (SmtpServerMailSender) or straight to the receivers' mail servers (MailSender).
 */
public abstract class AbstractMailSender implements Runnable {
	private static final Logger logger = Logger.getLogger(AbstractMailSender.class);

	protected final ArrayList messages = new ArrayList();

	public final void addMessage(MailMessage message) {
		messages.add(message);
	}

	/** Sends every message of the batch. */
	public abstract void send() throws MessagingException;

	@Override
	public final void run() {
		try {
			send();
		} catch (MessagingException | RuntimeException e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "send mail error: " + e, 2));
		}
	}
}
