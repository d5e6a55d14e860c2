/*
 * Maps Measure objects to rows of the MEASURE table for greenDAO. createTable makes the table,
 * bindValues writes an entity into a statement by 1-based parameter index, and readEntity rebuilds
 * one from a cursor row starting at a column offset. Both follow the Properties ordinals, so
 * column 0 is _id and column 8 is GROUPID. After an insert, updateKeyAfterInsert stores the new
 * row id in the entity, which getKey and hasKey then report.
 */
package com.ralvizo.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralvizo.hejing.entity.Measure;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of the MEASURE table: one column for each of the nine stored fields of Measure, in the
 * order of its nine-argument constructor.
 */
public class MeasureDao extends AbstractDao<Measure, Long> {

    public static final String TABLENAME = "MEASURE";

    /**
     * Properties of entity Measure; their ordinals are the column indexes.
     */
    public static class Properties {
        /**
         * The only primary key; its _id column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite
         * picks the value when an insert leaves it unbound.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property checkTimeProperty = new Property(1, long.class, "checkTime", false, "CHECK_TIME");
        public final static Property continueTimeProperty = new Property(2, Integer.class, "continueTime", false, "CONTINUE_TIME");
        public final static Property cpValueProperty = new Property(3, double.class, "cpValue", false, "CP_VALUE");
        public final static Property envidProperty = new Property(4, Integer.class, "envid", false, "ENVID");
        public final static Property envnameProperty = new Property(5, String.class, "envname", false, "ENVNAME");
        public final static Property userIdProperty = new Property(6, int.class, "userId", false, "USER_ID");
        public final static Property isUploadProperty = new Property(7, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property groupidProperty = new Property(8, Long.class, "groupid", false, "GROUPID");
    }

    public MeasureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the SQL gains IF NOT EXISTS, so running it on an existing table does
     * nothing; DaoMaster.OpenHelper passes false for a new database. The NOT NULL columns are
     * exactly the ones backed by primitive fields.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEASURE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CHECK_TIME\" INTEGER NOT NULL ," +
                "\"CONTINUE_TIME\" INTEGER," +
                "\"CP_VALUE\" REAL NOT NULL ," +
                "\"ENVID\" INTEGER," +
                "\"ENVNAME\" TEXT," +
                "\"USER_ID\" INTEGER NOT NULL ," +
                "\"IS_UPLOAD\" INTEGER NOT NULL ," +
                "\"GROUPID\" INTEGER);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Measure entity) {
        // The statement may be reused, so it is cleared first: a null field skips its bind below
        // and must reach the row as NULL, not as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, which writes NULL into _id and lets AUTOINCREMENT choose the
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter index is the property ordinal plus one; for example, checkTime has ordinal 1
        // and binds at 2.
        stmt.bindLong(2, entity.getCheckTime());
        Integer continueTime = entity.getContinueTime();
        if (continueTime != null) {
            stmt.bindLong(3, continueTime);
        }
        stmt.bindDouble(4, entity.getCpValue());
        Integer envid = entity.getEnvid();
        if (envid != null) {
            stmt.bindLong(5, envid);
        }
        String envname = entity.getEnvname();
        if (envname != null) {
            stmt.bindString(6, envname);
        }
        stmt.bindLong(7, entity.getUserId());
        // The boolean is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(8, entity.getIsUpload() ? 1L : 0L);
        Long groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindLong(9, groupid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Measure entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Measure readEntity(Cursor cursor, int offset) {
        // Arguments follow column order from offset to offset+8, matching Measure's nine-argument
        // constructor. Nullable columns are checked with isNull first, because getInt or getLong
        // can turn NULL into 0. IS_UPLOAD reads back true for any non-zero value.
        return new Measure(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
                cursor.getDouble(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getShort(offset + 7) != 0,
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, Measure entity, int offset) {
        Measure read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setCheckTime(read.getCheckTime());
        entity.setContinueTime(read.getContinueTime());
        entity.setCpValue(read.getCpValue());
        entity.setEnvid(read.getEnvid());
        entity.setEnvname(read.getEnvname());
        entity.setIsUpload(read.getIsUpload());
        entity.setGroupid(read.getGroupid());
    }

    @Override
    protected final Long updateKeyAfterInsert(Measure entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's rowId is the _id itself, so this hands the
        // generated key to the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Measure entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Measure entity) {
        // Unlike getKey, a null entity throws here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
