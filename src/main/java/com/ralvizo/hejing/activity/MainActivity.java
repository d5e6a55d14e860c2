/*
 * Hosts a four-page main screen where tab selection drives a view pager over one shared fragment
 * list. Page 0 depends on whether Bluetooth is on, and page 1 on whether a stored user has a
 * positive id. EventBus events and the FragmentSwitchListener callback replace pages in that list
 * in place and then notify the adapter. On creation it also fetches version data and may flag and
 * announce that an update is needed. The back key closes the screen only on a second press within
 * two seconds.
 */
package com.ralvizo.hejing.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;
import com.ralvizo.hejing.ble.BleScanner;
import com.ralvizo.hejing.ble.DialogHelper;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.PermissionHelper;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.ble.VersionUtils;
import com.ralvizo.hejing.bean.VersionBean;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.fragment.BaseFragment;
import com.ralvizo.hejing.fragment.BluetoothErrorFragment;
import com.ralvizo.hejing.fragment.DeviceListFragment;
import com.ralvizo.hejing.fragment.EqupmentSearchFragment;
import com.ralvizo.hejing.fragment.HistoryFragment;
import com.ralvizo.hejing.fragment.MapFragment;
import com.ralvizo.hejing.fragment.MapLoginFragment;
import com.ralvizo.hejing.fragment.PersonFragment;
import com.ralvizo.hejing.view.CustomTab;
import com.ralvizo.hejing.view.CustomViewpager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseFragmentActivity implements TabLayout.OnTabSelectedListener, BaseFragment.FragmentSwitchListener {

    @BindView(R.id.tableLayout)
    CustomTab tableLayout;
    @BindView(R.id.line_main)
    View lineMain;
    @BindView(R.id.viewpager)
    CustomViewpager viewpager;

    private FragmentStateListAdapter pagerAdapter;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initPages();
        // Registered only after initPages, because a delivered event calls switchFragment, which
        // uses both fragments and pagerAdapter.
        EventBus.getDefault().register(this);

        loadVersion();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            PreferenceStore store = PreferenceStore.getInstance();
            User user = store.getUser();
            // Waiting for focus means the tab layout is attached to a window, which showAtLocation
            // needs for its anchor. The flag defaults to true when never stored, and this method
            // only reads it, so the history tab is selected and the guide popup shown on each
            // focus gain while it stays true.
            boolean firstEnter = store.getBoolean(this, Constant.FIRST_ENTER, true);
            if (firstEnter){
                tableLayout.getTabAt(2).select();
                PopupWindow popupWindow = DialogHelper.getInstance().createGuideWindow(this);
                popupWindow.showAtLocation(tableLayout, Gravity.CENTER, 0 ,0);
            }
        }
    }

    private void loadVersion(){
        ApiClient.forActivity(this).get(Constant.GET_VERSION, new ResultCallback() {
            @Override
            public void onResult(String data) {
                Gson gson = new Gson();
                VersionBean versionBean = gson.fromJson(data, new TypeToken<VersionBean>(){}.getType());
                // Element 1 of the result list is read below, so a missing list or fewer than two
                // entries ends the check without a prompt.
                if (versionBean.getResult()==null || versionBean.getResult().size()<2){
                    return;
                }
                PackageManager packageManager = getPackageManager();
                String version = null;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
                    version = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The prompt fires only when compareVersions returns exactly -1 for the installed
                // versionName against element 1's version. Any other return value, or a null
                // version from a failed package lookup, leaves needUpdate unchanged.
                if (!TextUtils.isEmpty(version) && VersionUtils.compareVersions(version, versionBean.getResult().get(1).getVersion())==-1){
                    BaseApplication.needUpdate = true;
                    DialogHelper.getInstance().showMessageDialog(MainActivity.this,"请到应用商店下载最新版", false);
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        }, false);
    }

    private void initPages(){
        // Page order fixes the indices used elsewhere: 0 device, 1 map, 2 history, 3 person. Tab
        // positions index this list directly through setCurrentItem.
        fragments = new ArrayList<>();
        fragments.add(createDevicePage());
        fragments.add(createMapPage());
        fragments.add(new HistoryFragment());
        fragments.add(new PersonFragment());

        // A limit of 4 covers the three pages beside the current one, so the pager keeps every
        // page instead of destroying off-screen ones.
        viewpager.setOffscreenPageLimit(4);
        pagerAdapter = new FragmentStateListAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(pagerAdapter);
        tableLayout.addOnTabSelectedListener(this);
    }

    private BaseFragment createDevicePage(){
        BleScanner bleScanner = BleScanner.getInstance();
        boolean enabled = bleScanner.isBluetoothEnabled();
        if (!enabled) {
            return new BluetoothErrorFragment();
        } else
            return new EqupmentSearchFragment();
    }

    /**
     * A stored user counts only with a positive id. For example, a missing user or id 0 gives the
     * login page, while id 15 gives the map page.
     */
    private BaseFragment createMapPage(){
        PreferenceStore store = PreferenceStore.getInstance();
        User user = store.getUser();
        if (user == null || user.getUserId()<=0)
            return new MapLoginFragment();
        else return new MapFragment();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position indexes the icon arrays, the title array and the pager alike, so all
        // must keep the same order as the fragments list.
        tab.setIcon(CustomTab.selectedIcons[tab.getPosition()]);
        viewpager.setCurrentItem(tab.getPosition());

        SpannableString spannableString = new SpannableString(CustomTab.tabTitles[tab.getPosition()]);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(spannableString);

        // Selecting the history tab posts REFRESH_HISTORY every time, not just the first time.
        if (tab.getPosition()==2){
            EventBus.getDefault().post(new NamedValue(Constant.REFRESH_HISTORY));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setIcon(CustomTab.normalIcons[tab.getPosition()]);

        SpannableString spannableString = new SpannableString(CustomTab.tabTitles[tab.getPosition()]);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(spannableString);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PermissionHelper's request code is forwarded. Other codes get only the superclass
        // handling.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            PermissionHelper permissionHelper = PermissionHelper.getInstance();
            permissionHelper.handlePermissionResult(this, permissions, grantResults, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because handling replaces pages and notifies the pager adapter.
     * The value must be non-null, since equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedValue namedValue) {
        if (namedValue.value.equals(Constant.LOGIN_NOTIFY) || namedValue.value.equals(Constant.USER_NOTIFY)){
            // Rebuilt from the current stored user, so a login moves page 1 from the login page to
            // the map page, and a missing or non-positive id moves it back.
            BaseFragment fragment = createMapPage();
            switchFragment(1, fragment);
        }else if (namedValue.value.equals(Constant.DEVICE_LIST)){
            // Replaces whatever page 0 holds, including the Bluetooth error page.
            DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(null, true);
            switchFragment(0, deviceListFragment);
        }
    }

    private DeviceListFragment deviceListFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    private ArrayList<Fragment> fragments;

    @Override
    public void switchFragment(int position, BaseFragment fragment) {
        LogUtil.logInfo(" ============> goto page : " + position + "  " + fragment);
        // position must be 0 to 3, because ArrayList.set throws IndexOutOfBoundsException outside
        // the list's four slots.
        fragments.set(position, fragment);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Time of the last exit toast, in epoch milliseconds. It is 0 until the first press, so that
     * press always shows the toast.
     */
    private long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exitApp() {
        // A gap of strictly more than 2000 ms shows the toast again and restarts the window. For
        // example, with a toast at 10000, a press at 11500 (1500 ms) finishes, a press at 12500
        // (2500 ms) toasts again, and a gap of exactly 2000 ms finishes.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            showToast(getString(R.string.activity_main_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
