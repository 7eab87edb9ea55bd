package com.cyvorio.base.service.share;

/**
 * What to share. Callers fill the fields their platform reads; {@link ShareSDKService} takes the
 * first filled one of each group (text: text, description, summary; url: url, linkUrl).
 */
public class ShareContent {
    public String title;
    public String text;
    public String description;
    public String summary;
    public String comment;
    public String url;
    public String linkUrl;
    /** The address the title links to (QQ, QZone); the url when empty. */
    public String titleUrl;
    public String imageUrl;

    /** WeChat mini program: its page path, its original id, the page for old WeChat versions, its type (0 = release). */
    public String miniProgramPath;
    public String miniProgramUserName;
    public String webPageUrl;
    /**
     * 0 when left unset, so a mini program share targets the release version unless the caller
     * sets a type.
     */
    public int miniProgramType;
}
