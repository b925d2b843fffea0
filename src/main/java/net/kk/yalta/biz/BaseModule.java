/*
 * Base for business modules: shared DAO session access plus an activation hook.
 */
package net.kk.yalta.biz;

import net.kk.yalta.dao.DaoSession;

public abstract class BaseModule
{
	public DaoSession daoSession()
	{
		return DBLayer.getInstance().getDaoSession();
	}

	public abstract void becomeActive();
}
