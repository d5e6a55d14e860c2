package com.ralvizo.hejing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages over a list of fragments that setFragments replaces whole; every page is rebuilt then.
 */
public class FragmentListPagerAdapter extends FragmentStateListAdapter {
    private final List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager, fragments);
        this.fragments = fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }
}
