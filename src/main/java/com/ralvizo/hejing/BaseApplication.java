package com.ralvizo.hejing;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.inuker.bluetooth.library.BluetoothClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralvizo.hejing.ble.BleScanner;
import com.ralvizo.hejing.ble.VersionUtils;
import com.ralvizo.hejing.measure.MeasureManager;

/**
 * The application: starts the database, the Bluetooth scanner and client and the image loader,
 * and holds the values every screen shares (the last location fix, the connected detector's
 * device information, the update flag).
 */
public class BaseApplication extends Application {
    /**
     * Firmware from this version on takes the extended start command.
     */
    private static final String MIN_EXTENDED_FIRMWARE = "2.0";

    private static BaseApplication instance;

    public BluetoothClient bluetoothClient;

    // Last good location fix, written by MapFragment.
    public static String longitude;
    public static String latitude;
    public static String country;
    public static String city;
    public static String district;

    // Device information of the connected detector, written by BleProtocol.
    public static String clientId;
    public static String serialNumber;
    public static String firmwareVersion;
    public static String hardwareVersion;
    public static String manufacturer;

    /**
     * Set when the server names a newer version; measuring is refused while it is set.
     */
    public static boolean needUpdate;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MeasureManager.getInstance().init(this);
        BleScanner.getInstance().init();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        bluetoothClient = new BluetoothClient(this);
    }

    public static boolean isFirmwareSupported() {
        return firmwareVersion != null
                && VersionUtils.compareVersions(firmwareVersion.trim(), MIN_EXTENDED_FIRMWARE) >= 0;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
