/*
 * Gives one session its own Measure DAO. The constructor copies MeasureDao's config from the
 * master's map and gives the copy the requested identity scope. It builds the DAO over that copy
 * and registers it under Measure.class, and getMeasureDao returns that same instance.
 */
package com.ralvizo.greendao.gen;

import com.ralvizo.hejing.entity.Measure;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session over the measure schema, holding the DAO with its identity scope.
 */
public class DaoSession extends AbstractDaoSession {
    private final MeasureDao measureDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The map must hold MeasureDao's config, which DaoMaster's constructor registers; cloning
        // keeps the scope set below off the master's shared config.
        DaoConfig measureDaoConfig = daoConfigMap.get(MeasureDao.class).clone();
        measureDaoConfig.initIdentityScope(type);
        measureDao = new MeasureDao(measureDaoConfig, this);
        registerDao(Measure.class, measureDao);
    }

    public MeasureDao getMeasureDao() {
        return measureDao;
    }
}
