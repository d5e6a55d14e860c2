package com.ralvizo.hejing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over a list of fragments that its owner may change in place: after
 * notifyDataSetChanged a page whose fragment was replaced is built anew.
 */
public class FragmentStateListAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public FragmentStateListAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
