/*
 * Holds what one share shows: title, text, image, link and music URLs, the sharer's name, a type
 * and a mode. It can be filled through the no-arg constructor and setters or through
 * ShareContentBuilder. PlatformSharer reads type to choose each platform's wording and share kind,
 * and reads the URL fields to pick between web-page, music and image shares. Every string field
 * starts as "" and mode starts at 1, so any field that no setter or builder call touches keeps
 * those defaults.
 */
package com.alnedex.hmreader.app.biz.share.a;

/**
 * 
 * ClassName: ShareContent <br/>
  */
public class ShareContent {

	/**
	 * The "" defaults let getters return "" rather than null when a field is unset; PlatformSharer
	 * treats "" as absent, so an unset musicUrl gives a web-page share instead of a music share.
	 */
	private String source = "";
	/**
	 * Picks wording and share kind in PlatformSharer; the default 0 matches none of the type
	 * checks there and so falls into each platform's last, plain branch.
	 */
	private int type;
	private String title = "";
	private String text = "";
	private String imageUrl = "";
	private String url = "";
	private String musicUrl = "";
	private String site = "";
	private String sharerName = "";
	private String user = "";
	private int mode = 1;

	public ShareContent(){

	}

	/**
	 * Copies each builder field into this instance, so changing the builder afterwards leaves an
	 * already built ShareContent unchanged.
	 */
	private ShareContent(ShareContentBuilder builder) {
		this.source = builder.source;
		this.type = builder.type;
		this.title = builder.title;
		this.text = builder.text;
		this.imageUrl = builder.imageUrl;
		this.url = builder.url;
		this.musicUrl = builder.musicUrl;
		this.site = builder.site;
		this.sharerName = builder.sharerName;
		this.user = builder.user;
		this.mode = builder.mode;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getSharerName() {
		return sharerName;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public static final class ShareContentBuilder {
		private String source = "";
		private int type;
		private String title = "";
		private String text = "";
		private String imageUrl = "";
		private String url = "";
		private String musicUrl = "";
		private String site = "";
		private String sharerName = "";
		private String user = "";
		private int mode = 1;

		public ShareContentBuilder() {}

		public ShareContentBuilder setSource(String source) {
			this.source = source;
			return this;
		}
		
		public ShareContentBuilder setType(int type) {
			this.type = type;
			return this;
		}

		public ShareContentBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ShareContentBuilder setText(String text) {
			this.text = text;
			return this;
		}

		public ShareContentBuilder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareContentBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		public ShareContentBuilder setMusicUrl(String musicUrl) {
			this.musicUrl = musicUrl;
			return this;
		}

		public ShareContentBuilder setSite(String site) {
			this.site = site;
			return this;
		}

		public ShareContentBuilder setSharerName(String sharerName) {
			this.sharerName = sharerName;
			return this;
		}

		public ShareContentBuilder setMode(int mode) {
			this.mode = mode;
			return this;
		}

		/**
		 * Each call returns a new ShareContent, so one builder can produce several independent
		 * instances.
		 */
		public ShareContent build() {
			return new ShareContent(this);
		}
	}
}
