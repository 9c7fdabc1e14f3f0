package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * One XML element: a name, ordered attributes ("fields"), a text value and child elements.
 * toString() is the compact wire and storage form that ServiceContainer parses back.
 */
public class Message2 implements Cloneable {

	private String name;

	private String type = "";

	private CopyOnWriteArrayList<KeyValuePair> fields = new CopyOnWriteArrayList<KeyValuePair>();

	private ArrayList<Message2> children = new ArrayList<Message2>();

	public Message2(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The element's text content; "" when it has none. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	/** Returns the live attribute of that name, or null. */
	public KeyValuePair getField(String name) {
		for (KeyValuePair field : fields) {
			if (field.getKey().equals(name))
				return field;
		}
		return null;
	}

	public KeyValuePair findField(String name) {
		return getField(name);
	}

	/** Sets the attribute in place, or appends it when absent. */
	public void putField(String name, String value) {
		KeyValuePair field = getField(name);
		if (field != null) {
			field.setValue(value);
			return;
		}
		field = new KeyValuePair();
		field.setKey(name);
		field.setValue(value);
		fields.add(field);
	}

	public void removeField(String name) {
		KeyValuePair field = getField(name);
		if (field != null)
			fields.remove(field);
	}

	public List<KeyValuePair> getFieldValues() {
		return fields;
	}

	/** Returns the first child of that name, or null. */
	public Message2 findChild(String name) {
		for (Message2 child : children) {
			if (child.getName().equals(name))
				return child;
		}
		return null;
	}

	public Message2 getChild(String name) {
		return findChild(name);
	}

	public List<Message2> getChildren() {
		return children;
	}

	public void addChild(Message2 child) {
		children.add(child);
	}

	public void addChildren(List list) {
		for (Iterator i = list.iterator(); i.hasNext();)
			children.add((Message2) i.next());
	}

	public boolean removeChild(Message2 child) {
		return children.remove(child);
	}

	/** Removes the first child of that name and returns it, or null. */
	public Message2 removeChildByName(String name) {
		Message2 child = findChild(name);
		if (child != null)
			children.remove(child);
		return child;
	}

	public Message2 removeChild(String name) {
		return removeChildByName(name);
	}

	public void removeAllChildren() {
		children.clear();
	}

	/** A deep copy: fields and children are copied too. */
	@Override
	public Message2 clone() {
		Message2 copy = new Message2(name);
		copy.type = type;
		for (KeyValuePair field : fields)
			copy.putField(field.getKey(), field.getValue());
		for (Message2 child : children)
			copy.children.add(child.clone());
		return copy;
	}

	/** The packet for a plain session: the UTF-8 text ended by a NUL. */
	public IoBuffer copyUnzipIoBuffer() {
		byte[] bytes = toBytes();
		IoBuffer buffer = IoBuffer.allocate(bytes.length + 1);
		buffer.put(bytes);
		buffer.put((byte) 0);
		buffer.flip();
		return buffer;
	}

	/** The packet for a zip session: a 4-byte length, then the zlib-deflated UTF-8 text. */
	public IoBuffer copyZipIoBufferWithLength() {
		byte[] zipped = CompressionUtil.deflate(toBytes(), false);
		IoBuffer buffer = IoBuffer.allocate(zipped.length + 4);
		buffer.putInt(zipped.length);
		buffer.put(zipped);
		buffer.flip();
		return buffer;
	}

	private byte[] toBytes() {
		try {
			return toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return toString().getBytes();
		}
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		write(out);
		return out.toString();
	}

	private void write(StringBuilder out) {
		out.append('<').append(name);
		for (KeyValuePair field : fields) {
			out.append(' ').append(field.getKey()).append("=\"");
			escape(out, field.getValue(), true);
			out.append('"');
		}
		if (type.length() == 0 && children.isEmpty()) {
			out.append("/>");
			return;
		}
		out.append('>');
		escape(out, type, false);
		for (Message2 child : children)
			child.write(out);
		out.append("</").append(name).append('>');
	}

	private static void escape(StringBuilder out, String text, boolean attribute) {
		if (text == null)
			return;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '\r': out.append("&#13;"); break;
			case '"': out.append(attribute ? "&quot;" : "\""); break;
			case '\n': out.append(attribute ? "&#10;" : "\n"); break;
			case '\t': out.append(attribute ? "&#9;" : "\t"); break;
			default: out.append(c);
			}
		}
	}
}
