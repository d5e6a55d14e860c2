/*
 * Stores measurement records in a local greenDAO database and sends unsent ones to the server. One
 * shared instance holds the DaoMaster and DaoSession. init must run before any other call, because
 * every query goes through the session it creates. Most query methods filter on user, check time,
 * value or group and sort by check time. uploadHistory reads a user's rows not yet uploaded,
 * stamps them with current location and device details, and posts them as JSON; a list reply
 * replaces them with the returned records marked as uploaded.
 */
package com.ralvizo.hejing.measure;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvizo.greendao.gen.DaoMaster;
import com.ralvizo.greendao.gen.DaoSession;
import com.ralvizo.greendao.gen.MeasureDao;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.ble.DbOpenHelper;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.Measure;
import com.ralvizo.hejing.entity.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MeasureManager {

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    volatile boolean initialized = false;
    private MeasureManager(){
       super();
    }

    /**
     * The holder class loads on the first getInstance call, so the JVM's class-initialization
     * rules create the instance lazily and once.
     */
    private static class SingletonHolder{
        private static final MeasureManager INSTANCE = new MeasureManager();
    }
    public static MeasureManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Opens the writable database named ratection_measure and a session on it; calling it again
     * replaces both. Before it runs, getDaoSession returns null.
     */
    public void init(Context context){
        DbOpenHelper devOpenHelper = new DbOpenHelper(context,"ratection_measure",null);
        daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }
    public DaoMaster getDaoMaster(){
        return daoMaster;
    }
    public DaoSession getDaoSession(){
        return daoSession;
    }

    /**
     * Replaces the stored session, so every later DAO call in this class goes through the new one.
     */
    public DaoSession newSession() {
        daoSession = daoMaster.newSession();
       return daoSession;
    }
    private MeasureDao getMeasureDao(){
        return getDaoSession().getMeasureDao();
    }

    /**
     * Half-open range: rows whose check time is at least startTimes and below endTimes, oldest
     * first.
     */
    public List<Measure> queryByTimeRange(long startTimes, long endTimes, int userId) {
        QueryBuilder query = getMeasureDao().queryBuilder();
        query.where(MeasureDao.Properties.checkTimeProperty.ge(startTimes));
        query.where(MeasureDao.Properties.checkTimeProperty.lt(endTimes));
        query.orderAsc(MeasureDao.Properties.checkTimeProperty);
        return query.list();
    }
    /**
     * This user's rows whose check time equals startTime exactly.
     */
    public List<Measure> queryStringValues(long startTime, int userid) {
        QueryBuilder query = getMeasureDao().queryBuilder();
        query.where(MeasureDao.Properties.userIdProperty.eq(userid));
        query.where(MeasureDao.Properties.checkTimeProperty.eq(startTime));

        query.orderAsc(MeasureDao.Properties.checkTimeProperty);

        List<Measure> result =query.list();
        return result;
    }

    /**
     * Matches on exact float equality, so a stored value that differs in the last bit doesn't
     * match.
     */
    public List<Measure> queryFloatValues(float value, int userid) {
        QueryBuilder query = getMeasureDao().queryBuilder();
        query.where(MeasureDao.Properties.userIdProperty.eq(userid));
        query.where(MeasureDao.Properties.cpValueProperty.eq(value));
        query.orderAsc(MeasureDao.Properties.cpValueProperty);
        return query.list();
    }

    /**
     * The upload queue: this user's rows not yet marked uploaded, oldest first.
     */
    public List<Measure> queryNotUploaded(int userId) {
        QueryBuilder query = getMeasureDao().queryBuilder();
        query.where(MeasureDao.Properties.userIdProperty.eq(userId));
        query.where(MeasureDao.Properties.isUploadProperty.eq(false));
        query.orderAsc(MeasureDao.Properties.checkTimeProperty);
        return query.list();
    }
    /**
     * Every row of this user, with no sort applied.
     */
    public List<Measure> queryByType(int userid) {
        QueryBuilder query = getMeasureDao().queryBuilder();
        query.where(MeasureDao.Properties.userIdProperty.eq(userid));
        List<Measure> list = query.list();
        return list;
    }

    /**
     * Inserts, or updates when a row with the same id exists; the id is compared in its string
     * form. The full-table read at the end only logs the row count.
     */
    public void save(Measure measure) {
        if (existsById(String.valueOf(measure.getId()))) {
            LogUtil.logToFile("主键重复 ："+new Date().toString());
            getMeasureDao().update(measure);
        } else {
            getMeasureDao().insert(measure);
        }
            List<Measure> list = getMeasureDao().queryBuilder().list();
        LogUtil.logError("save success:"+list.size());
    }

    private boolean existsById(String id) {
        QueryBuilder query = getMeasureDao().queryBuilder();
        query.where(MeasureDao.Properties.idProperty.eq(id));
        return query.list().size() > 0;
    }


    /**
     * Matches any record within 5 s either side of the press time rounded down to the second. For
     * 1234567 ms, that gives 1229000 to 1239000, both ends included.
     */
    public boolean hasMeasureNear(long pressTime) {
        long nearCompare = 5*1000;
        long aimTime = (pressTime/1000)*1000;
        QueryBuilder query = getMeasureDao().queryBuilder();

        long compareSmallTime = aimTime-nearCompare;
        long compareLargeTime = aimTime+nearCompare;

        query.where(MeasureDao.Properties.checkTimeProperty.between(compareSmallTime,compareLargeTime));
        List<Measure> list = query.list();
        return list != null && !list.isEmpty();
    }

    public void update(Measure measure) {
        getMeasureDao().update(measure);
        LogUtil.logError("update success");
    }

    public void delete(Measure measure) {
        getMeasureDao().delete(measure);
        LogUtil.logError("delete success");
    }


    /**
     * 通过id查询测量记录
     */
    public Measure queryById(long id) {
        // Primary-key lookup; returns null when no row has that key.
        return getMeasureDao().load(id);
    }
    /**
     * Same primary-key lookup as queryById, with the argument used as the key.
     */
    public Measure findById(long checktime) {
        return getMeasureDao().load(checktime);
    }
    /**
     * 通过groupid查询测量记录，按检测时间排序
     */
    public List<Measure> queryByGroupId(long groupid) {
        QueryBuilder query = getMeasureDao().queryBuilder();
        query.where(MeasureDao.Properties.groupidProperty.eq(groupid));
        query.orderAsc(MeasureDao.Properties.checkTimeProperty);
        return query.list();
    }

    public void checkHistory(final String name,final String mac){
        List<Measure> userHistories = new ArrayList<>();
        User measureUser = PreferenceStore.getInstance().getUser();

        if(measureUser!=null&&measureUser.getUserId()>0){
            userHistories = MeasureManager.getInstance().queryNotUploaded(measureUser.getUserId());
        }
        if(userHistories.size()>0){
        }
    }

    /**
     * Does nothing unless a stored user with a positive id exists.
     */
    public void uploadHistory(String name,String mac) {
        User measureUser = PreferenceStore.getInstance().getUser();
        if(measureUser!=null&&measureUser.getUserId()>0){
            final List<Measure> userHistories = MeasureManager.getInstance().queryNotUploaded(measureUser.getUserId());
            LogUtil.logError(" history size is:"+userHistories.size());


         List<Measure> toUploads = new ArrayList<>();
            // These field changes touch only the in-memory objects; stored rows stay as they were
            // until a list reply arrives.
            for(Measure measure:userHistories){
                // Double.valueOf throws if longitude or latitude is not numeric text. That ends
                // the method before anything is sent.
                measure.setLongitude(Double.valueOf(BaseApplication.longitude));
                measure.setLatitude(Double.valueOf(BaseApplication.latitude));
                measure.setProvince(BaseApplication.country );
                measure.setCity(BaseApplication.city  );
                measure.setDistrict(BaseApplication.district  );
                measure.setDeviceName(name);
                measure.setType(1);
                LogUtil.logError("measure.getContinueTime() "+measure.getContinueTime());
                measure.setDeviceVersion(BaseApplication.clientId);
                measure.setMac(mac);
                // toUploads holds the same objects as userHistories, so the rows deleted on
                // success are exactly the ones sent.
                toUploads.add(measure);
            }

            if(toUploads.size()>0){
                // The whole batch goes out in one request.
                ApiClient apiClient = ApiClient.forActivity(null);

                String url = Constant.UPLOAD_HISTORY;
                String json = new Gson().toJson(toUploads);
                LogUtil.logToFile("上传历史记录json ："+new Date().toString()+":"+json);

                apiClient.post(url, json, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        LogUtil.logToFile("上传历史记录 上传成功 返回 json ："+"\n"+new Date().toString()+":"+result);


                        Gson gson = new Gson();
                        // The reply is read as a list of records; only then are the sent rows
                        // deleted locally and each returned record stored again marked as
                        // uploaded. A reply that is no list keeps the rows, to be sent again.
                        Type type = new TypeToken<Collection<Measure>>(){}.getType();
                        try {
                            List<Measure> measures = gson.fromJson(result, type);
                            if (measures == null) {
                                return;
                            }
                            // The sent objects are deleted from the local table before the
                            // server's copies are stored.
                            for(Measure measure:userHistories){
                                LogUtil.logToFile("删除数据 本地数据 measure 数据 ："+"\n"+new Date().toString()+":"+measure.toString());
                                MeasureManager.getInstance().delete(measure);
                            }
                            // Each returned record is stored with isUpload true, and an existing
                            // row with the same id is updated instead.
                            for(Measure measure:measures){
                                measure.setIsUpload(true);
                                LogUtil.logToFile("接口返回 measure 数据  ："+"\n"+new Date().toString()+":"+measure.toString());
                                MeasureManager.getInstance().save(measure);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Errors are ignored; the rows stay unsent and the next call picks them up.
                    @Override
                    public void onError(int code) {
                    }
                });
            }
        }

    }

}
