/*
 * Maps AccountConfigurationEntity objects to and from rows of the ACCOUNT_CONFIGURATION_ENTITY
 * SQLite table for greenDAO, and adds "deep" loading that joins each row with its
 * USER_ACCOUNT_ENTITY row. The Properties ordinals, the column order in createTable, the bind
 * indexes in bindValues and the cursor offsets in both readEntity methods all describe one
 * 16-column layout, so they must change together. Writes go from AbstractDao through bindValues
 * and, after an insert, updateKeyAfterInsert; reads go through readKey and readEntity. Deep
 * queries reuse one cached SELECT from getSelectDeep, and loadCurrentDeep splits each joined
 * cursor row into the configuration entity and its user account.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table ACCOUNT_CONFIGURATION_ENTITY.
*/
public class AccountConfigurationEntityDao extends AbstractDao<AccountConfigurationEntity, Long> {

    /**
     * Table name as used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "ACCOUNT_CONFIGURATION_ENTITY";

    /** Properties of entity AccountConfigurationEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties{
        /**
         * The first constructor argument is the column position, equal to the bind index minus one
         * and to the cursor offset used by readEntity; only Id is flagged as primary key, and it
         * maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BaseApiUrl = new Property(1, String.class, "baseApiUrl", false, "BASE_API_URL");
        public final static Property BaseAuthUrl = new Property(2, String.class, "baseAuthUrl", false, "BASE_AUTH_URL");
        public final static Property BaseContentUrl = new Property(3, String.class, "baseContentUrl", false, "BASE_CONTENT_URL");
        public final static Property ChatServerHost = new Property(4, String.class, "chatServerHost", false, "CHAT_SERVER_HOST");
        public final static Property ChatServerPort = new Property(5, Integer.class, "chatServerPort", false, "CHAT_SERVER_PORT");
        public final static Property DndDuration = new Property(6, Integer.class, "dndDuration", false, "DND_DURATION");
        public final static Property DndStartTime = new Property(7, Integer.class, "dndStartTime", false, "DND_START_TIME");
        public final static Property EnablePush = new Property(8, Boolean.class, "enablePush", false, "ENABLE_PUSH");
        public final static Property EnablePushDnd = new Property(9, Boolean.class, "enablePushDnd", false, "ENABLE_PUSH_DND");
        public final static Property ReplyNotify = new Property(10, Boolean.class, "replyNotify", false, "REPLY_NOTIFY");
        public final static Property PlanNotify = new Property(11, Boolean.class, "planNotify", false, "PLAN_NOTIFY");
        public final static Property NotifyType = new Property(12, Integer.class, "notifyType", false, "NOTIFY_TYPE");
        public final static Property AllowSound = new Property(13, Boolean.class, "allowSound", false, "ALLOW_SOUND");
        public final static Property AllowVibrate = new Property(14, Boolean.class, "allowVibrate", false, "ALLOW_VIBRATE");
        /**
         * Declared with primitive long, unlike the nullable wrappers above, matching the NOT NULL
         * column; bindValues always binds it and both readers take it without a null check.
         */
        public final static Property UserAccountId = new Property(15, long.class, "userAccountId", false, "USER_ACCOUNT_ID");
    };

    /**
     * Used to reach the UserAccountEntityDao for deep queries and handed to each attached entity;
     * it stays null with the one-argument constructor, so getSelectDeep, loadCurrentDeep and
     * attachEntity need the two-argument one.
     */
    private DaoSession daoSession;


    /**
     * Builds a DAO without a session; deep loading cannot work through it because daoSession
     * remains null.
     */
    public AccountConfigurationEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session, besides passing it to the superclass, for the
     * deep-loading methods and attachEntity.
     */
    public AccountConfigurationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ..." and does
        // nothing on an existing table; with false an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id declared INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert with no bound id
        // gets a fresh key; Booleans are stored in INTEGER columns as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT_CONFIGURATION_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BASE_API_URL' TEXT," + // 1: baseApiUrl
                "'BASE_AUTH_URL' TEXT," + // 2: baseAuthUrl
                "'BASE_CONTENT_URL' TEXT," + // 3: baseContentUrl
                "'CHAT_SERVER_HOST' TEXT," + // 4: chatServerHost
                "'CHAT_SERVER_PORT' INTEGER," + // 5: chatServerPort
                "'DND_DURATION' INTEGER," + // 6: dndDuration
                "'DND_START_TIME' INTEGER," + // 7: dndStartTime
                "'ENABLE_PUSH' INTEGER," + // 8: enablePush
                "'ENABLE_PUSH_DND' INTEGER," + // 9: enablePushDnd
                "'REPLY_NOTIFY' INTEGER," + // 10: replyNotify
                "'PLAN_NOTIFY' INTEGER," + // 11: planNotify
                "'NOTIFY_TYPE' INTEGER," + // 12: notifyType
                "'ALLOW_SOUND' INTEGER," + // 13: allowSound
                "'ALLOW_VIBRATE' INTEGER," + // 14: allowVibrate
                "'USER_ACCOUNT_ID' INTEGER NOT NULL );"); // 15: userAccountId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true avoids an error when the table is absent, which the upgrade path in
        // DaoMaster relies on.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT_CONFIGURATION_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc 绑定值到SQLiteStatement*/
    @Override
    protected void bindValues(SQLiteStatement stmt, AccountConfigurationEntity entity) {
        // Clearing first matters because the statement is reused: each null field below is skipped
        // rather than bound, and only the cleared state makes that parameter NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
 
        // SQLite parameters are 1-based, so each field binds at its property ordinal plus one; a
        // null id leaves parameter 1 NULL and lets SQLite choose the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String baseApiUrl = entity.getBaseApiUrl();
        if (baseApiUrl != null) {
            stmt.bindString(2, baseApiUrl);
        }
 
        String baseAuthUrl = entity.getBaseAuthUrl();
        if (baseAuthUrl != null) {
            stmt.bindString(3, baseAuthUrl);
        }
 
        String baseContentUrl = entity.getBaseContentUrl();
        if (baseContentUrl != null) {
            stmt.bindString(4, baseContentUrl);
        }
 
        String chatServerHost = entity.getChatServerHost();
        if (chatServerHost != null) {
            stmt.bindString(5, chatServerHost);
        }
 
        Integer chatServerPort = entity.getChatServerPort();
        if (chatServerPort != null) {
            stmt.bindLong(6, chatServerPort);
        }
 
        Integer dndDuration = entity.getDndDuration();
        if (dndDuration != null) {
            stmt.bindLong(7, dndDuration);
        }
 
        Integer dndStartTime = entity.getDndStartTime();
        if (dndStartTime != null) {
            stmt.bindLong(8, dndStartTime);
        }
 
        Boolean enablePush = entity.getEnablePush();
        if (enablePush != null) {
            // Booleans become 1 for true and 0 for false; for example enablePush, ordinal 8, binds
            // 1 at index 9 when true.
            stmt.bindLong(9, enablePush ? 1l: 0l);
        }
 
        Boolean enablePushDnd = entity.getEnablePushDnd();
        if (enablePushDnd != null) {
            stmt.bindLong(10, enablePushDnd ? 1l: 0l);
        }
 
        Boolean replyNotify = entity.getReplyNotify();
        if (replyNotify != null) {
            stmt.bindLong(11, replyNotify ? 1l: 0l);
        }
 
        Boolean planNotify = entity.getPlanNotify();
        if (planNotify != null) {
            stmt.bindLong(12, planNotify ? 1l: 0l);
        }
 
        Integer notifyType = entity.getNotifyType();
        if (notifyType != null) {
            stmt.bindLong(13, notifyType);
        }
 
        Boolean allowSound = entity.getAllowSound();
        if (allowSound != null) {
            stmt.bindLong(14, allowSound ? 1l: 0l);
        }
 
        Boolean allowVibrate = entity.getAllowVibrate();
        if (allowVibrate != null) {
            stmt.bindLong(15, allowVibrate ? 1l: 0l);
        }
        // Always bound, since the getter returns a primitive and the column is NOT NULL.
        stmt.bindLong(16, entity.getUserAccountId());
    }

    /**
     * After the base class registers the entity, hands it this DAO's session.
     */
    @Override
    protected void attachEntity(AccountConfigurationEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc 通过游标在0偏移处读key*/
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, hence offset plus zero; a NULL there
        // yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc 读取Entity从游标第offset的所有列开始*/ 
    @Override
    public AccountConfigurationEntity readEntity(Cursor cursor, int offset) {
        // Reads the 16 columns starting at offset, so the same code serves a plain row (offset 0)
        // and a joined row; each nullable column checks isNull first, and a Boolean is true for
        // any nonzero stored value, so 1 reads as true and 0 as false.
        AccountConfigurationEntity entity = new AccountConfigurationEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // baseApiUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // baseAuthUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // baseContentUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chatServerHost
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // chatServerPort
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // dndDuration
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dndStartTime
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // enablePush
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // enablePushDnd
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // replyNotify
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // planNotify
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // notifyType
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // allowSound
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // allowVibrate
            cursor.getLong(offset + 15) // userAccountId
        );
        return entity;
    }
     
    /** @inheritdoc 从游标第offset列开始读取到已有的entity*/ 
    @Override
    public void readEntity(Cursor cursor, AccountConfigurationEntity entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructing
        // readEntity, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBaseApiUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBaseAuthUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBaseContentUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChatServerHost(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChatServerPort(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDndDuration(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDndStartTime(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setEnablePush(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setEnablePushDnd(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setReplyNotify(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setPlanNotify(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setNotifyType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setAllowSound(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setAllowVibrate(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setUserAccountId(cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc 插入后更新row-id 返回key*/
    @Override
    protected Long updateKeyAfterInsert(AccountConfigurationEntity entity, long rowId) {
        // Copies the rowid SQLite assigned back into the entity, so an entity inserted with a null
        // id carries its new key afterwards; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc 对于非空实体返回key*/
    @Override
    public Long getKey(AccountConfigurationEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc 是否可以更新*/
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update statements for this entity.
        return true;
    }

    /**
     * Cached SELECT prefix for deep queries, built on first use and reused afterwards.
     */
    private String selectDeep;

    /**
     * Builds "SELECT <T columns>,<T0 columns> FROM ... LEFT JOIN ..." ending in a space, so
     * callers append a clause such as "WHERE ..." directly; configuration columns come first under
     * alias T, then user account columns under T0, the layout loadCurrentDeep expects.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserAccountEntityDao().getAllColumns());
            builder.append(" FROM ACCOUNT_CONFIGURATION_ENTITY T");
            // LEFT JOIN keeps configuration rows whose USER_ACCOUNT_ID has no matching user
            // account; the T0 columns then come back NULL.
            builder.append(" LEFT JOIN USER_ACCOUNT_ENTITY T0 ON T.'USER_ACCOUNT_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Turns one joined cursor row into a configuration entity with its user account attached; lock
     * is passed on to loadCurrent and says whether it should lock the identity scope itself.
     */
    protected AccountConfigurationEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        AccountConfigurationEntity entity = loadCurrent(cursor, 0, lock);
        // User account columns start right after this table's own; with 16 columns here, at cursor
        // index 16.
        int offset = getAllColumns().length;

        // The user account is set only when a non-null entity comes back, so a row without a match
        // leaves the relation as loadCurrent produced it.
        UserAccountEntity userAccountEntity = loadCurrentOther(daoSession.getUserAccountEntityDao(), cursor, offset);
        if (userAccountEntity != null) {
            entity.setUserAccountEntity(userAccountEntity);
        }

        return entity;    
    }
    
    public AccountConfigurationEntity loadDeep(Long key) {
        // Deep loading by key needs exactly one primary key column, which this table has in _id.
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bound argument for the "T._id=?" condition appended above.
        String[] keyArray = new String[]{ key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row triggers the exception below, since a primary
            // key lookup must be unique.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no outer code holds the identity scope lock for this single
            // read.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new AccountConfigurationEntity objects. */
    public List<AccountConfigurationEntity> loadAllDeepFromCursor(Cursor cursor) {
        // The count presizes the list and the identity scope; an empty cursor returns an empty
        // list without touching the scope.
        int count = cursor.getCount();
        List<AccountConfigurationEntity> list = new ArrayList<AccountConfigurationEntity>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop, which is why each row is loaded with
            // lock false; the finally block releases it even if a row fails to load.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether loading succeeds or throws, so callers must not use it afterwards.
     */
    protected List<AccountConfigurationEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<AccountConfigurationEntity> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the prefix's trailing space, so it must start
        // with its own keyword, for example "WHERE T.USER_ACCOUNT_ID=?", using T and T0 as table
        // aliases; selectionArg fills its "?" placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
