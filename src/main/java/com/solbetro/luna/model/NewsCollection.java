/*
 * Keeps the app's single shared list of news articles. prepare seeds it with one placeholder whose
 * id is -1. initData appends the stories parsed from feed JSON and drops that placeholder once
 * real items arrive. getNewsLastX sorts and trims the list in place.
 */
package com.solbetro.luna.model;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.solbetro.luna.R;
import com.solbetro.luna.utility.AppData;

import java.util.ArrayList;
import java.util.Collections;

public class NewsCollection {

    private static NewsCollection newsCollection = null;
    private ArrayList<News> news = new ArrayList<News>();

    private NewsCollection() {
    }

    public static synchronized NewsCollection getInstance(){
        if (newsCollection == null) {
            newsCollection = new NewsCollection();
        }

        return newsCollection;
    }

    public ArrayList<News> getNews() {
        return news;
    }

    public void prepare(Activity a)
    {
            getNews().clear();
            News n = new News(-1, a.getString(R.string.ptr_no_results), "", "", "", "", "", "", "", "");
            getNews().add(n);
    }

    public ArrayList<News> getNewsLastX() {

        if (!news.isEmpty()) {
            Collections.sort(news, News.SORT_BY_DATE_DESC);
        }

        // Trims from the end after the newest-first sort, so the oldest go. With a limit of 10 and
        // 13 items, the last 3 are removed.
        while (news.size() > AppData.NUMBER_OF_NEWS) {
            news.remove(news.size()-1);
        }

        return news;
    }

    public void setNews(ArrayList<News> news) {
        this.news = news;
    }

	public boolean isNewsEmpty() {
		boolean result = false;

		// True only while the list holds exactly the single id -1 placeholder.
		if (this.news.size() == 1 && this.news.get(0).getId() == -1) {
            result = true;
        }

		return result;
	}

    public final void initData(String json) {
        Gson gson = new Gson();
        try {
           // Read the JSONModel
            JSONNewsModel obj = gson.fromJson(json, JSONNewsModel.class);
            ArrayList<News> tempNews = obj.getStories();

            // This is checked per item but is true only before the first add. The placeholder is
            // therefore removed once, and later calls append, keeping any duplicates.
            for (News item : tempNews) {
                if (isNewsEmpty()) {
                    news.clear();
                }
                news.add(item);
            }
        } catch (Exception e) {
            // Malformed JSON, or input that Gson reads as null, is only logged and leaves the list
            // unchanged.
            Log.e("luna", "error: " + e.getMessage());
        }

        Log.d("luna", "size: " + news.size());
    }

    public News getByArticleId (long articleId) {
        News result = null;

        for (News news : getNews()) {
            if (news.getId() == articleId) {
                result = news;
                break;
            }
        }

        return result;
    }

    public boolean weHaveData() {
        boolean result = true;

        // The placeholder counts as data here; the result is false only for a null or empty list.
        if (NewsCollection.getInstance() == null) {
            result = false;
        } else if (NewsCollection.getInstance().getNews() == null) {
            result = false;
        } else if (NewsCollection.getInstance().getNews().isEmpty()) {
            result = false;
        }

        return result;
    }
}
