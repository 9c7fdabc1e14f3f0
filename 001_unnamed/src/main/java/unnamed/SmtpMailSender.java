package unnamed;

import com.sun.mail.smtp.SMTPMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public final class SmtpMailSender {
    private String host = "localhost";
    private int port = 25;
    String username = "";
    String password = "";
    private boolean useSsl = false;
    private boolean enabled = false;

    public SmtpMailSender(String host, int port, String username, String password, boolean useSsl, boolean enabled) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.useSsl = useSsl;
        this.enabled = enabled;
    }

    public final void send(ArrayList messages) throws MessagingException {
        Properties p = new Properties();
        p.put("mail.smtp.host", this.host);
        if (!(this.username.equals("")) ||
                (!(this.password.equals("")))) {
            p.put("mail.smtp.auth", "true");
        }
        p.put("mail.smtp.port", String.valueOf(this.port));
        if (this.useSsl) {
            p.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            p.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            p.setProperty("mail.smtp.socketFactory.fallback", "false");
            p.setProperty("mail.smtp.socketFactory.port", String.valueOf(this.port));
        }

        Session session = Session.getInstance(p, new PasswordAuthenticator(this));

        session.setDebug(false);

        Transport transport = session.getTransport("smtp");
        transport.connect(this.host, this.port, this.username, this.password);
        try {

        Iterator i = messages.iterator();
        while (i.hasNext()) {
            MailMessage m = (MailMessage) i.next();
            InternetAddress addressFrom = new InternetAddress(m.getFrom());
            SMTPMessage msg = new SMTPMessage(session);
            msg.setFrom(addressFrom);

            InternetAddress addressTo = new InternetAddress(m.getTo());
            msg.setRecipient(RecipientType.TO, addressTo);

            msg.setSubject(m.getSubject(), m.getCharset());

            Multipart mp = new MimeMultipart();
            MimeBodyPart part = new MimeBodyPart();

            part.setContent(m.getBody(), m.getContentType());
            mp.addBodyPart(part);
            msg.setContent(mp);

            msg.setSentDate(m.getSentDate());
            msg.saveChanges();

            transport.sendMessage(msg, msg.getAllRecipients());
        }
        } finally {
            transport.close();
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
