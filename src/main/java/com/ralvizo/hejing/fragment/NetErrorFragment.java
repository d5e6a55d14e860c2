/*
 * Shows the network-error layout. Its refresh button calls switchFragment with index 0 and a new
 * EqupmentSearchFragment.
 */
package com.ralvizo.hejing.fragment;

import butterknife.OnClick;

import com.ralvizo.hejing.R;

public class NetErrorFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_net_error;
    }

    @OnClick(R.id.refresh)
    public void refresh() {
        switchFragment(0, new EqupmentSearchFragment());
    }

}
