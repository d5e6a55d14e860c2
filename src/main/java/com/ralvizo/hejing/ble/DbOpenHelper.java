/*
 * Database open helper whose upgrade step hands the Measure table to MigrationHelper.
 */
package com.ralvizo.hejing.ble;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvizo.greendao.gen.DaoMaster;
import com.ralvizo.greendao.gen.MeasureDao;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper that migrates the measure table on upgrade.
 */

public class DbOpenHelper extends DaoMaster.OpenHelper {
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Both version numbers are ignored, so every upgrade runs this same migration whatever the
        // versions are.
        MigrationHelper.getInstance().migrate(db, MeasureDao.class);
    }
}
