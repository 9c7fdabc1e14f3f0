/*
 * Converts Message2 trees between original names and mapped names, using element and attribute
 * lookup tables. A subclass fills these tables in initialize, and reverse tables are built from
 * them right after. toMapped renames an element, its fields and its mapped children, turns
 * true/false into 1/0, and collapses single-value children into fields or text. toOriginal uses
 * the reverse tables to rebuild that shape and turns 1/0 back into true/false except for names in
 * the no-boolean list. mergeInto and mergeMissing copy values and missing parts from one tree onto
 * another, changing the target in place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

abstract class NodeNameMapper {

	/**
	 * Original element name to mapped name, with String keys and values; the subclass fills it
	 * during initialize and reads it through the getKeyMap aliases.
	 */
	private ConcurrentHashMap elementMap;

	/**
	 * Original attribute name to mapped name, filled the same way as elementMap.
	 */
	private ConcurrentHashMap attributeMap;

	/**
	 * Mapped element name back to original, derived once from elementMap in the constructor;
	 * reverseAttributeMap below does the same for attributes.
	 */
	private ConcurrentHashMap reverseElementMap;

	private ConcurrentHashMap reverseAttributeMap;

	/**
	 * Original child names whose single value toMapped places as the text (type) of a new child
	 * instead of as a field on the parent.
	 */
	private ArrayList textElements;

	/**
	 * Element or field names whose "1"/"0" values toOriginal leaves as they are instead of turning
	 * them into "true"/"false".
	 */
	private ArrayList noBooleanElements;

	/**
	 * Element names whose children mergeInto replaces wholesale rather than merging child by
	 * child.
	 */
	private ArrayList replaceElements;

	public NodeNameMapper() {
		elementMap = new ConcurrentHashMap();
		attributeMap = new ConcurrentHashMap();
		reverseElementMap = new ConcurrentHashMap();
		reverseAttributeMap = new ConcurrentHashMap();
		textElements = new ArrayList();
		noBooleanElements = new ArrayList();
		replaceElements = new ArrayList();
		initialize();/*从这里就开始了, 该方法的实现代码在子类里*/
		// Must run after initialize, because the reverse maps are a one-time snapshot and entries
		// put into the forward maps later are never unmapped. As initialize is called from this
		// constructor, a subclass override runs before that subclass's own field initializers.
		buildReverseMaps();
	}

	protected void initialize() {
	}

	private void buildReverseMaps() {

		// If two original names share one mapped name, only one survives in the reverse map:
		// whichever the map's iteration order visits last.
		for (Iterator i = getElementMap().keySet().iterator(); i.hasNext();) {
			String original = (String) i.next();
			String mapped = mapElementName(original);
			getReverseElementMap().put(mapped, original);
		}

		for (Iterator i = getAttributeMap().keySet().iterator(); i.hasNext();) {
			String original = (String) i.next();
			String mapped = mapAttributeName(original);
			getReverseAttributeMap().put(mapped, original);
		}

	}

	public Message2 toOriginal(Message2 mappedElement) {

		String originalName = null;
		String mappedName = mappedElement.getName();
		originalName = unmapElementName(mappedName);
		// An unchanged name means there is no reverse entry, so the same object is returned
		// untouched, without its fields or children being examined.
		if (!mappedName.equals(originalName)) {
			String mappedFieldName = null;
			String elementText;

			//原始元素;
			Message2 originalElement = new Message2(originalName);

			//拷贝元素的文本值;
			elementText = mappedElement.getType();
			// The mapped element's text (type) is restored as a "value" field, undoing the
			// text-element case of toMapped.
			if (elementText.length() > 0) {
				originalElement.putField("value", elementText);
			}

			//还原元素内的属性;
			List<KeyValuePair> fields = mappedElement.getFieldValues();
			for (KeyValuePair pair : fields) {

				//还原的属性名;
				String originalFieldName = null;

				//映射的属性值;
				String currentFieldValue = pair.getSecond();
				String sourceFieldName = pair.getFirst();


				//还原属性名;
				mappedFieldName = unmapAttributeName(sourceFieldName);

				// A field name found in neither reverse map is copied under its own name, as toMapped
				// keeps it.
				if (!sourceFieldName.equals(mappedFieldName)) {
					originalFieldName = mappedFieldName;

					//映射元素内的属性值;
					if (!getNoBooleanElements().contains(originalName) && !getNoBooleanElements().contains(originalFieldName) &&
							(currentFieldValue.equalsIgnoreCase(String.valueOf(1)) || currentFieldValue.equalsIgnoreCase(String.valueOf(0)))) {
						// Example: with reverse attribute entry "a"→"active", field a="1" on an
						// element that unmaps to "user" gives active="true", unless "user" or
						// "active" is in the no-boolean list.
						currentFieldValue = currentFieldValue.equalsIgnoreCase(String.valueOf(1)) ? "true" : "false";
					}

					originalElement.putField(originalFieldName, currentFieldValue);
					continue;
				}
				else {
					//当前属性名没有在属性映射表里找到, 我们尝试在元素映射表里寻找;
					mappedFieldName = unmapElementName(sourceFieldName);
					if (!sourceFieldName.equals(mappedFieldName)) {
						originalFieldName = mappedFieldName;

						//映射元素内的属性值;
						if (!getNoBooleanElements().contains(originalName) &&
								!getNoBooleanElements().contains(originalFieldName) &&
								(currentFieldValue.equalsIgnoreCase(String.valueOf(1)) ||
										currentFieldValue.equalsIgnoreCase(String.valueOf(0)))) {
							currentFieldValue = currentFieldValue.equalsIgnoreCase(String.valueOf(1)) ? "true" : "false";
						}

						Message2 originalElementChild = new Message2(originalFieldName);
						originalElementChild.putField("value", currentFieldValue);
						originalElement.addChild(originalElementChild);
						continue;
					}
					originalElement.putField(sourceFieldName, currentFieldValue);
				}

			}//for;


			//还原子元素;
			List<Message2> children = mappedElement.getChildren();
			// Each child is unmapped recursively; a child without a mapping comes back as the same
			// object, and a clone of it is attached.
			for (Message2 child : children) {
				//还原该子元素;
				Message2 originalChild = toOriginal(child);

				//link child to its parent;
				originalElement.addChild(originalChild.clone());

			}


			return originalElement;
		}

		return mappedElement;//没有发现元素映射;
	}

	public Message2 toMapped(Message2 originalElement) {

		String mappedName = null;
		String originalName = originalElement.getName();
		mappedName = mapElementName(originalName);

		// As in toOriginal, an element with no forward entry is returned as it is, together with
		// its whole subtree.
		if (!originalName.equals(mappedName)) {

			//映射元素;
			Message2 mappedElement = new Message2(mappedName);

			//映射元素内的属性;
			List<KeyValuePair> fields = originalElement.getFieldValues();
			for (KeyValuePair field : fields) {

				//映射的属性名;
				String mappedFieldName = field.getFirst();

				//映射的属性值;
				String mappedFieldValue = field.getSecond();

				//映射属性名;
				String fieldName = mapAttributeName(field.getFirst());
				if (!mappedFieldName.equals(fieldName)) {
					mappedFieldName = fieldName;
					// Only renamed fields have their booleans converted, case-insensitively, so
					// "TRUE" becomes "1"; no no-boolean check is made in this direction.
					if (mappedFieldValue.equalsIgnoreCase("true") ||
							mappedFieldValue.equalsIgnoreCase("false")) {
						mappedFieldValue = mappedFieldValue.equalsIgnoreCase("true") ?
								String.valueOf(1) :
								String.valueOf(0);
					}
				}

				//保存新映射的属性名值对;
				mappedElement.putField(mappedFieldName, mappedFieldValue);
				continue;
			}

			//映射子元素;
			List<Message2> children = originalElement.getChildren();
			for (Message2 child : children) {
				String originalChildName = child.getName();
				String mappedChildName = mapElementName(originalChildName);

				//如果没有发现复杂类型内的元素映射信息, 可能还有简单类型的元素要映射, 比如只有1个文本值的元素;
				if (!originalChildName.equals(mappedChildName)) {

					int count = child.getChildren().size();
					int fieldCount = child.getFieldValues().size();

					// A child with children of its own is mapped recursively; a leaf child is
					// handled according to how many fields it has.
					if (count > 0) {
						//复杂类型映射;
						Message2 mappedChild = toMapped(child);

						//link child to its parent;
						mappedElement.addChild(mappedChild.clone());
						continue;
					}
					else {

						//简单类型映射;
						if (fieldCount > 1) {
							// This branch renames the caller's child and its fields in place, so
							// the tree passed to toMapped changes too; only the clone goes into
							// the result.
							child.setName(mappedChildName);

							for (int i = 0; i < fieldCount; i++) {
								KeyValuePair field = (KeyValuePair) child.getFieldValues().get(i);

								String mappedChildFieldName = mapAttributeName(field.getFirst());
								//只有不重复时才能映射;
								if (mappedChildFieldName.equalsIgnoreCase(field.getFirst()) ||
										child.getField(mappedChildFieldName) == null) {
									field.setFirst(mappedChildFieldName);

									String mappedChildFieldValue = field.getSecond();
									if (mappedChildFieldValue.equalsIgnoreCase("true") ||
											mappedChildFieldValue.equalsIgnoreCase("false")) {
										mappedChildFieldValue = mappedChildFieldValue.equalsIgnoreCase("true") ?
												String.valueOf(1) :
												String.valueOf(0);
										field.setSecond(mappedChildFieldValue);
									}
								}
							}

							//link child to its parent;
							mappedElement.addChild(child.clone());
							continue;
						}
						else if (fieldCount == 1) {

							// The single field's name is dropped and only its value survives.
							// Example: a child "enabled" with one field "true" and entry
							// enabled→"e" gives field e="1" on the parent, or a child "e" with
							// text "1" if "enabled" is a text element.
							KeyValuePair field = (KeyValuePair) child.getFieldValues().get(0);
							String mappedChildFieldValue = field.getSecond();
							if (mappedChildFieldValue.equalsIgnoreCase("true") ||
									mappedChildFieldValue.equalsIgnoreCase("false")) {
								mappedChildFieldValue = mappedChildFieldValue.equalsIgnoreCase("true") ?
										String.valueOf(1) :
										String.valueOf(0);
							}

							if (getTextElements().contains(originalChildName)) {
								Message2 mappedChild = new Message2(mappedChildName);
								mappedChild.setType(mappedChildFieldValue);
								//link child to its parent;
								mappedElement.addChild(mappedChild);
								continue;
							}
							else {
								mappedElement.putField(mappedChildName, mappedChildFieldValue);
								continue;
							}


						}
						else {//field.size() == 0;
							// A child with no fields and no children is only renamed, again in the
							// caller's tree.
							child.setName(mappedChildName);

							//link child to its parent;
							mappedElement.addChild(child.clone());
							continue;
						}

					}

				}
				else {
					// A child with no element entry is copied unchanged, and its subtree is not
					// mapped.
					mappedElement.addChild(child.clone());
					continue;
				}
			}

			return mappedElement;
		}

		return originalElement;//没有找到元素映射!
	}

	/**
	 * Backing map for getElementMap, getShortCodes and getElementCodes, which all return this same
	 * instance.
	 */
	public ConcurrentHashMap getKeyMap() {
		return elementMap;

	}

	// The names the config classes use for the element map.
	public ConcurrentHashMap getElementMap() {
		return getKeyMap();
	}

	public ConcurrentHashMap getShortCodes() {
		return getKeyMap();
	}

	public ConcurrentHashMap getElementCodes() {
		return getKeyMap();
	}

	public ConcurrentHashMap getAttributeMap() {
		return attributeMap;

	}

	public ConcurrentHashMap getReverseElementMap() {
		return reverseElementMap;

	}

	public ConcurrentHashMap getReverseAttributeMap() {
		return reverseAttributeMap;

	}

	/**
	 * Returns the input name when no entry exists, so callers detect a mapping by comparing the
	 * result with the input; the other three lookups below use the same fallback.
	 */
	public String mapElementName(String originalName) {
		String mapped = (String) getElementMap().get(originalName);
		if (mapped == null) {
			return originalName;

		}
		else {
			return mapped;

		}

	}

	public String getTagName(String originalName) {
		return mapElementName(originalName);
	}

	public String mapAttributeName(String originalName) {
		String mapped = (String) getAttributeMap().get(originalName);
		if (mapped == null) {
			return originalName;

		}
		else {
			return mapped;

		}

	}

	public String unmapElementName(String mappedName) {
		String original = (String) getReverseElementMap().get(mappedName);
		if (original == null) {
			return mappedName;
		}
		else {
			return original;
		}
	}

	public String unmapAttributeName(String mappedName) {
		String original = (String) getReverseAttributeMap().get(mappedName);
		if (original == null) {
			return mappedName;
		}
		else {
			return original;
		}

	}

	public ArrayList getTextElements() {
		return textElements;

	}

	public ArrayList getNoBooleanElements() {
		return noBooleanElements;

	}

	public ArrayList getReplaceElements() {
		return replaceElements;

	}

	public Message2 mergeInto(Message2 sourceNode, Message2 targetNode) {
		return ((mergeInto(sourceNode, targetNode, true)));
	}

	/**
	 * Only fields that already exist on the target take the source's value; source fields absent
	 * from the target are ignored, as are source children with no same-named target child. The
	 * target is changed and returned.
	 */
	public Message2 mergeInto(Message2 sourceNode, Message2 targetNode, boolean matchByName) {
		//合并当前节点;
		Iterator i = sourceNode.getFieldValues().iterator();
		while (i.hasNext()) {
			KeyValuePair nvp = (KeyValuePair) i.next();
			String name = nvp.getFirst();
			String value = nvp.getSecond();
			if (targetNode.getField(name) != null) {
				targetNode.getField(name).setSecond(value);
			}
		}

		// For a replace element, the target's children are dropped and the source's child list is
		// added, with no cloning done here.
		if (matchByName && getReplaceElements().contains(sourceNode.getName())) {
			targetNode.removeAllChildren();
			targetNode.addChildren(sourceNode.getChildren());
		}
		else {
			//合并子节点;
			for (Message2 child : (List<Message2>) sourceNode.getChildren()) {
				Message2 targetChild = null;
				targetChild = targetNode.findChild(child.getName());
				if (targetChild != null) {
					mergeInto(child, targetChild, matchByName);
				}
			}
		}

		return targetNode;
	}

	/**
	 * Adds source fields and children that the target lacks by name, cloning each added child, and
	 * recurses into children both trees share. Returns true if anything was added at any depth.
	 */
	private boolean addMissing(Message2 sourceNode, Message2 targetNode) {
		boolean added = false;

		try {
			//处理属性;
			List<KeyValuePair> fields = sourceNode.getFieldValues();
			for (KeyValuePair sourceField : fields) {
				KeyValuePair targetField = null;
				targetField = targetNode.getField(sourceField.getFirst());
				if (targetField == null) {
					targetNode.putField(sourceField.getFirst(), sourceField.getSecond());
					added = true;
				}
			}

			//新增缺失子元素;
			for (Message2 sourceChild : (List<Message2>) sourceNode.getChildren()) {
				Message2 targetChild = targetNode.findChild(sourceChild.getName());
				if (targetChild == null) {
					targetNode.addChild(sourceChild.clone());
					added = true;
					continue;
				}

				//递归比较子元素;
				if (addMissing(sourceChild, targetChild)) {
					if (!added) {
						added = true;
					}
				}
			}
			return added;
		} catch (Exception ex) {
			added = false;

		}
		return added;


	}

	/**
	 * Delegates to addMissing; the result tells whether targetNode gained anything.
	 */
	protected final boolean mergeMissing(Message2 sourceNode, Message2 targetNode, boolean mergeByName) {
		return (addMissing(sourceNode, targetNode));
	}

	/**
	 * Digest of the node's string form, computed by the server bootstrap's shared cache store.
	 */
	protected static String digestOf(Message2 node) {
		return (com.alsara.jchat.ServerBootstrap2.cacheStore.digest(node.toString()));
	}

	/**
	 * A null or empty value on either side counts as a change; otherwise the two values are
	 * compared ignoring case. For example, "Abc" vs "abc" is unchanged, while "" vs "" is changed.
	 */
	public boolean isChanged(String originalVal, String latestVal) {
		if (originalVal == null || latestVal == null) {
			return true;
		}

		if (originalVal.length() <= 0 || latestVal.length() <= 0) {
			return true;
		}

		if (originalVal.equalsIgnoreCase(latestVal)) {
			return false;
		}
		else {
			return true;
		}

	}

}
