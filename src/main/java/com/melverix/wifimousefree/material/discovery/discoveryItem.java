/*
 * Holds one list entry as seven strings. The fragment fills them from the server JSON and the
 * adapter reads them when binding a row. The type string also selects the row's view type, so it
 * must parse as an integer. An ad slot sets only type "101", so its other fields stay null.
 */
package com.melverix.wifimousefree.material.discovery;

public class discoveryItem {
    private String title;
    private String iconURL;

    public String getTitle() {
        return title;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Set to "1", "2" or "3" for content rows and "101" for the ad slot.
     */
    public void setType(String type) {
        this.type = type;
    }

    private String content;

    public String getLink() {
        return link;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public String getSmalltitle() {
        return smalltitle;
    }

    public String getType() {
        return type;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public void setSmalltitle(String smalltitle) {
        this.smalltitle = smalltitle;
    }

    private String type;
    private String link;
    private String pictureURL;
    private String smalltitle;

}
