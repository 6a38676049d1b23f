/*
 * Mutable bean describing one share request: title, content and links, plus a dialog flag and a
 * source name and link. Fields stay null or false until set.
 */
package com.zallato.sdk;

/**
 * What to share. The system share sheet uses the title, content and url.
 */
public class ShareParams {

    private String title;
    private String content;
    private boolean dialogMode;
    private String sourceName;
    private String sourceUrl;
    private String titleUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * dialogMode, sourceName, sourceUrl and titleUrl have setters only, so nothing outside this
     * class can read them back.
     */
    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
