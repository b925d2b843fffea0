/*
 * Maps UserAccountEntity to USER_ACCOUNT_ENTITY and adds deep loading, which fetches the linked
 * user and configuration rows in the same query. getSelectDeep builds and caches a SELECT with two
 * LEFT JOINs whose columns come in the order account, user, configuration. loadCurrentDeep walks
 * each cursor row with offsets in that same order and passes the related objects to the entity's
 * setters, so its lazy getters need no further query. loadDeep, queryDeep and
 * loadAllDeepFromCursor are the entry points, and they rely on the DaoSession kept by the
 * two-argument constructor.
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
 * DAO for table USER_ACCOUNT_ENTITY.
*/
public class UserAccountEntityDao extends AbstractDao<UserAccountEntity, Long> {

    public static final String TABLENAME = "USER_ACCOUNT_ENTITY";

    /**
     * Properties of entity UserAccountEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccessToken = new Property(1, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(2, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property UnreadGroupChatMessage = new Property(4, Integer.class, "unreadGroupChatMessage", false, "UNREAD_GROUP_CHAT_MESSAGE");
        public final static Property IsCurAccount = new Property(5, Boolean.class, "isCurAccount", false, "IS_CUR_ACCOUNT");
        /**
         * long.class, not Long.class, matching the NOT NULL column and the entity's primitive
         * field.
         */
        public final static Property UserIdAsFK = new Property(6, long.class, "userIdAsFK", false, "USER_ID_AS_FK");
        public final static Property ConfigurationIdAsFK = new Property(7, Long.class, "configurationIdAsFK", false, "CONFIGURATION_ID_AS_FK");
    };

    /**
     * Set only by the two-argument constructor; the deep queries and attachEntity read it to reach
     * the other DAOs and to hand a session to entities.
     */
    private DaoSession daoSession;

    public UserAccountEntityDao(DaoConfig config) {
        super(config);
    }
    
    public UserAccountEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID_AS_FK is NOT NULL, but no FOREIGN KEY clause is declared, so the links to the
        // other tables are plain values.
        db.execSQL("CREATE TABLE " + constraint + "'USER_ACCOUNT_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACCESS_TOKEN' TEXT," + // 1: accessToken
                "'REFRESH_TOKEN' TEXT," + // 2: refreshToken
                "'STATUS' INTEGER," + // 3: status
                "'UNREAD_GROUP_CHAT_MESSAGE' INTEGER," + // 4: unreadGroupChatMessage
                "'IS_CUR_ACCOUNT' INTEGER," + // 5: isCurAccount
                "'USER_ID_AS_FK' INTEGER NOT NULL ," + // 6: userIdAsFK
                "'CONFIGURATION_ID_AS_FK' INTEGER );"); // 7: configurationIdAsFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_ACCOUNT_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserAccountEntity entity) {
        // Clearing first means any nullable field left unbound below is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(2, accessToken);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(3, refreshToken);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        Integer unreadGroupChatMessage = entity.getUnreadGroupChatMessage();
        if (unreadGroupChatMessage != null) {
            stmt.bindLong(5, unreadGroupChatMessage);
        }
 
        Boolean isCurAccount = entity.getIsCurAccount();
        if (isCurAccount != null) {
            stmt.bindLong(6, isCurAccount ? 1l: 0l);
        }
        // Bound without a null check because the value is a primitive; an account whose user was
        // never set is written with 0.
        stmt.bindLong(7, entity.getUserIdAsFK());
 
        Long configurationIdAsFK = entity.getConfigurationIdAsFK();
        if (configurationIdAsFK != null) {
            stmt.bindLong(8, configurationIdAsFK);
        }
    }

    @Override
    protected void attachEntity(UserAccountEntity entity) {
        // After the base class registers the entity, it receives the session so its lazy getters
        // and delete/update/refresh work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserAccountEntity readEntity(Cursor cursor, int offset) {
        // Column 6 is read without an isNull check because USER_ID_AS_FK is NOT NULL and the
        // constructor takes a primitive long.
        UserAccountEntity entity = new UserAccountEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accessToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // refreshToken
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // unreadGroupChatMessage
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isCurAccount
            cursor.getLong(offset + 6), // userIdAsFK
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // configurationIdAsFK
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserAccountEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccessToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRefreshToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUnreadGroupChatMessage(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsCurAccount(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setUserIdAsFK(cursor.getLong(offset + 6));
        entity.setConfigurationIdAsFK(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserAccountEntity entity, long rowId) {
        // The new row id is stored in the entity so later update or delete calls on it reach the
        // same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserAccountEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Cached deep SELECT text, built once on first use and then reused by every deep query.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The aliases T, T0 and T1 name the account, user and configuration tables and must
            // match the join clauses below.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserEntityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getAccountConfigurationEntityDao().getAllColumns());
            builder.append(" FROM USER_ACCOUNT_ENTITY T");
            // LEFT JOIN keeps accounts that have no matching user or configuration row; the
            // columns for the missing side come back NULL.
            builder.append(" LEFT JOIN USER_ENTITY T0 ON T.'USER_ID_AS_FK'=T0.'_id'");
            builder.append(" LEFT JOIN ACCOUNT_CONFIGURATION_ENTITY T1 ON T.'CONFIGURATION_ID_AS_FK'=T1.'_id'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserAccountEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        // The account's own columns start at cursor offset 0; lock is passed on to control locking
        // of the identity scope.
        UserAccountEntity entity = loadCurrent(cursor, 0, lock);
        // The user's columns follow the account's. For example, with 8 account columns the user
        // starts at offset 8, and the configuration starts 8 plus the user's column count later.
        int offset = getAllColumns().length;

        // When the join found no user the result can be null, and setUser is skipped in that case
        // because it rejects null.
        UserEntity user = loadCurrentOther(daoSession.getUserEntityDao(), cursor, offset);
         if(user != null) {
            entity.setUser(user);
        }
        offset += daoSession.getUserEntityDao().getAllColumns().length;

        AccountConfigurationEntity configuration = loadCurrentOther(daoSession.getAccountConfigurationEntityDao(), cursor, offset);
        // setConfiguration accepts null, so no check is needed. It also sets configurationIdAsFK
        // from the loaded object's id and marks the relation as resolved.
        entity.setConfiguration(configuration);

        return entity;    
    }

    public UserAccountEntity loadDeep(Long key) {
        // Only one key value is bound below, so a single-column primary key is required.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's key column with a ? placeholder, which the key argument
        // fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes its arguments as strings, so the key is passed in text form.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null; more than one row sharing a single key is treated as an error.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because this single load does not already hold the identity-scope
            // lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UserAccountEntity objects. */
    public List<UserAccountEntity> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<UserAccountEntity> list = new ArrayList<UserAccountEntity>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries, so
            // each row is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in finally so an exception while reading rows does not leave the
                // scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * The cursor is closed even when reading fails, so callers of this helper must not use it
     * afterwards.
     */
    protected List<UserAccountEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserAccountEntity> queryDeep(String where, String... selectionArg) {
        // where is appended right after the SELECT and joins, so it must start with a keyword such
        // as WHERE and may refer to the aliases T, T0 and T1. selectionArg fills its ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
