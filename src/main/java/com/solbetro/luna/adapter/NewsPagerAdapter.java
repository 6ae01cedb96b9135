/*
 * Pages through the full news list, one article per page. Each page is a freshly inflated detail
 * view showing the title, the date, the HTML body and a larger scaled image, and it is removed
 * from the ViewPager when the pager discards it. Each page hides its left or right arrow at the
 * ends of the list. It also wires its home, face and off buttons to a new HeaderMenuListener.
 */
package com.solbetro.luna.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.luna.HeaderMenuListener;
import com.solbetro.luna.MainApp;
import com.solbetro.luna.R;
import com.solbetro.luna.model.News;
import com.solbetro.luna.utility.ImageManager;

import java.util.ArrayList;

public class NewsPagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<News> allNews;
    private ImageManager imageManager;
    /**
     * These hold the buttons of the most recently instantiated page, because each instantiateItem
     * call overwrites them.
     */
    private ImageButton btnHome;
    private ImageButton btnFace;
    private ImageButton btnOff;

    public NewsPagerAdapter(Activity a, ArrayList<News> data) {
        activity = a;
        allNews = data;
        imageManager = new ImageManager(a);
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so changes to the list reach the pager only after
        // notifyDataSetChanged.
        return allNews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Pages are returned as the inflated root of news_details.
        return view == obj;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No view recycling here: every call inflates a new page, which stays detached until it is
        // added to the pager below.
        View rowView = inflater.inflate(R.layout.news_details, null);

        TextView tvNewsTitle = (TextView) ViewHolder.getViewHandle(rowView, R.id.tvNewsTitle);
        TextView tvNewsDate = (TextView) ViewHolder.getViewHandle(rowView, R.id.tvNewsDate);
        ImageView ivSlika = (ImageView) ViewHolder.getViewHandle(rowView, R.id.ivSlika);
        TextView tvNewsText = (TextView) ViewHolder.getViewHandle(rowView, R.id.tvNewsText);
        News newsArticle = allNews.get(position);

        if (newsArticle != null)
        {
            ImageManager.ImageReference ir = new ImageManager.ImageReference(newsArticle.getThumb(), ivSlika);

            ir.setDoScale(true);
            ir.setScaleInPercent(true);
            ir.scaleToWidth = 95;

            ivSlika.setTag(ir.getImageURI());
            imageManager.getWebImage(ir);

            tvNewsDate.setText(MainApp.getInstance().sdfDisplay.format(newsArticle.getDate()));
            tvNewsTitle.setText(newsArticle.getTitle());
            // The body is decoded by News, rendered from HTML into styled text, and given an extra
            // trailing newline.
            tvNewsText.setText(TextUtils.concat(Html.fromHtml(newsArticle.getBody()), "\n"));
        }

        ((ViewPager) collection).addView(rowView, 0);

        // Arrows are only ever hidden, and only on a freshly inflated page. With five articles,
        // page 0 hides the left arrow and page 4 hides the right one; a single article hides both.
        if (position == 0) {
            ImageView ivLeft = (ImageView) ViewHolder.getViewHandle(rowView, R.id.ivLeft);
            ivLeft.setVisibility(View.GONE);
        }

        if (position == (getCount()-1)) {
            ImageView ivRight = (ImageView) ViewHolder.getViewHandle(rowView, R.id.ivRight);
            ivRight.setVisibility(View.GONE);
        }

        HeaderMenuListener headerMenu = new HeaderMenuListener(activity);

        btnHome = (ImageButton) rowView.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(headerMenu);

        btnFace = (ImageButton) rowView.findViewById(R.id.btnFace);
        btnFace.setOnClickListener(headerMenu);

        btnOff = (ImageButton) rowView.findViewById(R.id.btnOff);
        btnOff.setOnClickListener(headerMenu);

        return rowView;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
}
