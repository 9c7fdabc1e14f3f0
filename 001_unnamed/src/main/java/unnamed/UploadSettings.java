/*
 * Image limits fixed at construction: a name prefix and suffix, a maximum size and dimensions, and
 * flags for aspect, strict mode, animation and watermark. It also holds a RequestFilter built from
 * the size limit and a list of image extensions.
 */
package unnamed;

import java.util.ArrayList;

public final class UploadSettings extends ToggleState {
	private boolean keepAspect;
	private boolean strictMode;
	private String prefix;
	private String suffix;
	private int maxSize;
	private boolean animated;
	private int maxWidth;
	private int maxHeight;
	private boolean watermark;
	private RequestFilter processor;
	
	public UploadSettings() {
		// Defaults to a size of 50, a width and height of 200 by 200, an empty prefix and suffix,
		// and all flags off.
		this(false, false, "", "", 50, false, 200, 200, false);
	}
	
	public UploadSettings(boolean keepAspect, boolean strictMode, String prefix,
			String suffix, int maxSize, boolean animated, int maxWidth, int maxHeight,
			boolean watermark) {
		// These defaults are overwritten by the arguments below, so the arguments always win.
		this.keepAspect = false;
		this.strictMode = false;
		this.prefix = "";
		this.suffix = "";
		this.maxSize = 50;
		this.animated = false;
		this.maxWidth = 200;
		this.maxHeight = 200;
		this.keepAspect = keepAspect;
		this.strictMode = strictMode;
		this.prefix = prefix;
		this.suffix = suffix;
		this.maxSize = maxSize;
		this.animated = animated;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.watermark = watermark;
		final ArrayList<String> arrayList;
		(arrayList = new ArrayList<String>()).add("jpg");
		arrayList.add("jpeg");
		arrayList.add("png");
		arrayList.add("gif");
		arrayList.add("bmp");
		// The filter is created once, with the constructor's maxSize and the lowercase extensions
		// jpg, jpeg, png, gif and bmp.
		this.processor = new DomainListFilter(this.maxSize, arrayList);
	}
	
	public final boolean isAnimated() {
		return this.animated;
	}
	
	public final int getMaxSize() {
		return this.maxSize;
	}
	
	public final String getSuffix() {
		return this.suffix;
	}
	
	public final String getPrefix() {
		return this.prefix;
	}
	
	public final int getMaxWidth() {
		return this.maxWidth;
	}
	
	public final int getMaxHeight() {
		return this.maxHeight;
	}
	
	public final boolean isKeepAspect() {
		return this.keepAspect;
	}
	
	public final boolean isStrictMode() {
		return this.strictMode;
	}
	
	public final boolean isWatermark() {
		return this.watermark;
	}
	
	public final RequestFilter getProcessor() {
		return this.processor;
	}
}
