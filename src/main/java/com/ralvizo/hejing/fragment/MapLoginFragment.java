/*
 * Shows the map-login layout, and its refresh button opens LoginActivity from the hosting
 * activity.
 */
package com.ralvizo.hejing.fragment;

import android.content.Intent;

import butterknife.OnClick;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.LoginActivity;

public class MapLoginFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map_login;
    }

    @OnClick(R.id.refresh)
    public void refresh() {
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
    }

}
