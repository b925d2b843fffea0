/*
 * Lazily creates a single DBLayer with double-checked locking. Its getDaoSession opens the
 * database on the first request and returns the same session after that.
 */
package net.kk.yalta.biz;

import android.database.sqlite.SQLiteDatabase;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.dao.DaoMaster;
import net.kk.yalta.dao.DaoSession;

/**
 * 数据层: 整个应用共用一个 DaoSession, 打开在应用自己的 SQLite 数据库上.
 */
public class DBLayer
{
	private static final String DB_NAME = "yalta-db";
	/**
	 * volatile lets the unlocked first check see a fully built instance.
	 */
	private static volatile DBLayer singleton;

	private DaoSession daoSession;

	public static DBLayer getInstance()
	{
		if(null == singleton)
		{
			synchronized(DBLayer.class)
			{
				if(null == singleton)
				{
					singleton = new DBLayer();
				}
			}
		}
		return singleton;
	}

	/**
	 * synchronized, so two threads can't each open a helper and a session on first use.
	 */
	public synchronized DaoSession getDaoSession()
	{
		if(null == daoSession)
		{
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(), DB_NAME, null);
			SQLiteDatabase db = helper.getWritableDatabase();
			daoSession = new DaoMaster(db).newSession();
		}
		return daoSession;
	}
}
