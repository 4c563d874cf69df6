/*
 * Holds one information entry: its id, title, subtitle, number of HTML subsections and a bookmark
 * flag. The strings start empty, the count at 0 and the flag false, so the getters return those
 * defaults until a setter is called.
 */
package com.soltano.health;

public class Information_ListItem {

    private String title = "", id = "", subtitle = "";
    /**
     * The number of pages in the viewer; the activity loads pages "<id>-0.html" up to
     * "<id>-(subsections-1).html".
     */
    private int subsections = 0;
    private boolean isBookmark = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSubsections() {
        return subsections;
    }

    public void setSubsections(int s) {
        subsections = s;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String s) {
        subtitle = s;
    }

    public boolean getBookmark() {
        return isBookmark;
    }

    public void setBookmark(boolean t) {
        isBookmark = t;
    }
}
