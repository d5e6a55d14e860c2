/*
 * Search screen that scans for BLE devices while resumed, with this fragment as the listener, and
 * spins an orbit animation on the search icon. Each newly found address is recorded; if it matches
 * the MAC saved in PreferenceStore, the host switches straight to MeasureFragment. On a scan state
 * change with no match, the host switches to EqupmentNoneFragment if nothing was found, or to
 * DeviceListFragment with the found devices and no back button. onPause releases BleManager and
 * removes pending scan messages.
 */
package com.ralvizo.hejing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.BleManager;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.BlueDevice;
import com.ralvizo.hejing.view.OrbitAnimation;

import java.util.ArrayList;
import java.util.List;

public class EqupmentSearchFragment extends  BaseFragment implements BleManager.ScanListener  {


    /**
     * Held between onAttach and onDetach so onDeviceFound can read the saved MAC.
     */
    private Context context;
    private int scanMessage = 0x10;
    /**
     * The handler runs on the main looper; a message whose what equals scanMessage starts a scan,
     * and returning true marks every message as handled.
     */
    private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper(), new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == scanMessage) {
                BleManager.getInstance().startScan(EqupmentSearchFragment.this);
            }
            return true;
        }
    });
    List<BlueDevice> devices = new ArrayList<>();

    /**
     * Set once the saved device is found, so onScanStateChanged does not navigate a second time.
     */
    private boolean deviceSelected = false;

    public EqupmentSearchFragment(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
   //搜索动画

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        OrbitAnimation animation = new OrbitAnimation(25);
        // Each orbit lasts 1000 ms, repeats without end, and runs at constant speed because of the
        // linear interpolator.
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        view.findViewById(R.id.search).startAnimation(animation);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_equpment_search;
    }

    @Override
    public void onResume() {
        super.onResume();
        //监听回调
        BleManager.getInstance().startScan(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleManager.getInstance().releaseAll();
        handler.removeMessages(scanMessage);

    }

    @Override
    public void onScanEnded() {

    }

    @Override
    public void onDeviceFound(BlueDevice bd) {

        for(BlueDevice d : devices) {
            if(d.getAddress().equalsIgnoreCase(bd.getAddress())) {
                return;
            }
        }

        devices.add(bd);

        String devicemac = PreferenceStore.getInstance().getDeviceMac(context);
        // TextUtils.equals handles null, so with no saved MAC nothing matches. This comparison is
        // case-sensitive, unlike the equalsIgnoreCase duplicate check above.
        if(TextUtils.equals(devicemac, bd.getAddress())) {
            deviceSelected = true;
            switchFragment(0, new MeasureFragment());
        }
    }

    @Override
    public void onScanStateChanged(boolean scanning) {

    //输出到设备界面
        if(!deviceSelected) {
            if(devices.isEmpty()) {
                switchFragment(0, new EqupmentNoneFragment());
            } else {
                switchFragment(0, DeviceListFragment.newInstance(devices, false));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
