package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes XML documents (configuration files and bundled resources).
 */
public final class XmlUtil {

	private static final Logger logger = Logger.getLogger(XmlUtil.class);

	private XmlUtil() {
	}

	/** Reads a file; a missing or malformed file throws. */
	public static Document readXmlFile(File file) {
		try {
			return new SAXBuilder().build(file);
		} catch (Exception e) {
			throw new IllegalStateException("read xml file " + file + " error: " + e, e);
		}
	}

	/** Reads a resource; a missing (null) or malformed resource throws. */
	public static Document readXmlFromUrl(URL url) {
		try {
			return new SAXBuilder().build(url);
		} catch (Exception e) {
			throw new IllegalStateException("read xml " + url + " error: " + e, e);
		}
	}

	/** Writes the document as UTF-8, creating missing folders; false when the write fails. */
	public static boolean writeXmlFile(Document document, String fileName) {
		OutputStream out = null;
		try {
			File file = new File(fileName);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8")).output(document, out);
			return true;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "write xml file " + fileName + " error: " + e, 2));
			return false;
		} finally {
			if (out != null)
				try { out.close(); } catch (Exception e) { }
		}
	}

	/** Whether value is one of the comma-separated entries of list, ignoring case. */
	public static boolean containsValue(String list, String value) {
		for (String entry : list.split(","))
			if (entry.trim().equalsIgnoreCase(value))
				return true;
		return false;
	}

	/** Reads the group's "livehelp" element: enable (On/Off), host, port and the optional appName. */
	public static void loadLiveHelp(Message2 element, LiveHelpSettings settings) {
		settings.setEnabled(element.getField("enable").getType().equalsIgnoreCase("on"));
		settings.setHost(element.getField("host").getType());
		settings.setPort(Integer.parseInt(element.getField("port").getType()));
		if (element.getField("appName") != null)
			settings.setAppName(element.getField("appName").getType());
	}

	/** The live help operators: the text of each child of the "operator" element. */
	public static void loadOperators(Message2 element, LiveHelpSettings settings) {
		loadNames(element, settings.getOperators());
	}

	/** The live help departments: the text of each child of the "department" element. */
	public static void loadDepartments(Message2 element, LiveHelpSettings settings) {
		loadNames(element, settings.getDepartments());
	}

	private static void loadNames(Message2 element, java.util.List<String> names) {
		names.clear();
		if (element != null)
			for (Message2 child : element.getChildren())
				if (child.getType() != null && child.getType().trim().length() > 0)
					names.add(child.getType().trim());
	}

	/**
	 * Reads the "webmessenger" element as ConfigXmlBuilder.writeAccessSettings writes it: enable
	 * (On/Off), host, port and clientURL. Without the element the settings stay as they are.
	 */
	public static void loadWebMessenger(Message2 element, WebMessengerCommand settings) {
		if (element == null || element.getField("enable") == null)
			return;
		settings.setEnabled(element.getField("enable").getType().equalsIgnoreCase("on"));
		settings.setHost(element.getField("host").getType());
		settings.setPort(Integer.parseInt(element.getField("port").getType()));
		settings.setClientUrl(element.getField("clientURL").getType());
	}

	/**
	 * A room's live help as its "rlh" node: s, the source, when one is set, then one "o" child per
	 * operator and one "d" child per department, with the name as text.
	 */
	public static Message2 toXml(SessionState liveHelp) {
		Message2 node = new Message2("rlh");
		if (liveHelp.getSource() != null)
			node.putField("s", liveHelp.getSource());
		for (String name : liveHelp.getOperators()) {
			Message2 child = new Message2("o");
			child.setType(name);
			node.addChild(child);
		}
		for (String name : liveHelp.getDepartments()) {
			Message2 child = new Message2("d");
			child.setType(name);
			node.addChild(child);
		}
		return node;
	}

	/** Reads an "rlh" node as toXml writes it. */
	public static SessionState fromXml(Message2 element) {
		SessionState liveHelp = new SessionState();
		if (element.getField("s") != null)
			liveHelp.setSource(element.getField("s").getType());
		for (Message2 child : element.getChildren())
			if (child.getType() != null && child.getType().trim().length() > 0) {
				if (child.getName().equals("o"))
					liveHelp.getOperators().add(child.getType().trim());
				else if (child.getName().equals("d"))
					liveHelp.getDepartments().add(child.getType().trim());
			}
		return liveHelp;
	}

	/** The live help info request (LHIF) for the chat registered on the live help server as clientId. */
	public static Message2 buildClientConfig(String clientId) {
		Message2 request = new Message2("LHIF");
		request.putField("gn", clientId);
		return request;
	}
}
