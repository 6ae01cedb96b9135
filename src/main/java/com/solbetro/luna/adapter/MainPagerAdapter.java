/*
 * Makes a short fixed list of fragments look endless to the pager: it reports a count that starts
 * at 1000 and grows with each instantiated page, and folds every page position back onto the list
 * by modulo. After each pager update it syncs the radio player view with whether MainApp reports
 * the radio playing.
 */
package com.solbetro.luna.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.solbetro.luna.MainApp;
import com.solbetro.luna.RadioActivity;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private int fakeCount = 0;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fakeCount = 1000;
    }

    @Override public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override public int getCount() {
        return this.fakeCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps a virtual page onto a real fragment, so page 7 with 3 fragments becomes 1. The list
        // must not be empty, or this divides by zero.
        position = position % fragments.size(); //fragment container size
        fakeCount++;
        return super.instantiateItem(container, position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);

        if (MainApp.getInstance().isRadioPlaying()) {
            RadioActivity.onPlayerStartView();
            RadioActivity.onStreamPrepared();
        } else {
            RadioActivity.onPlayerStopView();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        position = position % fragments.size(); //fragment container size
        super.destroyItem(container, position, object);
    }
}
