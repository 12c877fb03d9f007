package com.alnenex.java.epub2pml.model;

/**
 * A manifest item of the OPF: its href (relative to the OPF folder), media type, id and
 * fallback id, plus the table-of-contents chapter linked to it.
 */
public class OPFItem {

	/**
	 * Every field except chapter is set only by the constructor.
	 */
	private String href;
	private String mediaType;
	private String id;
	private String fallback;
	private Chapter chapter;

	public OPFItem(String href, String mediaType, String id, String fallback) {
		super();
		this.href = href;
		this.mediaType = mediaType;
		this.id = id;
		this.fallback = fallback;
	}

	public String getHref() {
		return href;
	}

	/**
	 * Never null, so callers can compare it without a check.
	 */
	public String getMediaType() {
		return mediaType == null ? "" : mediaType;
	}

	/**
	 * The id and fallback are returned as passed, null included; only the media type gets a
	 * default.
	 */
	public String getId() {
		return id;
	}

	public String getFallback() {
		return fallback;
	}

	public Chapter getChapter() {
		return chapter;
	}

	public void setChapter(Chapter chapter) {
		this.chapter = chapter;
	}

}
