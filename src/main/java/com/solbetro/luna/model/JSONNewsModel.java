/*
 * Gson fills this from the feed JSON, and its stories array becomes the returned News list.
 */
package com.solbetro.luna.model;

import java.util.ArrayList;

public class JSONNewsModel {
    ArrayList<News> stories = new ArrayList<News>();
    private String section;
    private String url;

    public JSONNewsModel() {
    }

    public ArrayList<News> getStories() {
        return stories;
    }
}
