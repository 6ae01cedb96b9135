/*
 * Runs a ListView with one inflated header row and a three-state pull-to-refresh machine driven by
 * its own touch events. A down event records the start Y. Moves made while the list is at its top
 * switch the header between the pull and release states by comparing the drag distance with the
 * header's height. An up event in the release state enters refreshing and calls the listener. The
 * list then stays in refreshing, ignoring drags, until the owner calls onRefreshComplete.
 */
package com.solbetro.luna.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbetro.luna.R;

/**
 * ListView whose first row is a header: pulled down past its height and released, it calls the
 * OnRefreshListener and shows the spinner until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener onRefreshListener;

	private View header;
	private ImageView image;
	private ProgressBar spinner;
	private TextView text;

	private int state = PULL_TO_REFRESH;
	private float startY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		image = (ImageView) header.findViewById(R.id.image);
		spinner = (ProgressBar) header.findViewById(R.id.spinner);
		text = (TextView) header.findViewById(R.id.text);
		// not selectable: a tap on the header opens no article
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH);
	}

	private void setState(int newState) {
		state = newState;
		image.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		spinner.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == PULL_TO_REFRESH) {
			text.setText(R.string.ptr_pull_to_refresh);
		} else if (state == RELEASE_TO_REFRESH) {
			text.setText(R.string.ptr_release_to_refresh);
		} else {
			text.setText(R.string.ptr_refreshing);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				// A drag only counts while the first visible position is 0, which is the header
				// row, and not during a refresh. Scrolling in mid-list or during a running refresh
				// therefore leaves the header as it is.
				if (state != REFRESHING && getFirstVisiblePosition() == 0) {
					// Example: with a header 80 px high and a down event at y=10, a move to y=300
					// gives 290 > 80, so the state becomes release. A move back to y=50 gives 40,
					// so it returns to pull.
					setState(event.getY() - startY > header.getHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					if (onRefreshListener != null) onRefreshListener.onRefresh();
				}
				break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working
		// alongside the header logic.
		return super.onTouchEvent(event);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

}
