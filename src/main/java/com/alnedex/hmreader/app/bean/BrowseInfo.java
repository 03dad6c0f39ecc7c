/*
 * Plain bean for one browsed resource, holding display fields, relative page paths and source
 * codes, kept intact by @Keep. The absolute* methods turn the stored relative paths into full URLs
 * by resolving them against caller-supplied bases with UrlUtils. getBookSource fills in a missing
 * source code from storageMedium on first use and caches it in the field.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.UrlUtils;
import com.alnedex.hmreader.db.DefaultValue;

@Keep
public class BrowseInfo {
    /**
     * Besides marking a book in type, this "1" is compared against storageMedium in
     * absoluteBrowseHtml to pick which base URL to use.
     */
    public static final String BROWSE_TYPE_BOOK="1";

	private Long id;
	private String type;//资源类型 1图书
	/**
	 * 记录时间
	 */
	private long time;
	/**
	 * 分类ID
	 */
	private String browseId="";
	/**
	 * 标题
	 */
	private String title="";
	/**
	 * 封面图片
	 */
	private String cover="";
	/**
	 * 描述
	 */
	private String description="";
	/**
	 * 作者
	 */
	private String author="";

    private String authorId="";

    private String anchor = "";

	/**
	 * 文本高清页面
	 */
	private String browseHtml="";
    /**
     * 听戏页面
     */
    private String audioHtml="";
    /**
     * 电子书源页面
     */
    private String ttsHtml="";

    /**
     * 资源类型0听书 1精品书城
     */
    @DefaultValue("-1")
    public int resourceType = -1;

    /**
     * 书源 0听书 1精品书城
     */
    @DefaultValue("-1")
    public int bookSource = -1;

    /*
    *听戏类型 0标准听戏 1响当当
    */
    @DefaultValue("0")
    public int audioSource = 0;

    /**
     * 听戏书源站点
     */
    @DefaultValue("")
    public String audioSourceSite;

    /**
     * 更新源站占（第三方源）
     */
    @DefaultValue("")
    public String sourceSite;

    private String audioDuration;

    private String audioSize;

    /**
     *0立即收听资源1先下载在收听
     */
    private String storageMedium = "0";

    /**
     * Leaves the field initializers in place: empty strings for most text, storageMedium "0",
     * bookSource and resourceType -1, audioSource 0. id, type, time's 0, audioDuration, audioSize,
     * audioSourceSite and sourceSite keep their Java defaults (null, or 0 for time), since
     * annotations do not assign values.
     */
    public BrowseInfo() {
	}

    /**
     * Parameter order differs from field order (storageMedium comes before resourceType, and
     * audioSourceSite before audioSource), so positional callers must follow this signature
     * exactly.
     */
    public BrowseInfo(Long id, String type, long time, String browseId, String title, String cover, String description, String author, String authorId, String anchor, String browseHtml, String audioHtml, String ttsHtml, String audioDuration, String audioSize, String storageMedium, int resourceType, int bookSource, String audioSourceSite, int audioSource, String sourceSite) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.browseId = browseId;
        this.title = title;
        this.cover = cover;
        this.description = description;
        this.author = author;
        this.authorId = authorId;
        this.anchor = anchor;
        this.browseHtml = browseHtml;
        this.audioHtml = audioHtml;
        this.ttsHtml = ttsHtml;
        this.audioDuration = audioDuration;
        this.audioSize = audioSize;
        this.storageMedium = storageMedium;
        this.resourceType = resourceType;
        this.bookSource = bookSource;
        this.audioSourceSite = audioSourceSite;
        this.audioSource = audioSource;
        this.sourceSite = sourceSite;
    }

    public String getStorageMedium() {
        return storageMedium;
    }

    public void setStorageMedium(String storageMedium) {
        this.storageMedium = storageMedium;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(String audioDuration) {

        this.audioDuration = audioDuration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Resolves the stored ttsHtml path against url; the result is whatever UrlUtils.resolveUrl
     * returns for that pair.
     */
    public String absoluteBrowseTtsHtml(String url) {
        return UrlUtils.resolveUrl(url, ttsHtml);
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getTtsHtml() {
        return ttsHtml;
    }

    public void setTtsHtml(String ttsHtml) {
        this.ttsHtml = ttsHtml;
    }

    /**
     * Same resolution as above, applied to audioHtml.
     */
    public String absoluteAudioHtml(String url) {
		return UrlUtils.resolveUrl(url, audioHtml);
	}

	public String getAudioHtml() {
		return audioHtml;
	}

	public void setAudioHtml(String audioHtml) {
		this.audioHtml = audioHtml;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getBrowseId() {
		return browseId;
	}

	public void setBrowseId(String browseId) {
		this.browseId = browseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String absoluteBrowseHtml(String url, String webUrl) {
	    // A storageMedium of "1" resolves browseHtml against url, ignoring case. Any other value,
	    // including "0" or null, resolves against webUrl instead. Comparing the constant first
	    // keeps a null storageMedium from throwing.
	    return BROWSE_TYPE_BOOK.equals(storageMedium)?UrlUtils.resolveUrlIgnoreCase(url, browseHtml):UrlUtils.resolveUrl(webUrl, browseHtml);
	}

    public String getBrowseHtml() {
		return browseHtml;
	}

	public void setBrowseHtml(String browseHtml) {
		this.browseHtml = browseHtml;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

    public int getBookSource() {
        // Only a negative bookSource, such as the default -1, is derived. For example,
        // storageMedium "2" with bookSource -1 sets bookSource to 2, and later calls return 2
        // without checking again. Any other storageMedium leaves -1. A value of 0 or more set
        // earlier is never replaced. Because the field is public, reading it directly can still
        // show -1 before this getter has run.
        if (bookSource < 0) {
            if ("0".equals(storageMedium)) {
                bookSource = 0;
            } else if ("1".equals(storageMedium)) {
                bookSource = 1;
            } else if ("2".equals(storageMedium)) {
                bookSource = 2;
            }
        }
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getAudioSourceSite() {
        return audioSourceSite;
    }

    public void setAudioSourceSite(String audioSourceSite) {
        this.audioSourceSite = audioSourceSite;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public String getSourceSite() {
        return sourceSite;
    }

    public void setSourceSite(String sourceSite) {
        this.sourceSite = sourceSite;
    }
}
