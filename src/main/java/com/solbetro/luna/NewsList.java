/*
 * Provides the news page of the main pager. On creation it fills the shared NewsCollection from
 * cached files if the collection holds no data, and it wires the header buttons to
 * HeaderMenuListener and the next-view buttons to pager navigation. Pull-to-refresh starts a
 * download. The list is rebuilt only when the fragment's handler receives
 * HANDLER_PRELOAD_COMPLETE, which onResume sends itself after the first load. Tapping an item
 * opens NewsDetailsPager at that article.
 */
package com.solbetro.luna;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.solbetro.luna.adapter.NewsAdapter;
import com.solbetro.luna.model.News;
import com.solbetro.luna.model.NewsCollection;
import com.solbetro.luna.utility.ATHttpHelper;
import com.solbetro.luna.utility.AppData;
import com.solbetro.luna.utility.FileSystem;
import com.solbetro.luna.utility.PullToRefreshListView;

import java.util.ArrayList;

public class NewsList extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Stays true until the handler's first refresh, so each onResume before then starts a download
	 * instead of only redrawing.
	 */
	private boolean firstLoad = true;
	private NewsAdapter newsAdapter; // LISTA VESTI
	private ArrayList<News> alNews;
	private PullToRefreshListView lvNews;
	private FrameLayout fl;
	private FragmentActivity fa;

	// HEADER 
	private HeaderMenuListener headerMenu;
	private ImageButton btnHome, btnFace, btnOff;
	private Button btnNextView1, btnNextView2, btnNextView3;
	/**
	 * Static and public so other classes can reach the loading indicator. The handler hides it
	 * once data is shown.
	 */
	public static ProgressBar pBar;
	
	private MainHandler handler;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		this.fa = super.getActivity();
		
		this.fl = (FrameLayout)inflater.inflate(R.layout.news_list, container, false);
		// Registers this fragment globally so other code can reach it and its handler.
		MainApp.newsList = this;
		
		//NEWS
		
		if (!NewsCollection.getInstance().weHaveData())
		{
			NewsCollection.getInstance().prepare(fa);
			// Reads one cached file per partial step, from 0 to partialSteps - 1, and feeds each
			// into the collection. This runs only when the collection reports no data.
			for (int i = 0; i < ATHttpHelper.partialSteps; i++)
			{
				String newsListJSON = FileSystem.readTextFile(null, AppData.EXTERNAL_FOLDER_DATA,
						AppData.getFileNews(i));
				NewsCollection.getInstance().initData(newsListJSON);
			}
		}
		this.lvNews = (PullToRefreshListView)this.fl.findViewById(R.id.lvNews);
		this.lvNews.setOnItemClickListener(this);
		this.lvNews.setEmptyView(this.fl.findViewById(R.id.tvEmpty));
		pBar = (ProgressBar)this.fl.findViewById(R.id.pBar);
		
		// HEADER MENU LISTENER
		
		this.headerMenu = new HeaderMenuListener(fa); // set it to listen
		
		this.btnHome = (ImageButton)this.fl.findViewById(R.id.btnHome);
		this.btnHome.setOnClickListener(this.headerMenu);
		
		this.btnFace = (ImageButton)this.fl.findViewById(R.id.btnFace);
		this.btnFace.setOnClickListener(this.headerMenu);
		
		this.btnOff = (ImageButton)this.fl.findViewById(R.id.btnOff);
		this.btnOff.setOnClickListener(this.headerMenu);
		
		// NAVIGATION BUTTONS
		
		this.btnNextView1 = (Button)this.fl.findViewById(R.id.btnNextView1);
		this.btnNextView1.setOnClickListener(this);
		
		this.btnNextView2 = (Button)this.fl.findViewById(R.id.btnNextView2);
		this.btnNextView2.setOnClickListener(this);
		
		this.btnNextView3 = (Button)this.fl.findViewById(R.id.btnNextView3);
		this.btnNextView3.setOnClickListener(this);
		
		// HANDLER
		
		this.handler = new MainHandler();
		
		lvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				// Pulling the list starts the same download as the first resume. The pull
				// animation is ended in the handler through onRefreshComplete.
				ATHttpHelper athh =
						new ATHttpHelper(ATHttpHelper.ACTIONS.DOWNLOAD_SPLASH, fa,
								null, "", "");
				athh.execute(new String[0]);
				
			}
		});
		
		return fl;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		if (firstLoad)
		{
			ATHttpHelper athh =
					new ATHttpHelper(ATHttpHelper.ACTIONS.DOWNLOAD_SPLASH, fa,
							null, "", "");
			athh.execute(new String[0]);
		}
		else
		{
			// Later resumes skip the network and rebuild the list only from the data already held
			// in NewsCollection.
			this.handler.sendEmptyMessage(AppData.HANDLER_PRELOAD_COMPLETE); // refresh
		}
	}

	@Override
	public void onItemClick(AdapterView arg0, View v, int position, long id)
	{
		if (!NewsCollection.getInstance().isNewsEmpty())
		{
			Intent intent = new Intent(fa, NewsDetailsPager.class);
			// The row position minus one becomes the article index, sent as a string, so tapping
			// position 3 opens article 2. Nothing happens while the collection has no news.
			intent.putExtra(AppData.MSG_NEWS_ARTICLE_ID, (position-1) + "");
			startActivity(intent);
		}
		
	}
	
	/*
	 * VIEW CONTROL
	 */

	private void refresh()
	{
		// Copies the collection's list into a new ArrayList, so the adapter holds its own list of
		// the same items.
		this.alNews = new ArrayList<News>(NewsCollection.getInstance().getNewsLastX());
		
		this.newsAdapter = new NewsAdapter(fa, R.layout.news_list_item, alNews, fa);
		lvNews.setAdapter(this.newsAdapter);
		
	}

	/*
	 * LISTENERS
	 */
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnNextView1:
				MainActivity.getVpMain().setCurrentItem(MainActivity.getVpMain().getCurrentItem() + 1, true); // show next
				break;
			
			case R.id.btnNextView2:
				// navigateRight moves one page per click, and the ViewPager stops at its last
				// page. From the news page (index 1), three steps aim at index 4 and end on the
				// photo page (index 3).
				HeaderMenuListener.navigateRight(2);
				break;
				
			case R.id.btnNextView3:
				HeaderMenuListener.navigateRight(3);
				break;
		}
	}
	
	/*
	 * CUSTOM HANDLER
	 */
	
	public MainHandler getHandler() {
		return handler;
	}

	public void setHandler(MainHandler handler) {
		this.handler = handler;
	}

	public class MainHandler extends Handler
	{
		public void handleMessage(android.os.Message message)
		{
			if(message.what == AppData.HANDLER_PRELOAD_COMPLETE) // refresh
			{
				// Clearing firstLoad here means the next onResume refreshes from memory instead of
				// downloading.
				firstLoad = false;
				pBar.setVisibility(View.GONE);
				refresh();
				lvNews.onRefreshComplete(); // stop transition text
			}
		}
	}

}
