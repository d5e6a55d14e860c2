/*
 * Runs the live screen for one Bluetooth dose-rate meter whose MAC address is stored in
 * preferences. It connects to the meter and asks whether a measurement is already running, then
 * starts or resumes a polling loop on a main-looper handler: each measure-data read answers with a
 * device detail, and that answer schedules the next read at least 800 ms after the previous one.
 * Each detail updates the dashboard, the colour band and the safety bar, and may trigger a read of
 * the 300-second sample. Live samples are uploaded one by one, cached device records are fetched
 * in order and uploaded as a batch, and failed uploads are saved locally with an upload flag. The
 * state shared across callbacks is the isMeasuring flag, the per-time dose map, and the group id,
 * env id and env name kept in PreferenceStore; stopMeasure resets the group id to 0.
 */
package com.ralvizo.hejing.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.DeviceDetailActivity;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.ble.BleManager;
import com.ralvizo.hejing.ble.BleProtocol;
import com.ralvizo.hejing.ble.DensityUtil;
import com.ralvizo.hejing.ble.DialogHelper;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.NetworkUtil;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.DeviceDeatil;
import com.ralvizo.hejing.entity.Measure;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.measure.MeasureManager;
import com.ralvizo.hejing.service.UploadHistoryIntentService;
import com.ralvizo.hejing.view.CustomDashboard;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Passes itself to the environment picker as its callback, so the picker can open the free-text
 * environment dialog through showEnvInputDialog.
 */
public class MeasureFragment extends BaseFragment implements DialogHelper.EnvPickerCallback {



    /**
     * These views are bound in onCreateView and released in onDestroyView through the Unbinder, so
     * they are usable only between those two calls.
     */
    @BindView(R.id.dashboard)
    CustomDashboard dashboard;
    @BindView(R.id.start)
    Button startBtn;
    @BindView(R.id.device_name)
    TextView deviceName;
    @BindView(R.id.top_tv)
    TextView topTv;
    @BindView(R.id.svh)
    TextView svh;
    @BindView(R.id.left_num)
    TextView leftNum;
    @BindView(R.id.right_num)
    TextView rightNum;
    @BindView(R.id.offset)
    TextView offset;
    @BindView(R.id.safe)
    TextView safe;
    /**
     * The four bar segments, from green to red, are resized by updateBarSegment; the safe label is
     * placed after their combined filled length.
     */
    @BindView(R.id.green)
    View green;
    @BindView(R.id.yllow)
    View yllow;
    @BindView(R.id.orange)
    View orange;
    @BindView(R.id.red)
    View red;
    @BindView(R.id.bg)
    RelativeLayout bgView;
    @BindView(R.id.svh_b)
    TextView svh_b;

    /**
     * Static, so one switch controls writeLog file output for every instance.
     */
    private static boolean logEnabled  = true;

    /**
     * Read from preferences in onActivityCreated; every BleManager and BleProtocol call in this
     * class is keyed by this address.
     */
    private String deviceMac;
    private BluetoothDevice bluetoothDevice;
    /**
     * Set in onAttach and set to null in onDestroyView and onDestroy; preference reads and writes
     * made from BLE and network callbacks go through it.
     */
    private Context context;


    /**
     * Template for every saved record: saveMeasureRecord copies it, then sets dose and time. It
     * carries the chosen environment, plus the firmware version, temperature, energy, MAC and
     * location taken from the latest device detail.
     */
    private Measure currentMeasure = new Measure();
    /**
     * Maps the device's elapsed seconds to dose. A repeated time overwrites the earlier value. It
     * is sorted by time to build the result dialog on stop, and whether it is empty decides if
     * stopping asks for confirmation.
     */
    private HashMap<Integer, Float> valueByTime = new HashMap<>();
    /**
     * Holds the history records built while the cache is read back; uploadCachedMeasures receives
     * it once the last requested record has answered.
     */
    private List<Measure> cacheList = new ArrayList<>();
    private int pendingCount = 0;
    private int retryCount = 0;
    //记录上次存入的时间点
    private int lastDeviceTime = 0;
    /**
     * The first positive device time seen in a run is kept here and used to derive
     * measureStartMillis as wall clock minus elapsed device seconds; both start at 0, which means
     * not yet known.
     */
    private int memDeviceTime = 0;
    //记录开启测量的时间
    private long measureStartMillis = 0;
    //是否正在监听测量
    private boolean isMeasuring = false;
    /**
     * -1 means no cached-record count has arrived for this run; onQueryCacheNum sets it.
     */
    private int cacheTotal = -1;
    /**
     * Index of the next cached record to request; it is bumped right after each request, so once
     * the last answer arrives it equals cacheTotal.
     */
    private int cacheIndex = 0;

    /**
     * Wall-clock time of the latest measure-data read, used to keep at least 800 ms between reads.
     */
    private long lastReadTime = 0;
    /**
     * Device time of the last 300-second sample that was handled. It drops duplicate deliveries
     * and lets handleDeviceDetail tell when a sample is overdue.
     */
    private int lastContinueTime = 0;
    /**
     * True when the run was resumed from the device state instead of started by the user;
     * handleDeviceDetail then aligns lastContinueTime to the device clock once and clears the
     * flag.
     */
    private boolean isReconnect = false;

    /**
     * Runs on the main looper, so reads and the UI updates they trigger stay on the UI thread. The
     * two message codes form the poll loop, and the delayed connection runnables are also posted
     * here.
     */
    private Handler readHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Records the read time before sending, so the next MSG_READ_GET_DATA can measure the
            // gap from it.
            if (msg.what == MSG_READ_MEASURE_DATA) {
                lastReadTime = System.currentTimeMillis();
                LogUtil.logError("mHandler ==lastQueryReadMeasureDataTime MSG_READ_MEASURE_DATA " + lastReadTime);
                BleProtocol.read(deviceMac, BleProtocol.ReadType.READ_MEASURE_DATA);
                writeLog("READ_MEASURE_DATA 读设备数据 ", logEnabled);
            } else if (msg.what == MSG_READ_GET_DATA && isMeasuring) {
                // Makes the gap between reads at least 800 ms. If the last read was 300 ms ago,
                // the next waits 500 ms; if it was 1000 ms ago, -200 is clamped to 0. Because this
                // branch needs isMeasuring, stopping ends the loop.
                long minDelay = 800;
                long delayTime = minDelay - (System.currentTimeMillis() - lastReadTime);
                if (delayTime < 0) {
                    delayTime = 0;
                }
                LogUtil.logError("mHandler ==MSG_READ_GET_DATA delay " + delayTime);
                readHandler.sendEmptyMessageDelayed(MSG_READ_MEASURE_DATA, delayTime);
            }
            return true;
        }
    });

    /**
     * Message codes used only by readHandler; the read and the get-data steps must use different
     * codes.
     */
    private static final int MSG_READ_MEASURE_DATA = 16;
    private static final int MSG_READ_GET_DATA = 17;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_measure;
    }

    /**
     * Looks up the saved device and starts connecting. The button stays disabled until
     * onQueryMeasureStateCmd answers after the connection.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deviceMac = PreferenceStore.getInstance().getDeviceMac(getActivity());
        bluetoothDevice = BleManager.getInstance().getDevice(deviceMac);
        registerListener();

        deviceName.setText("连接中...");
        startBtn.setText("连接中");
        startBtn.setEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the device link when the fragment goes away, even if a measurement is still
        // running on the device, and the reads and retries still queued.
        readHandler.removeCallbacksAndMessages(null);
        BleManager.getInstance().disconnect(deviceMac);
        // onDestroyView also clears context; clearing it here covers the case where the view was
        // never created.
        context = null;
    }

    /**
     * Copies the location fields held in BaseApplication into the record, together with the device
     * name. With an empty longitude, the record is left as it was.
     */
    private void fillLocation(Measure measure) {
        if (!TextUtils.isEmpty(BaseApplication.longitude)) {
            // Runs only when longitude is non-empty. Both longitude and latitude must then
            // parse as doubles, or Double.valueOf throws NumberFormatException.
            measure.setLongitude(Double.valueOf(BaseApplication.longitude));
            measure.setLatitude(Double.valueOf(BaseApplication.latitude));
            measure.setProvince(BaseApplication.country);
            measure.setCity(BaseApplication.city);
            measure.setDistrict(BaseApplication.district);
            measure.setDeviceName(bluetoothDevice.getName());
        }
    }

    /**
     * Installs the single connection listener; each callback below is one step of the connect,
     * resume, poll and cache-readback flow.
     */
    private void registerListener() {
        BleManager.getInstance().connect(deviceMac, new BleManager.ConnectListener() {
            // Counts onTransferFailed calls for the whole life of this listener and is never reset.
            int failCount = 0;

            // Reports both connect and disconnect; a disconnect leaves this screen at once.
            @Override
            public void onConnectionChanged(final boolean isConnected) {
                LogUtil.logInfo("receive callback of onConnectionChanged: " + isConnected + " of " + this + " of " + MeasureFragment.this);
                if (isConnected) {
                    // Waits 500 ms after connecting before showing the name and querying the
                    // measure state. A successful onQueryMeasureStateCmd then resumes the run without
                    // sending START_MEASURE.
                    readHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceName.setText(bluetoothDevice.getName());
                            BleProtocol.sendCommand(deviceMac, BleProtocol.Command.QUERY_MEASURE_STATE);
                        }
                    },500);

                } else {
                    // On loss of the link the screen is replaced by the search fragment; the index
                    // 0 argument is passed through to switchFragment as it stands.
                    switchFragment(0, new EqupmentSearchFragment());
                }
            }

            // Replies to stop and clear commands are ignored; stopMeasure updates its own state
            // before sending STOP_MEASURE.
            @Override
            public void onStopMeasureCmd(boolean success) {

            }

            // A successful start reply starts the poll loop. The hasMessages check keeps a second
            // loop from being queued, which would double the read rate.
            @Override
            public void onStartMeasureCmd(boolean success) {
                if (success) {
                        if (!readHandler.hasMessages(MSG_READ_MEASURE_DATA)) {
                            readHandler.sendEmptyMessage(MSG_READ_MEASURE_DATA);
                        }
                } else {
                    showToast("启动失败!");
                }
            }

            @Override
            public void onQueryMeasureStateCmd(boolean success) {
                // The button is re-enabled whether or not the detector is measuring.
                startBtn.setEnabled(true);
                startBtn.setText("开始测量");
                topTv.setText("实时剂量率");
                // Success is treated as the meter already measuring from an earlier session.
                if (success) {
                    // Must come before the group is restored: startMeasure calls
                    // resetMeasureState, which replaces valueByTime, and doing this afterwards
                    // would erase the reloaded samples.
                    startMeasure(false);
                    LogUtil.logError("onQueryMeasureStateCmd running " + success);
                    // A non-zero group id means the last run was never stopped from this screen,
                    // because stopMeasure writes 0. Its stored samples are reloaded so the result
                    // dialog covers the whole run.
                    long groupId = PreferenceStore.getInstance().getLong(context, "groupid", 0L);
                    if (groupId != 0) {
                        List<Measure> measureList = MeasureManager.getInstance().queryByGroupId(groupId);
                        LogUtil.logError("onQueryMeasureStateCmd running " + success + ":groupid " + groupId + " list: " + measureList);
                        for (Measure mMeasure : measureList) {
                            valueByTime.put(mMeasure.getContinueTime().intValue(), (float) mMeasure.getCpValue());
                        }
                    }
                    // Cache readback waits 1500 ms and then needs measureStartMillis, which only a
                    // device detail with a positive time sets. Until then it retries every 500 ms,
                    // and it stops retrying once measuring ends.
                    readHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isMeasuring) {
                                if (measureStartMillis > 0) {
                                    //读取设备缓存数据
                                    BleProtocol.sendCommand(deviceMac, BleProtocol.Command.QUERY_CACHE_NUM);
                                } else {
                                    //未能确定设备测量开始时间点，延时再试
                                    readHandler.postDelayed(this, 500);
                                }
                            }
                        }
                    }, 1500);
                }
            }

            @Override
            public void onClearCacheCmd(boolean success) {

            }

            @Override
            public void onQueryCacheNum(int num) {
                writeLog("onQueryCacheNum-num :" + num, logEnabled);
                // num is used as the number of cached records. They are fetched one at a time
                // starting at index 0, and each answer in onQueryCacheRecord requests the next. A count of
                // 0 or less requests nothing and uploads nothing.
                if (isMeasuring) {
                    LogUtil.logInfo("data300 onQueryCacheNum: " + num);
                    // A fresh list is made for each count, so a repeated count query drops any
                    // records gathered by the previous readback.
                    cacheList = new ArrayList<>();
                    cacheTotal = num;
                    cacheIndex = 0;
                    if (cacheIndex < cacheTotal) {
                        BleProtocol.queryCacheRecord(deviceMac, cacheIndex++);
                    }
                }
            }

            // Each cached record answer saves a history record, then asks for the next or uploads
            // the batch. With num 3: the count asks for index 0 (cacheIndex becomes 1), the
            // answers ask for 1 and 2, and the third answer finds 3 < 3 false and uploads.
            @Override
            public void onQueryCacheRecord(float value, int time) {
                writeLog("onQueryCacheRecord300*dose:" + value + "*continueTime*: " + time, logEnabled);
                LogUtil.logError("onQueryCacheRecord300 dose" + value + "continueTime  " + time);
                if (isMeasuring) {
                    saveMeasureRecord(true, value, time);
                    // If no count has arrived, cacheTotal is -1, so the comparison fails and the
                    // current list goes straight to upload; an empty list uploads nothing.
                    if (cacheIndex < cacheTotal) {
                        BleProtocol.queryCacheRecord(deviceMac, cacheIndex++);
                    } else {
                        uploadCachedMeasures(cacheList);
                    }
                }
            }


            // Details are handled only while measuring. Since handleDeviceDetail is what schedules
            // the next read, no further read is queued once measuring has stopped.
            @Override
            public void onDeviceDetail(DeviceDeatil data) {
                if (isMeasuring) {
                    handleDeviceDetail(data);
                    writeLog("onReceiveMeasureData1 DeviceDeatil"+data.toString(),logEnabled);
                }
            }

            @Override
            public void onReceiveMeasureData300(float value, int time) {
                writeLog("onReceiveMeasureData300 DeviceDeatil dose " + value + " continueTime:" + time + "lastcontinueTime " + lastContinueTime + " isReconnect" + isReconnect, logEnabled);
                // The same sample can be delivered more than once while the device time has not
                // moved. The time is recorded even when saveMeasureRecord ignores the sample
                // because measuring has stopped.
                if (lastContinueTime != time) {
                    saveMeasureRecord(false, value, time);
                    lastContinueTime = time;
                }
            }

            @Override
            public void onTransferFailed(byte[] value) {
                // failCount goes up on every failure. The 5th, 10th, 15th… failure shows the
                // restart message, and other even counts (2, 4, 6, 8…) show the short one. At 10
                // both rules match, and the % 5 test wins because it comes first.
                if (++failCount % 5 == 0) {
                    showToast("发送命令失败，请重启设备");
                } else if (failCount % 2 == 0) {
                    showToast("发送命令失败");
                }
            }
        });
    }

    /**
     * Prefixes each line with the current Date string; it writes nothing when isLoggable is false.
     */
    private void writeLog(String content, boolean isLoggable) {
        if (isLoggable) {
            Date date = new Date();
            LogUtil.logToFile(date.toString() + ":" + content);
        }
    }



    /**
     * Turns one device sample into a record. A live sample is uploaded at once; a cached one is
     * added to cacheList for the batch upload. Nothing is recorded while measuring is off.
     */
    private void saveMeasureRecord(boolean isHistory, float dose, int time) {
        LogUtil.logError(" ---> dealReceiveMeasureData300 : dose=" + dose + " time=" + time + " isHistory=" + isHistory);
        if (isMeasuring) {
            // -99 is a time value that is always dropped.
            if (time == -99) {
                return;
            }
            // At time 0, doses whose value times 100 truncates to 0 are dropped, for example
            // 0.005. A dose of -0.5 gives -50, so it passes this test and is then clamped to 0
            // below.
            if (time == 0 && (int) (dose * 100) == 0) {
                return;
            }
            if (dose < 0) {
                dose = 0;
            }
            if (time < 0) {
                time = 0;
            }
            // Stored after clamping, so the result dialog never shows a negative dose or time.
            valueByTime.put(time, dose);
            // Copies the template so later changes to currentMeasure do not alter records already
            // queued.
            Measure measure = new Measure(currentMeasure);
            measure.setCpValue(dose);
            measure.setContinueTime(time);
            if (isHistory) {
                // Cached records may arrive with no group stored. In that case the current time
                // becomes the group and is saved, so every later record in the batch shares it.
                long groupId = PreferenceStore.getInstance().getLong(context, "groupid", 0L);
                if (groupId == 0) {
                    groupId = System.currentTimeMillis();
                    PreferenceStore.getInstance().putLong(context, "groupid", groupId);
                }
                // Check time is the group start plus elapsed seconds in milliseconds: group G with
                // time 600 gives G + 600000.
                measure.setCheckTime(time * 1000 + groupId);
                measure.setGroupid(groupId);
                cacheList.add(measure);
            } else { //直接上报
                // uploadMeasure sets the check time and group again from preferences, so live
                // records use the same formula.
                uploadMeasure(measure);
            }
        }

    }

    /**
     * When needUpdate is set, measuring is blocked and the method returns early, so the history
     * upload is skipped. The confirm dialog is asynchronous, so startHistoryUpload runs before the
     * user answers.
     */
    @OnClick(R.id.start)
    public void start() {
        if (BaseApplication.needUpdate) {
            DialogHelper.getInstance().showMessageDialog(getContext(), "请到应用商店下载最新版", false);
            return;
        } else if (!isMeasuring) {
            showEnvPicker();
        } else {
            // Before five minutes have passed, or when no sample was recorded, stopping needs
            // confirmation through a dialog; otherwise it stops at once.
            boolean lessThan300s = System.currentTimeMillis() - measureStartMillis < 5 * 60 * 1000;
            LogUtil.logError("lessThan300s  " + isMeasuring);
            if (lessThan300s || valueByTime.isEmpty()) {
                String message = getActivity().getResources().getString(R.string.stop_msg);
                DialogHelper.getInstance().showConfirmDialog(getContext(), message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopMeasure();
                    }
                });
            } else {
                stopMeasure();
            }
        }
        // Runs after every tap that is not blocked by needUpdate, whether the tap started or
        // stopped a run.
        startHistoryUpload();
    }

    /**
     * Shows six fixed environments while the activity is not finishing. Each option's second
     * element is the name and its third is the numeric env id; the whole array is handed to the
     * picker.
     */
    private void showEnvPicker() {
        if (!getActivity().isFinishing()) {
            final ArrayList<String[]> envOptions = new ArrayList<>();
            envOptions.add(new String[]{"2131165283", "地面交通", "8"});
            envOptions.add(new String[]{"2131427349", "飞行", "3"});
            envOptions.add(new String[]{"2131427350", "室内", "1"});
            envOptions.add(new String[]{"2131427353", "室外", "2"});
            envOptions.add(new String[]{"2131427348", "安检", "4"});
            envOptions.add(new String[]{"2131427351", "核医疗", "5"});

            DialogHelper.getInstance().showEnvPicker(getContext(), envOptions, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes envOptions directly, so the picker must list the options in
                    // this same order.
                    String[] env = envOptions.get(position);
                    currentMeasure.setEnvid(Integer.parseInt(env[2]));
                    currentMeasure.setEnvname(env[1]);
                    // The selection time becomes the group id that all this run's check times are
                    // based on; env id and name are stored so uploads and a later resume can
                    // restore them.
                    PreferenceStore.getInstance().putLong(context, "groupid", System.currentTimeMillis());
                    PreferenceStore.getInstance().putInt(context, "envid", Integer.parseInt(env[2]));
                    PreferenceStore.getInstance().putString(context, "envname", env[1]);
                    startMeasure(true);

                }
            }, this);
        }
    }

    @Override
    public void showEnvInputDialog() {
        if (!getActivity().isFinishing()) {
            DialogHelper.getInstance().showInputDialog(getContext(), new DialogHelper.InputCallback() {
                @Override
                public void onInput(String name) {
                    // An empty name closes the dialog without starting a run.
                    if (!TextUtils.isEmpty(name)) {
                        // Typed-in environments always get id 6. Like the picker, the selection
                        // time becomes the group id; the stored envid and envname stay.
                        currentMeasure.setEnvid(6);
                        currentMeasure.setEnvname(name);
                        PreferenceStore.getInstance().putLong(context, "groupid", System.currentTimeMillis());
                        startMeasure(true);
                    }
                }
            }).show();
        }
    }

    /**
     * Does nothing if a run is already active. A user start sends START_MEASURE, and the poll loop
     * then begins in onStartMeasureCmd; a resume starts polling immediately because the device is
     * already measuring.
     */
    private void startMeasure(boolean isUser) {
        if (!isMeasuring) {
            resetMeasureState();
            LogUtil.logError("--> startToReadMeasureDataTask fromUser " + isUser);
            // The argument shadows the field. This call shows the zeroed dashboard; the field
            // itself is set just below.
            setMeasuringState(true);
            startBtn.setText("点击停止");
            isMeasuring = true;
            // Cleared so the first 300-second sample of the run is not dropped as a duplicate, and
            // so a resume can realign it in handleDeviceDetail.
            lastContinueTime = 0;
            if (isUser) {
                LogUtil.logError("--> startToReadMeasureDataTask fromUser BleDeviceCmdUtil.WriteCmd.START_MEASURE " + isUser);
                BleProtocol.sendCommand(deviceMac, BleProtocol.Command.START_MEASURE);
                isReconnect = false;
            }else {
                // The same guard as in onStartMeasureCmd keeps a single poll loop.
                if (!readHandler.hasMessages(MSG_READ_MEASURE_DATA)) {
                    readHandler.sendEmptyMessage(MSG_READ_MEASURE_DATA);
                }
                isReconnect = true;
            }
        }
    }

    /**
     * Does nothing when not measuring. setMeasuringState(false) runs first so the result dialog is
     * built from valueByTime while it still holds this run's samples.
     */
    private void stopMeasure() {
        if (isMeasuring) {
            setMeasuringState(false);
            startBtn.setText("开始测量");
            topTv.setText("实时剂量率");
            isMeasuring = false;
            // Only queued reads are removed. A pending MSG_READ_GET_DATA is ignored by the handler
            // because isMeasuring is already false.
            readHandler.removeMessages(MSG_READ_MEASURE_DATA);
            // A group id of 0 tells onQueryMeasureStateCmd on the next connection that there is no
            // run to restore.
            PreferenceStore.getInstance().putLong(context, "groupid", 0L);
            PreferenceStore.getInstance().putInt(context, "envid", 0);
            PreferenceStore.getInstance().putString(context, "envname", "");
            BleProtocol.sendCommand(deviceMac, BleProtocol.Command.STOP_MEASURE);
        }
    }

    /**
     * Feeds updateDashboard a made-up detail: time 0 and zero digits when starting, or time -1 and
     * underscores when stopping, which updateDashboard treats as the idle screen.
     */
    private void setMeasuringState(boolean isMeasuring) {
        DeviceDeatil data = new DeviceDeatil();
        data.setDeviceTime(isMeasuring ? 0 : -1);
        data.setNumL(isMeasuring ? "0" : "_");
        data.setNumR(isMeasuring ? "0" : "__");
        data.setOffeset(isMeasuring ? "0.00" : "_.__");
        updateDashboard(data);
        if (!isMeasuring && !valueByTime.isEmpty()) {
            List<Integer> timeList = new ArrayList<>(valueByTime.keySet());
            // Sorts the sample times in ascending order, so the dialog lists doses in the order
            // they were measured.
            Collections.sort(timeList, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return compareKeys(lhs.intValue(), rhs.intValue());
                }

                public int compareKeys(Integer lhs, Integer rhs) {
                    return lhs.intValue() - rhs.intValue();
                }
            });
            // The dialog is keyed by position, not by time: {600: 0.2, 300: 0.1} becomes {0: 0.1,
            // 1: 0.2}.
            LinkedHashMap<Integer, Float> results = new LinkedHashMap<>();
            for (int i = 0; i < timeList.size(); i++) {
                int time = timeList.get(i);
                LogUtil.logInfo("--> measure result: #" + i + " " + time + " / " + valueByTime.get(time));
                results.put(i, valueByTime.get(time));
            }
            AlertDialog dialog = DialogHelper.getInstance().showResultDialog(getActivity(), results);
            LogUtil.logInfo("--> measure result:tmp  #" + (results));
            dialog.show();
        }
    }

    /**
     * Creates new collections instead of clearing the old ones.
     */
    private void resetMeasureState() {
        valueByTime = new HashMap<>();
        cacheList = new ArrayList<>();
        pendingCount = 0;
        retryCount = 0;
        lastDeviceTime = 0;
        memDeviceTime = 0;
        measureStartMillis = 0;
        cacheTotal = -1;
        cacheIndex = 0;
    }

    //上传数据
    private void uploadMeasure(Measure measure) {
        // Reads the group and environment from preferences, so live records follow whatever group
        // is stored at upload time.
        long groupId = PreferenceStore.getInstance().getLong(context, "groupid", 0L);
        String envname = PreferenceStore.getInstance().getString(context, "envname", "");
        int envid = PreferenceStore.getInstance().getInt(context, "envid", 0);
        // Same formula as for cached records: group plus elapsed seconds times 1000.
        measure.setCheckTime(measure.getContinueTime().longValue() * 1000L + groupId);
        measure.setGroupid(groupId);
        // A missing environment on the template is filled from preferences, which covers resumed
        // runs where no picker was shown.
        if (TextUtils.isEmpty(measure.getEnvname())) {
            measure.setEnvname(envname);
        }
        if (measure.getEnvid() == null) {
            measure.setEnvid(envid);
        }
        // Only samples with positive time and positive dose are sent. Others are neither uploaded
        // nor saved locally.
        if (measure.getContinueTime() > 0 && !(measure.getCpValue() <= 0)) {
            ApiClient apiClient = ApiClient.forActivity(getActivity());
            String url = Constant.UPLOAD_MEASURE;
            String body = new Gson().toJson(measure);
            writeLog("*****上传单条：数据shauploadMeasureData****" + body, logEnabled);
            apiClient.post(url, body, new ResultCallback() {

                // On failure, the record as sent is saved with the flag cleared, so
                // startHistoryUpload can hand it to the upload service later.
                @Override
                public void onError(int code) {
                    LogUtil.logInfo("measure getCheckTime" + measure.getCheckTime());
                    saveMeasureLocally(measure, false);
                    writeLog("*****上传单条：数据shauploadMeasureData失败****" + measure.toString(), logEnabled);
                }

                // On success, the server's copy is saved as uploaded. If parsing fails, the error
                // is only printed and nothing is saved.
                @Override
                public void onResult(String jsondata) {
                    Measure measureResult;
                    Gson gson = new Gson();
                    try {
                        measureResult = gson.fromJson(jsondata, Measure.class);
                        LogUtil.logError("json " + jsondata);
                        saveMeasureLocally(measureResult, true);
                        writeLog("*****上传单条：数据shauploadMeasureData成功****" + measureResult.toString(), logEnabled);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Computes start plus elapsed seconds. It returns -1 when the start is unknown or when the
     * result would lie in the future: start T0 with time 300 gives T0 + 300000.
     */
    private long calcCheckTime(Measure measure) {
        long checktime = -1;
        if (measureStartMillis > 0) {
            long ctime = (measureStartMillis + measure.getContinueTime() * 1000L);
            if (ctime > System.currentTimeMillis()) {
                LogUtil.logError("Wrong checkTime > currentTime for this measure: " + measure + " ctime=" + ctime);
            } else {
                checktime = ctime;
            }
        }
        return checktime;
    }

    /**
     * Sends all cached records in one request, leaving out any whose check time MeasureManager
     * reports as near an existing measure.
     */
    private void uploadCachedMeasures(List<Measure> cacheList) {
        if (cacheList.size() > 0) {
            final List<Measure> uploadList = new ArrayList<>();
            for (Measure measure : cacheList) {
                long ctime = measure.getCheckTime();
                // Records that are skipped get neither environment nor location, and are not
                // saved.
                if (MeasureManager.getInstance().hasMeasureNear(ctime)) {
                    continue;
                } else {
                    String envname = PreferenceStore.getInstance().getString(getActivity(), "envname", "");
                    int envid = PreferenceStore.getInstance().getInt(getActivity(), "envid", 0);
                    if (TextUtils.isEmpty(measure.getEnvname())) {
                        measure.setEnvname(envname);
                    }
                    if (measure.getEnvid() == null) {
                        measure.setEnvid(envid);
                    }
                }
                // Location is filled for each record sent; environment is filled only where the
                // record lacks one.
                fillLocation(measure);
                uploadList.add(measure);
            }
            if (!uploadList.isEmpty()) {
                ApiClient apiClient = ApiClient.forActivity(getActivity());
                String url = Constant.UPLOAD_HISTORY;
                // The batch is serialised as a single JSON array.
                String body = new Gson().toJson(uploadList);
                writeLog("*******上传缓存数据 uploadCacheMeasureData******" + body, logEnabled);
                apiClient.post(url, body, new ResultCallback() {
                    // On failure, every record in the batch is saved locally as not uploaded.
                    @Override
                    public void onError(int code) {
                        for (Measure measure : uploadList) {
                            saveMeasureLocally(measure, false);
                            writeLog("*****上传缓存数据：数据uploadCacheMeasureData失败****" + measure.toString(), logEnabled);
                        }

                    }

                    // On success, each record the server returns is flagged as uploaded and saved
                    // as returned; a parse error stops the loop without saving the rest.
                    @Override
                    public void onResult(String json) {
                        List<Measure> measureList;
                        Gson gson = new Gson();
                        Type type = new TypeToken<Collection<Measure>>() {
                        }.getType();
                        try {
                            measureList = gson.fromJson(json, type);
                            for (Measure measure : measureList) {
                                measure.setIsUpload(true);
                                LogUtil.logToFile("接口返回 缓存数据 measure 数据  ：\n" + new Date().toString() + ":" + measure.toString());
                                MeasureManager.getInstance().save(measure);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    private void startHistoryUpload() {
        // Hands off to the service only with a network, a non-empty longitude, a user id above 0
        // and at least one record not yet uploaded.
        if (NetworkUtil.isNetworkAvailable(BaseApplication.getInstance()) && !TextUtils.isEmpty(BaseApplication.longitude)) {
            List<Measure> measureList = new ArrayList<>();
            User user = PreferenceStore.getInstance().getUser();
            if (user != null && user.getUserId() > 0) {
                measureList = MeasureManager.getInstance().queryNotUploaded(user.getUserId());
                if (measureList.size() > 0) {
                    // The service receives the device name and MAC along with the start request.
                    UploadHistoryIntentService.startUpload(context, bluetoothDevice.getName(), deviceMac);
                }
            }
        }
    }

    /**
     * Rebuilds the record from id, check time, continue time, dose, env id, env name and group id,
     * with the current user id (0 when there is no user or its id is not positive) and the given
     * upload flag.
     */
    private void saveMeasureLocally(Measure measure, boolean uploaded) {
        User user = PreferenceStore.getInstance().getUser();
        int userid = 0;
        if (user != null && user.getUserId() > 0) {
            userid = user.getUserId();
        }
        Measure localMeasure = new Measure(measure.getId(), measure.getCheckTime(), measure.getContinueTime(), measure.getCpValue(), measure.getEnvid(), measure.getEnvname(), userid, uploaded, measure.getGroupid());
        MeasureManager.getInstance().save(localMeasure);
        writeLog("*****本地数据处理：saveData **** isUpload " + uploaded + " ;" + localMeasure.toString(), logEnabled);
    }

    /**
     * Same as saveMeasureLocally with the flag fixed to uploaded.
     */
    private void saveUploadedMeasure(Measure measure) {
        User user = PreferenceStore.getInstance().getUser();
        int userid = 0;
        if (user != null && user.getUserId() > 0) {
            userid = user.getUserId();
        }
        Measure localMeasure = new Measure(measure.getId(), measure.getCheckTime(), measure.getContinueTime(), measure.getCpValue(), measure.getEnvid(), measure.getEnvname(), userid, true, measure.getGroupid());
        MeasureManager.getInstance().save(localMeasure);
    }

    /**
     * The energy and temperature passed on are those of the most recent device detail handled
     * while measuring.
     */
    @OnClick(R.id.btn_switch)
    public void detail() {
        Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
        intent.putExtra("energy", currentMeasure.getEnergy());
        intent.putExtra("temperature", currentMeasure.getTemp());
        startActivity(intent);
    }

    /**
     * Handles one device detail while measuring: it continues the poll loop, refreshes the screen
     * and template, fixes the start time, and decides whether to read the 300-second sample.
     */
    private void handleDeviceDetail(DeviceDeatil deviceDetail) {
        // Sent first so the next read is queued even if a later step throws.
        readHandler.sendEmptyMessage(MSG_READ_GET_DATA);

        updateDashboard(deviceDetail);
        currentMeasure.setDeviceVersion(deviceDetail.getDeviceVersion());
        currentMeasure.setMac(deviceMac);
        currentMeasure.setTemp(deviceDetail.getTemperature());
        currentMeasure.setEnergy(deviceDetail.getEnergy());
        fillLocation(currentMeasure);
        // Must run before any cache readback, which waits for measureStartMillis to be set.
        initMeasureBeginTime(deviceDetail.getDeviceTime());
        if (deviceDetail.getDeviceTime() < lastDeviceTime) {
            lastDeviceTime = 0;
        }
        int time = deviceDetail.getDeviceTime();
        LogUtil.logError("=====1111==isReconnect " + isReconnect + " lastcontinueTime " + lastContinueTime +
                "getDeviceTime: " + time);
        // On a resume, the last handled sample is placed at the latest full 300-second mark:
        // device time 950 gives 900. At 300 seconds or less the flag stays set and
        // lastContinueTime stays 0.
        if (isReconnect) {
            if (lastContinueTime == 0) {
                if (time > 300) {
                    lastContinueTime = (time / 300) * 300;
                    isReconnect = false;
                }
            }
        }
        LogUtil.logError("*******222*****isReconnect " + isReconnect + " lastcontinueTime " + lastContinueTime +
                "getDeviceTime: " + time);

        // Reads the 300-second sample on each exact mark, for example 600. It also reads as a
        // catch-up when more than 300 seconds have passed since the last handled sample, for
        // example time 601 after a sample at 300.
        if (time > 0 && time % 300 == 0) {
            BleProtocol.read(deviceMac, BleProtocol.ReadType.READ_MEASURE_DATA_300);
        } else if (time - lastContinueTime > 300) {
            BleProtocol.read(deviceMac, BleProtocol.ReadType.READ_MEASURE_DATA_300);
        }
    }

    /**
     * Non-positive device times are ignored. The start is set from the first positive time, and
     * set again after the device clock goes back. For example, with memory 500 and a report of 20,
     * the start becomes now minus 20000 ms.
     */
    private void initMeasureBeginTime(int deviceTime) {
        if (deviceTime > 0) {
            if (deviceTime < memDeviceTime) {
                LogUtil.logInfo("initMeasureBeginTime: wrong-state  deviceTime=" + deviceTime + "  memTime=" + memDeviceTime);
                memDeviceTime = 0;
            }
            if (memDeviceTime <= 0) {
                LogUtil.logInfo("initMeasureBeginTime: update-before deviceTime=" + deviceTime + "  memTime=" + memDeviceTime);
                memDeviceTime = deviceTime;
                measureStartMillis = System.currentTimeMillis() - deviceTime * 1000L;
                LogUtil.logInfo("initMeasureBeginTime: update-after deviceTime=" + deviceTime + "  memTime=" + memDeviceTime);
            }
        }
    }

    /**
     * A time of -1 means idle and shows placeholders; any other time draws the live reading. NumL
     * must parse as an int and Offeset as a double, or valueOf throws.
     */
    private void updateDashboard(DeviceDeatil deviceDetail) {
        if (deviceDetail.getDeviceTime() != -1) {
            offset.setVisibility(View.VISIBLE);
            dashboard.setArc(deviceDetail.getDeviceTime());
            // Warm-up lasts the first 300 seconds. The text shows when time*360/300 is even and is
            // blank when it is odd: time 2 gives 2 and shows, time 3 gives 3 and is blank, so it
            // flickers.
            if (deviceDetail.getDeviceTime() < 300) {
                //闪烁
                int arc = deviceDetail.getDeviceTime() * 360 / 300;
                if (arc % 2 == 0) {
                    topTv.setText("预热中,请稍后");
                } else {
                    topTv.setText("");
                }

            } else {
                topTv.setText("实时剂量率");
            }


            // NumL is taken as the whole reading in nSv/h and rescaled: 1000 or more is shown in
            // uSv/h, and 1000000 or more in mSv/h.
            int left = Integer.valueOf(deviceDetail.getNumL());
            double right = Double.valueOf(deviceDetail.getOffeset());
            DecimalFormat format = new DecimalFormat("######0.000");
            DecimalFormat format2 = new DecimalFormat("######0.00");
            if (left >= 1000000) {
                leftNum.setText(left / 1000000 + "");
                double right1 = ((double) (left % 1000000)) / 1000000;
                String newright = format.format(right1);
                // The fraction is below 1, so it formats as "0.xxx" and characters 2–4 are its
                // first two decimals: 1234 gives 1, "0.234" gives "23", shown as 1.23 uSv/h.
                newright = newright.substring(2, 4);
                rightNum.setText(newright);
                svh.setText("mSv/h");
                // The error margin is divided by the same factor as the value.
                offset.setText("±" + format2.format(right / 1000000));
            } else if (left >= 1000) {
                leftNum.setText(left / 1000 + "");
                double right1 = ((double) (left % 1000)) / 1000;
                String newright = format.format(right1);
                newright = newright.substring(2, 4);
                rightNum.setText(newright);
                svh.setText("uSv/h");
                offset.setText("±" + format2.format(right / 1000));
            } else {
                leftNum.setText(deviceDetail.getNumL());
                // A one-digit right part (the placeholder "0") is padded on the right: "00".
                if (deviceDetail.getNumR().length() < 2) {
                    rightNum.setText(deviceDetail.getNumR() + "0");
                } else {
                    rightNum.setText(deviceDetail.getNumR());
                }
                svh.setText("nSv/h");
                offset.setText("±" + format2.format(right));
            }


        } else {
            // Writes zero digits back into the detail so the parse below gives 0.0, which selects
            // the green band.
            offset.setVisibility(View.INVISIBLE);
            dashboard.setArc(0);
            leftNum.setText("_");
            rightNum.setText("__");
            offset.setText("±_.__");
            deviceDetail.setNumL("0");
            deviceDetail.setNumR("00");
        }
        // Bands use the raw unscaled digits. NumL "1234" with NumR "5" gives 1234.5, which falls
        // in the top band whatever unit is shown.
        double num = Double.parseDouble(deviceDetail.getNumL() + "." + deviceDetail.getNumR());
        safe.setVisibility(View.VISIBLE);
        //改变背景颜色
        if (num <= 150) {
            // The limits 150, 210, 250, 300, 400 and 500 choose the background, and each label
            // covers two background shades.
            bgView.setBackground(new ColorDrawable(getResources().getColor(R.color.green)));
            safe.setText("安全");
            safe.setBackgroundResource(R.mipmap.home_img_green);
        } else if (num > 150 && num <= 210) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.shap_bg_1);
            bgView.setBackground(drawable);
            safe.setText("安全");
            safe.setBackgroundResource(R.mipmap.home_img_green);
        } else if (num > 210 && num <= 250) {
            bgView.setBackground(new ColorDrawable(getResources().getColor(R.color.yellow)));
            safe.setText("略高");
            safe.setBackgroundResource(R.mipmap.home_img_yellow);
        } else if (num > 250 && num <= 300) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.shap_bg_2);
            bgView.setBackground(drawable);
            safe.setText("略高");
            safe.setBackgroundResource(R.mipmap.home_img_yellow);
        } else if (num > 300 && num <= 400) {
            bgView.setBackground(new ColorDrawable(getResources().getColor(R.color.orange)));
            safe.setText("警惕");
            safe.setBackgroundResource(R.mipmap.home_img_orange);
        } else if (num > 400 && num <= 500) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.shap_bg_3);
            bgView.setBackground(drawable);
            safe.setText("警惕");
            safe.setBackgroundResource(R.mipmap.home_img_orange);
        } else if (num > 500) {
            bgView.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
            safe.setText("危险");
            safe.setBackgroundResource(R.mipmap.home_img_red);
        }

        // Reset before each refresh, because each segment adds to it.
        barWidth = 0;
        updateSafeBar(num);

    }

    /**
     * Pixel length of the filled bar, built up by updateBarSegment, and used as the safe label's
     * left margin.
     */
    private int barWidth = 0;

    /**
     * Segments span 0–150 (green), 150–300 (yellow), 300–500 (orange) and 500 upward (red). The
     * red segment is 100 dp wide and the others 50 dp.
     */
    private void updateSafeBar(Double value) {
        updateBarSegment(green, 50, 150, 0, value);
        updateBarSegment(yllow, 50, 300, 150, value);
        updateBarSegment(orange, 50, 500, 300, value);
        updateBarSegment(red, 50 * 2, 1000000, 500, value);
        // For 225: green is full and adds 53 dp, and yellow is half full and adds 25 dp, so the
        // label margin becomes 78 dp of pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) safe.getLayoutParams();
        int startX = layoutParams.getMarginStart();
        int endX = barWidth;
        layoutParams.setMargins(endX, 0, 0, 0);
        safe.setLayoutParams(layoutParams);

        // Starts the label at its old margin and slides it to the new one in 100 ms.
        TranslateAnimation trans = new TranslateAnimation(-(endX - startX), 0, 0, 0);
        trans.setInterpolator(new LinearInterpolator());//不停顿
        trans.setDuration(100);
        safe.startAnimation(trans);

    }

    /**
     * Sets a segment's width from how far value is into its range. A value at or below startV
     * empties it; a value past maxV fills it at maxBarDp but adds maxBarDp + 3 dp to barWidth.
     */
    private void updateBarSegment(View view, int maxBarDp, int maxV, int startV, Double value) {
        int maxBarPx = DensityUtil.dpToPx(getContext(), maxBarDp);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int newWidth = maxBarPx;
        if (value <= startV) {
            newWidth = 0;
        } else {
            if (value > startV && value <= maxV) {
                // Linear fill: value 225 in 150–300 on a 50 dp bar gives (75 × px)/150, which is
                // 25 dp.
                newWidth = (int) ((value - startV) * maxBarPx / (maxV - startV));
                barWidth += newWidth;
            } else {
                barWidth += DensityUtil.dpToPx(getContext(), maxBarDp + 3);
            }
        }
        int oldWidth = layoutParams.width;
        layoutParams.width = newWidth;
        view.setLayoutParams(layoutParams);
        // No animation when the width is 0, where the ratio would divide by zero, or when the
        // width did not change.
        if (newWidth == 0 || newWidth == oldWidth) {
            return;
        }
        // Scales from the old width to the new one along x only, so the change appears animated.
        ScaleAnimation animation = new ScaleAnimation(1f * oldWidth / newWidth, 1f, 1f, 1f);
        animation.setDuration(100);
        view.startAnimation(animation);
    }


    /**
     * Kept from onCreateView so onDestroyView can release the bound views.
     */
    Unbinder unbinder;

    /**
     * The base class inflates the layout from getLayoutId; the views are then bound to this
     * fragment's fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    /**
     * After unbind the view fields no longer refer to the old views, and context is cleared along
     * with them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        context = null;
    }

}
