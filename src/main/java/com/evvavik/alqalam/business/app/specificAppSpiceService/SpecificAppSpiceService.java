/*
 * RoboSpice service whose cache is backed by the app database. createCacheManager first runs the
 * database check, then gets the shared DataBaseHelper. It wraps that helper in an object persister
 * factory built over the static class list and registers it as the only persister. Requests run on
 * four threads and report through a custom listener notifier.
 */
package com.evvavik.alqalam.business.app.specificAppSpiceService;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.evvavik.alqalam.business.app.AppSpiceService;
import com.evvavik.alqalam.data.persistor.database.DatabaseUtils;
import com.newline.robo.robospice.db.CInDatabaseObjectPersisterFactory;
import com.newline.robo.robospice.db.DataBaseHelper;
import com.newline.robo.robospice.interfaces.MyRequestListenerNotifier;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.request.notifier.RequestListenerNotifier;

import java.util.ArrayList;
import java.util.List;

public class SpecificAppSpiceService extends SpiceService
{

	/**
	 * Static, so every service instance shares one list. getClasses creates it when needed.
	 */
	public static List<Class<?>> sClassCollection;

	public SpecificAppSpiceService()
	{
		super();
		getClasses();
	}

	/**
	 * An empty list is also replaced. A reference taken while the list was empty therefore stops
	 * being the shared one on the next call.
	 */
	public List<Class<?>> getClasses()
	{
		final List<Class<?>> classes;
		if (sClassCollection == null || sClassCollection.isEmpty())
		{
			sClassCollection = classes = new ArrayList<>();
		}
		else
		{
			classes = sClassCollection;
		}
		return classes;
	}

	@Override
	public final CacheManager createCacheManager(Application application)
	{
		application.getPackageName();
		// Runs before the helper is created, so the helper opens the database only after this
		// check.
		AppSpiceService.checkCopyDataBase(application);
		final DataBaseHelper dbhelper = getDbHelper(this, application);
		final CInDatabaseObjectPersisterFactory cInDatabaseObjectPersisterFactory = new CInDatabaseObjectPersisterFactory(application, dbhelper, getClasses());
		cInDatabaseObjectPersisterFactory.setAllTableCreated(true);
		CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(cInDatabaseObjectPersisterFactory);
		return cacheManager;
	}

	public static DataBaseHelper getDbHelper(final Context context, Application application)
	{
		// The helper is obtained with the database name and version from DatabaseUtils. Its
		// upgrade callback performs no steps of its own.
		return DataBaseHelper.getDefaultInstance(application, DatabaseUtils.getDatabaseName(context), DatabaseUtils.getDatabaseVersion(context), new DataBaseHelper.IOnUpdateCallBak()
		{
			@Override
			public void onUpgrade(DataBaseHelper dataBaseHelper, SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
			{
			}
		});
	}

	@Override
	public int getThreadCount()
	{
		// Up to four requests are executed at the same time.
		return 4;
	}


	@Override
	protected RequestListenerNotifier createRequestRequestListenerNotifier() {
		return new MyRequestListenerNotifier(getApplication());
	}

	@Override
	public Notification createDefaultNotification()
	{
		return null;
	}
}
