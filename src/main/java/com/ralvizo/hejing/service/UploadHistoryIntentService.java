package com.ralvizo.hejing.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ralvizo.hejing.measure.MeasureManager;

/**
 * Sends the stored records that are not uploaded yet, stamped with the detector's name and
 * address, off the main thread.
 */
public class UploadHistoryIntentService extends IntentService {
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_MAC = "mac";

    public UploadHistoryIntentService() {
        super("UploadHistoryIntentService");
    }

    public static void startUpload(Context context, String name, String mac) {
        Intent intent = new Intent(context, UploadHistoryIntentService.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_MAC, mac);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            MeasureManager.getInstance().uploadHistory(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_MAC));
        }
    }
}
