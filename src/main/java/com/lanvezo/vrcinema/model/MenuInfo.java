/*
 * Plain holder for one menu entry. The name, type, url and iconURL setters pass their values
 * through VRTextUtil.getNonnullString.
 */
package com.lanvezo.vrcinema.model;

import com.lanvezo.vrcinema.util.VRTextUtil;

public class MenuInfo {
    String name;
    String type;
    String url;
    String iconURL;
    /**
     * relatedMessage is the only string stored exactly as given, since its setter does no
     * filtering.
     */
    String relatedMessage;
    /**
     * id and relatedID stay 0 until they are set. The fields are package-private, so same-package
     * code can assign them directly and bypass the setters.
     */
    int id;
    int relatedID;

    public String getRelatedMessage() {
        return relatedMessage;
    }

    public void setRelatedMessage(String relatedMessage) {
        this.relatedMessage = relatedMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = VRTextUtil.getNonnullString(name);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = VRTextUtil.getNonnullString(type);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = VRTextUtil.getNonnullString(url);
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = VRTextUtil.getNonnullString(iconURL);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRelatedID(int id) { this.relatedID = id; }

    public int getRelatedID() { return this.relatedID; }
}
