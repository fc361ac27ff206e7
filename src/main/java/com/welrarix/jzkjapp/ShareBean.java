/*
 * Carries the share fields from the page. Title, content and link have getters, which ShareSender
 * reads, while image and uid can only be set.
 */
package com.welrarix.jzkjapp;

/**
 * 分享内容
 */
public class ShareBean {

    private String title;
    private String link;
    private String content;
    private String image;
    private String uid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
