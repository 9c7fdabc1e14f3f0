package unnamed;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The XML codec of Message2: parses packets, stored rows and files into nodes and turns nodes
 * into JDOM elements for writing files. The parser is the inverse of Message2.toString().
 */
public final class ServiceContainer {

	private static final Logger logger = Logger.getLogger(ServiceContainer.class);

	private static final ServiceContainer instance = new ServiceContainer();

	private ServiceContainer() {
	}

	public static ServiceContainer getInstance() {
		return instance;
	}

	/** The parser. */
	public ServiceContainer getRegistry() {
		return this;
	}

	/** The writer. */
	public ServiceContainer getConfig() {
		return this;
	}

	/**
	 * Parses UTF-8 XML text (an optional declaration, a trailing NUL allowed); null when it is not
	 * well-formed.
	 */
	public Message2 parse(byte[] data) {
		if (data == null)
			return null;
		int length = data.length;
		while (length > 0 && (data[length - 1] == 0 || data[length - 1] == '\n' || data[length - 1] == '\r'))
			length--;
		if (length == 0)
			return null;
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			return parse(builder.build(new ByteArrayInputStream(data, 0, length)), false);
		} catch (Exception e) {
			if (SystemInfo.defaultLevel != 3)
				LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "parse xml error: " + e, 3));
			return null;
		}
	}

	/**
	 * Converts a read document. With trimWhitespace, text that is only whitespace (the indenting
	 * of hand-written files) is dropped.
	 */
	public Message2 parse(Document document, boolean trimWhitespace) {
		if (document == null || !document.hasRootElement())
			return null;
		return toMessage(document.getRootElement(), trimWhitespace);
	}

	public Message2 fromXml(Document document, boolean trimWhitespace) {
		return parse(document, trimWhitespace);
	}

	private Message2 toMessage(Element element, boolean trimWhitespace) {
		Message2 node = new Message2(element.getName());
		for (Iterator i = element.getAttributes().iterator(); i.hasNext();) {
			Attribute attribute = (Attribute) i.next();
			node.putField(attribute.getName(), attribute.getValue());
		}
		String text = element.getText();
		if (!trimWhitespace || text.trim().length() > 0)
			node.setType(text);
		for (Iterator i = element.getChildren().iterator(); i.hasNext();)
			node.addChild(toMessage((Element) i.next(), trimWhitespace));
		return node;
	}

	public Element toElement(Message2 node) {
		Element element = new Element(node.getName());
		for (KeyValuePair field : node.getFieldValues())
			element.setAttribute(field.getKey(), field.getValue() == null ? "" : field.getValue());
		if (node.getType().length() > 0)
			element.setText(node.getType());
		for (Message2 child : node.getChildren())
			element.addContent(toElement(child));
		return element;
	}
}
