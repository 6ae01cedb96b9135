/*
 * Shows the most recent news as swipeable pages. It opens at the article index passed in the
 * intent, or at the first article when no extras arrive.
 */
package com.solbetro.luna;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.solbetro.luna.adapter.NewsPagerAdapter;
import com.solbetro.luna.model.NewsCollection;
import com.solbetro.luna.utility.AppData;

public class NewsDetailsPager extends Activity {

	private ViewPager vpNews;
	private int newsArticleId = 0;
	private NewsPagerAdapter newsPagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_pager);
		
		vpNews = (ViewPager)super.findViewById(R.id.vpNews);
		
		newsPagerAdapter = new NewsPagerAdapter(this, NewsCollection.getInstance().getNewsLastX());
		vpNews.setAdapter(newsPagerAdapter);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// The index arrives as a string, as NewsList sends it, so a tap on row 3 arrives as
			// "2".
			newsArticleId = Integer.parseInt(extras.getString(AppData.MSG_NEWS_ARTICLE_ID));
		}
		
		try
		{
			vpNews.setCurrentItem(newsArticleId, true);
		}
		catch(Exception e)
		{
			
		}
	}
	
}
