/*
 * Shows nearby BLE devices so the user can pick one. The list starts with the devices given to
 * newInstance; on each resume, refreshDevices keeps that list the first time, clears it on later
 * resumes, and starts a BleManager scan whenever the list is empty. Scan callbacks add devices,
 * one per address, and switch between the progress bar and the refresh button; onPause releases
 * BleManager. Tapping an item saves its MAC in PreferenceStore and moves the host to
 * MeasureFragment, unless Bluetooth is off, in which case a dialog offers to enable it.
 */
package com.ralvizo.hejing.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.adapter.BlueDeviceAdapter;
import com.ralvizo.hejing.ble.BleManager;
import com.ralvizo.hejing.ble.BleScanner;
import com.ralvizo.hejing.ble.DialogHelper;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.BlueDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends BaseFragment implements AdapterView.OnItemClickListener, BleManager.ScanListener {

    @BindView(R.id.listview_device) ListView listView;
    @BindView(R.id.top) LinearLayout top;
    Unbinder unbinder;
    private BlueDeviceAdapter adapter;
    /**
     * This list is passed to the adapter in onViewCreated, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<BlueDevice> devices = new ArrayList<>();
    private boolean showBackButton;
    /**
     * Lets the first refreshDevices keep the devices supplied by newInstance; every later refresh
     * starts from an empty list.
     */
    private boolean firstLoad = true;

    public DeviceListFragment() {

    }

    /**
     * Copies the given devices into the fragment's own list; a null argument leaves it empty, so
     * the first resume starts a scan.
     */
    public static DeviceListFragment newInstance(List<BlueDevice> devices, boolean showBackButton) {
        DeviceListFragment fragment = new DeviceListFragment();
        if (devices != null) {
            fragment.devices.addAll(devices);
        }
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_devicelist;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(this);
        adapter = new BlueDeviceAdapter(getContext(), devices);
        listView.setAdapter(adapter);
        // INVISIBLE rather than GONE keeps the back button's space in the layout.
        view.findViewById(R.id.back_iv).setVisibility(showBackButton ? View.VISIBLE : View.INVISIBLE);
    }

    @OnClick(R.id.back_iv)
    public void onClickBack() {
        switchFragment(0, new MeasureFragment());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDevices();
    }

    private void refreshDevices() {
        // Example: newInstance with 3 devices; the first onResume keeps all 3, skips the scan and
        // shows the refresh button; the next onResume clears the list and scans.
        if (!firstLoad) {
            devices.clear();
            adapter.notifyDataSetChanged();
        }
        firstLoad = false;
        if(devices.isEmpty()) {
            BleManager.getInstance().startScan(DeviceListFragment.this);
        } else {
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
            getView().findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the BleManager work started by onResume while the fragment is not in front.
        BleManager.getInstance().releaseAll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Checks the adapter before using the list, so a tap while Bluetooth is off only opens the
        // dialog.
        if(!BleScanner.getInstance().getAdapter().isEnabled()) {
            showBluetoothDialog();
        } else {
            String devicemac = devices.get(position).getAddress();
            LogUtil.logInfo("user select device: " + devicemac);
            PreferenceStore.getInstance().setDeviceMac(getContext(), devicemac);
            switchFragment(0, new MeasureFragment());
        }
    }

    @OnClick(R.id.refresh)
    public void refresh() {
        if(!BleScanner.getInstance().getAdapter().isEnabled()) {
            showBluetoothDialog();
        } else {
            refreshDevices();
        }
    }

    private void showBluetoothDialog() {
        String error = getActivity().getResources().getString(R.string.bluetooth_error);
        String open = getActivity().getResources().getString(R.string.open_bluetooth);
        DialogHelper.getInstance().showDialog(getContext(), open, error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BleScanner.getInstance().getAdapter().enable();
                // After requesting enable, the list is emptied, so it stays blank until the next
                // refresh; the result of enable() is not checked.
                if (devices.size() > 0) {
                    devices.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onScanEnded() {
        LogUtil.logInfo("... onScanStart ---> " + this);
        if(isVisible()) {
            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.refresh).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeviceFound(BlueDevice bd) {
        // For an address already listed, the smaller RSSI is kept: stored -50 with new -70 becomes
        // -70, while stored -80 with new -60 stays -80; either way the method returns.
        for (int i = 0; i < devices.size(); i++) {
            BlueDevice d = devices.get(i);
            if (!d.getAddress().equalsIgnoreCase(bd.getAddress())) {
                continue;
            }
            if (d.getRssi() > bd.getRssi()) {
                d.setRssi(bd.getRssi());
                adapter.notifyDataSetChanged();
            }
            return;
        }
        for (BlueDevice d : devices) {
            if (d.getAddress().equalsIgnoreCase(bd.getAddress())) {
                return;
            }
        }
        LogUtil.logInfo("... onDeviceFound ---> " + bd.getAddress() + " " + bd.getName());
        // New devices are appended in the order they are found.
        devices.add(bd);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScanStateChanged(boolean scanning) {
        LogUtil.logInfo("... onScanComplete ---> " + scanning + " " + this);
        if(isVisible()) {
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
            getView().findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        }
    }
}
