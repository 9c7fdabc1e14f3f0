/*
 * Holds the name, URL, type, path and index of a resource. The text fields start empty and the
 * index starts at zero, and availability is taken from the enable state in ToggleState.
 */
package unnamed;

public final class ResourceEntry extends ToggleState {

	private String name="";

	private String url="";

	private String type="";

	private String path="";

	private int index=0;

	public final String getName(){
		return this.name;
	}
	public final void setName(final String value){
		this.name=value;
	}

	public final String getUrl(){
		return this.url;
	}
	public final void setUrl(final String value){
		this.url=value;
	}

	public final String getType(){
		return this.type;
	}
	public final void setType(final String value){
		this.type=value;
	}

	public final String getPath(){
		return this.path;
	}
	public final void setPath(final String value){
		this.path=value;
	}

	public final int getIndex(){
		return this.index;
	}
	public final void setIndex(final int value){
		this.index=value;
	}

	public final boolean isAvailable(){
		return isEnabled();
	}

}
