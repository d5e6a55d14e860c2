package com.ralvizo.hejing.ble;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds DAO tables for a new schema and keeps their rows: each table is copied aside, created
 * anew by its DAO, and the columns both versions share are copied back.
 */
public class MigrationHelper {
    private static final MigrationHelper instance = new MigrationHelper();

    public static MigrationHelper getInstance() {
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            String temp = table + "_TEMP";
            List<String> oldColumns = columnsOf(db, table);
            // Drops any table already left under the copy's name, since the rename below fails
            // when its target exists.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            // An empty column list means the table does not exist yet, so there is nothing to keep
            // and the DAO just creates it.
            if (!oldColumns.isEmpty()) {
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            }
            // Passing false asks greenDAO for a plain CREATE TABLE; it cannot clash because the
            // old table has been renamed away.
            invokeStatic(daoClass, "createTable", db, false);
            if (!oldColumns.isEmpty()) {
                List<String> kept = new ArrayList<>();
                for (String column : columnsOf(db, table)) {
                    // Example: old columns _id, NAME, AGE and new columns _id, NAME, CITY copy _id
                    // and NAME; CITY gets its default and AGE goes with the dropped copy.
                    if (oldColumns.contains(column)) {
                        kept.add("\"" + column + "\"");
                    }
                }
                String columns = android.text.TextUtils.join(",", kept);
                db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + columns + " FROM \"" + temp + "\"");
                db.execSQL("DROP TABLE \"" + temp + "\"");
            }
        }
    }

    private static List<String> columnsOf(Database db, String table) {
        List<String> columns = new ArrayList<>();
        // A table that does not exist yields no rows here, which migrate reads as a new table.
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static void invokeStatic(Class<?> daoClass, String name, Database db, boolean flag) {
        try {
            // Finds the static method declared on that DAO class itself with a (Database, boolean)
            // signature; any lookup or invocation failure becomes an IllegalStateException naming
            // the class and method.
            Method method = daoClass.getDeclaredMethod(name, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            throw new IllegalStateException("cannot run " + daoClass.getSimpleName() + "." + name, e);
        }
    }
}
