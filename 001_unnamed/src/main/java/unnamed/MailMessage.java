package unnamed;

import java.util.Date;

/**
 * One mail to send: addresses, subject, body with its charset and content type, and the sent
 * date. The senders send the body only; the
 * attachment is kept as given.
 */
public final class MailMessage
{
	private final String	to;
	private final String	subject;
	private final String	body;
	private final String	from;
	private final String	charset;
	private final String	contentType;
	private final Date		sentDate;
	private final Object	attachment;

	public MailMessage(String to, String subject, String body, String from, String charset, String contentType,
			Date sentDate, Object attachment)
	{
		this.to = to;
		this.subject = subject;
		this.body = body;
		this.from = from;
		this.charset = charset;
		this.contentType = contentType;
		this.sentDate = sentDate;
		this.attachment = attachment;
	}

	public final String getTo()
	{
		return to;
	}

	public final String getSubject()
	{
		return subject;
	}

	public final String getBody()
	{
		return body;
	}

	public final String getFrom()
	{
		return from;
	}

	public final String getCharset()
	{
		return charset;
	}

	public final String getContentType()
	{
		return contentType;
	}

	public final Date getSentDate()
	{
		return sentDate;
	}
}
