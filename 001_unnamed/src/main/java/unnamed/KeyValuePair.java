package unnamed;

public final class KeyValuePair {
	
  private String key;
  private String value;
  
  public final String getKey() {
    return this.key;
  }
  
  public final void setKey(String key) {
    this.key = key;
  }
  
  public final String getValue() {
    return this.value;
  }
  
  public final void setValue(String value) {
    this.value = value;
  }

  // The names Message2's callers use for an attribute: its name is the first, its value the
  // second, also read as its type or text.
  public final String getFirst() {
    return this.key;
  }

  public final void setFirst(String key) {
    this.key = key;
  }

  public final String getSecond() {
    return this.value;
  }

  public final void setSecond(String value) {
    this.value = value;
  }

  public final String getType() {
    return this.value;
  }

  public final void setType(String value) {
    this.value = value;
  }

  public final String getText() {
    return this.value;
  }
}
