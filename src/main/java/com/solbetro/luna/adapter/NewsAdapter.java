/*
 * Builds list rows for news articles, reusing a recycled row when the list supplies one. Each row
 * shows the article's title, its formatted date and a thumbnail fetched through ImageManager.
 * ViewHolder finds each child view once per row and caches it.
 */
package com.solbetro.luna.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.luna.MainApp;
import com.solbetro.luna.R;
import com.solbetro.luna.model.News;
import com.solbetro.luna.utility.ImageManager;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<News> {
    private ArrayList<News> alNews;
    private ImageManager imageManager;
    private Activity activity;

    public NewsAdapter(Context context, int textViewResourceId, ArrayList<News> allNews, Activity a) {
        super(context, textViewResourceId, allNews);
        this.alNews = allNews;
        this.activity = a;
        this.imageManager = new ImageManager(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        boolean createNewView = true;

        // A non-null convertView is a recycled row whose child views are already cached, so only a
        // missing row is inflated.
        if (rowView != null) {
            createNewView = false;
        }

        try {
            if (createNewView) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.news_list_item, null);
            }

            TextView tvNewsTitle = (TextView) ViewHolder.getViewHandle(rowView, R.id.tvNewsTitle);
            TextView tvNewsDate = (TextView) ViewHolder.getViewHandle(rowView, R.id.tvNewsDate);
            ImageView ivThumb = (ImageView) ViewHolder.getViewHandle(rowView, R.id.ivThumb);

            News newsArticle = alNews.get(position);

            // A null article leaves the row showing whatever a recycled row last held.
            if (newsArticle != null) {

                ImageManager.ImageReference ir = new ImageManager.ImageReference(newsArticle.getThumb(), ivThumb);

                ir.setDoScale(true);
                ir.setScaleInPercent(true);
                ir.scaleToWidth = 25;

                // Tags the ImageView with this row's image URI before the fetch is handed to
                // ImageManager.
                ivThumb.setTag(ir.getImageURI());
                imageManager.getWebImage(ir);

                tvNewsDate.setText(MainApp.getInstance().sdfDisplay.format(newsArticle.getDate()));
                tvNewsTitle.setText(newsArticle.getTitle());
            }
        } catch (Exception e) {
            // Any failure is only logged. If inflation itself failed, the method returns null;
            // otherwise it returns a possibly half-filled row.
            Log.e("luna", "error: " + e.getMessage());
        }

        return rowView;
    }
}
