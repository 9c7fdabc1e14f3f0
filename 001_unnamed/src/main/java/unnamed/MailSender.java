/*
 * Sends every queued MailMessage over JavaMail. Each one becomes an SMTP message with a single
 * MIME body part and is handed to MailQue. The task that MailQue returns is run at once on the
 * calling thread.
 */
package unnamed;

import com.sun.mail.smtp.SMTPMessage;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.masukomi.MailQue;

public final class MailSender extends AbstractMailSender {
    
    /**
     * Send out mail messages.
     *
     */
    @Override
    public final void send() throws MessagingException {
        Properties properties = new Properties();
        final MailAuthenticator authenticator = new MailAuthenticator(this);
        // getDefaultInstance returns the JVM-wide default session, so these empty properties and
        // this authenticator apply only when that session is first created.
        Session mailSession = Session.getDefaultInstance(properties, authenticator);
        mailSession.setDebug(false);
        for (MailMessage mailMsg : (ArrayList<MailMessage>) messages) {
            SMTPMessage msg = new SMTPMessage(mailSession);
            // An unparsable from or to address throws AddressException, a MessagingException,
            // which ends the loop and leaves later messages unsent.
            InternetAddress fromAddress = new InternetAddress(mailMsg.getFrom());
            msg.setFrom(fromAddress);
            InternetAddress toAddress = new InternetAddress(mailMsg.getTo());
            msg.setRecipient(Message.RecipientType.TO, toAddress);
            msg.setSubject(mailMsg.getSubject());
            // create and fill the message part
            Multipart mp = new MimeMultipart();
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setContent(mailMsg.getBody(), mailMsg.getContentType());
            mp.addBodyPart(bodyPart);

            // add the Multipart to the message
            msg.setContent(mp);
            msg.setSentDate(mailMsg.getSentDate());
            // saveChanges updates the message headers before the message is queued.
            msg.saveChanges();
			Runnable task = MailQue.queMail(msg);
			task.run();
		}
    }
}
