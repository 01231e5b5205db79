package com.newline.robo.robospice.db;

import android.app.Application;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ObjectPersisterFactory;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

import java.util.List;

/**
 * RoboSpice cache in the app's database: the results of the handled classes are kept in the
 * CacheEntry table through the given DataBaseHelper. When the tables are not declared created,
 * the factory creates the CacheEntry table itself.
 */
public class CInDatabaseObjectPersisterFactory extends ObjectPersisterFactory {

    private final DataBaseHelper mDataBaseHelper;
    private boolean mAllTableCreated;

    public CInDatabaseObjectPersisterFactory(Application application, DataBaseHelper dataBaseHelper, List<Class<?>> handledClasses) {
        super(application, handledClasses);
        mDataBaseHelper = dataBaseHelper;
    }

    public void setAllTableCreated(boolean allTableCreated) {
        mAllTableCreated = allTableCreated;
    }

    @Override
    public <DATA> ObjectPersister<DATA> createObjectPersister(Class<DATA> clazz) throws CacheCreationException {
        try {
            if (!mAllTableCreated) {
                TableUtils.createTableIfNotExists(mDataBaseHelper.getConnectionSource(), CacheEntry.class);
            }
            Dao<CacheEntry, String> dao = mDataBaseHelper.getDao(CacheEntry.class);
            return new InDatabaseObjectPersister<>(getApplication(), clazz, dao);
        } catch (Exception e) {
            throw new CacheCreationException(e);
        }
    }
}
