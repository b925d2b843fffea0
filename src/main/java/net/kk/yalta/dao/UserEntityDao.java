/*
 * Maps the USER_ENTITY table to UserEntity objects for greenDAO. It creates and drops the table,
 * binds entity fields to insert statements by column order, and reads cursor rows back at any
 * column offset. The deep methods build one SELECT that left-joins the linked account and doctor
 * rows. They then split each result row across the three DAOs by column offset, and they need the
 * session passed to the two-argument constructor.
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
 * DAO for table USER_ENTITY.
*/
public class UserEntityDao extends AbstractDao<UserEntity, Long> {

    public static final String TABLENAME = "USER_ENTITY";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name. Each
         * ordinal is the column's position in createTable, its cursor offset in readEntity, and
         * one less than its bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property UserIdForChat = new Property(5, String.class, "userIdForChat", false, "USER_ID_FOR_CHAT");
        public final static Property UserType = new Property(6, Integer.class, "userType", false, "USER_TYPE");
        public final static Property AccountIdAsFK = new Property(7, Long.class, "accountIdAsFK", false, "ACCOUNT_ID_AS_FK");
        public final static Property DoctorIdAsFK = new Property(8, Long.class, "doctorIdAsFK", false, "DOCTOR_ID_AS_FK");
    };

    /**
     * Set only by the two-argument constructor. attachEntity and all deep loading read it, so they
     * need that constructor.
     */
    private DaoSession daoSession;

    public UserEntityDao(DaoConfig config) {
        super(config);
    }
    
    public UserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so a row inserted with a null
        // id gets a generated one, which updateKeyAfterInsert copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'USER_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'NAME' TEXT," + // 2: name
                "'NICK_NAME' TEXT," + // 3: nickName
                "'AVATAR' TEXT," + // 4: avatar
                "'USER_ID_FOR_CHAT' TEXT," + // 5: userIdForChat
                "'USER_TYPE' INTEGER," + // 6: userType
                "'ACCOUNT_ID_AS_FK' INTEGER," + // 7: accountIdAsFK
                "'DOCTOR_ID_AS_FK' INTEGER );"); // 8: doctorIdAsFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserEntity entity) {
        // The statement is reused between entities. Clearing first makes every null field below
        // stay unbound, which stores SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String userIdForChat = entity.getUserIdForChat();
        if (userIdForChat != null) {
            stmt.bindString(6, userIdForChat);
        }
 
        Integer userType = entity.getUserType();
        if (userType != null) {
            // The Integer is unboxed and widened to long, because SQLite stores all integer types
            // the same way.
            stmt.bindLong(7, userType);
        }
 
        Long accountIdAsFK = entity.getAccountIdAsFK();
        if (accountIdAsFK != null) {
            stmt.bindLong(8, accountIdAsFK);
        }
 
        Long doctorIdAsFK = entity.getDoctorIdAsFK();
        if (doctorIdAsFK != null) {
            stmt.bindLong(9, doctorIdAsFK);
        }
    }

    @Override
    protected void attachEntity(UserEntity entity) {
        super.attachEntity(entity);
        // Gives the entity its session so it can resolve its own relations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader take the user columns from a wider joined row. The plain
        // load passes 0; the other DAOs read their columns further along the same row.
        UserEntity entity = new UserEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userIdForChat
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // userType
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // accountIdAsFK
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // doctorIdAsFK
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserIdForChat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAccountIdAsFK(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDoctorIdAsFK(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserEntity entity, long rowId) {
        // Copies the generated rowid into the entity, so an entity inserted with a null id has its
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update and refresh on these entities.
        return true;
    }
    
    /**
     * Caches the joined SELECT after its first build, since the column lists do not change.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserAccountEntityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getDoctorEntityDao().getAllColumns());
            builder.append(" FROM USER_ENTITY T");
            // The LEFT JOINs keep a user row that has no matching account or doctor; those joined
            // columns come back NULL.
            builder.append(" LEFT JOIN USER_ACCOUNT_ENTITY T0 ON T.'ACCOUNT_ID_AS_FK'=T0.'_id'");
            builder.append(" LEFT JOIN DOCTOR_ENTITY T1 ON T.'DOCTOR_ID_AS_FK'=T1.'_id'");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        UserEntity entity = loadCurrent(cursor, 0, lock);
        // Assumes the column order of getSelectDeep. The user's nine columns come first, so the
        // account columns start at offset 9, and the doctor columns start at 9 plus the account
        // DAO's column count.
        int offset = getAllColumns().length;

        UserAccountEntity account = loadCurrentOther(daoSession.getUserAccountEntityDao(), cursor, offset);
        entity.setAccount(account);
        offset += daoSession.getUserAccountEntityDao().getAllColumns().length;

        DoctorEntity doctor = loadCurrentOther(daoSession.getDoctorEntityDao(), cursor, offset);
        entity.setDoctor(doctor);

        return entity;    
    }

    public UserEntity loadDeep(Long key) {
        // Requires a single-column primary key; a null key returns null without a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder on each key column under alias T, filled by
        // keyArray below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws with the row count, so a key that
            // matches twice is reported instead of silently taking the first row.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because no caller here holds the identity-scope lock for this
            // single load.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UserEntity objects. */
    public List<UserEntity> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<UserEntity> list = new ArrayList<UserEntity>(count);
        
        if (cursor.moveToFirst()) {
            // Takes the identity-scope lock once for the whole loop and sizes it for count
            // entries, so each row below loads with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally, so a row that fails to load does not leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even when loading throws; loadAllDeepFromCursor itself leaves closing to
     * the caller.
     */
    protected List<UserEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserEntity> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the SELECT's trailing space, so it must start
        // with WHERE (or another clause) and use the aliases T, T0 and T1.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
