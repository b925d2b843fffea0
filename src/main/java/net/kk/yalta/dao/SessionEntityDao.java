/*
 * Maps SessionEntity objects to the SESSION_ENTITY table through greenDAO's AbstractDao, keyed by
 * the Long id in _id. Besides the DDL helpers, it has bind and read methods that convert between
 * the entity's five fields and the statement or cursor columns. It keeps the DaoSession it was
 * built with and hands it to every entity it attaches. That session is what lets a SessionEntity
 * load its message list and call delete, update and refresh on itself. Column order is shared by
 * the Properties ordinals, the DDL, the bind index (ordinal plus one) and the cursor offset.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SESSION_ENTITY.
*/
public class SessionEntityDao extends AbstractDao<SessionEntity, Long> {

    public static final String TABLENAME = "SESSION_ENTITY";

    /**
     * Properties of entity SessionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupIdOnRabbit = new Property(1, String.class, "groupIdOnRabbit", false, "GROUP_ID_ON_RABBIT");
        public final static Property Groupname = new Property(2, String.class, "groupname", false, "GROUPNAME");
        /**
         * MEDICALCASE_ID is a TEXT column here, unlike the INTEGER MEDICALCASE_ID_AS_FK of
         * RESOURCE_ENTITY.
         */
        public final static Property MedicalcaseId = new Property(3, String.class, "medicalcaseId", false, "MEDICALCASE_ID");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attached entities receive a null session.
     */
    private DaoSession daoSession;

    public SessionEntityDao(DaoConfig config) {
        super(config);
    }
    
    public SessionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so creating a table that already exists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SESSION_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GROUP_ID_ON_RABBIT' TEXT," + // 1: groupIdOnRabbit
                "'GROUPNAME' TEXT," + // 2: groupname
                "'MEDICALCASE_ID' TEXT," + // 3: medicalcaseId
                "'TYPE' INTEGER );"); // 4: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SESSION_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SessionEntity entity) {
        // Cleared first because the statement is reused; null fields below stay unbound and are
        // written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite chooses the row id on insert.
            stmt.bindLong(1, id);
        }
 
        String groupIdOnRabbit = entity.getGroupIdOnRabbit();
        if (groupIdOnRabbit != null) {
            stmt.bindString(2, groupIdOnRabbit);
        }
 
        String groupname = entity.getGroupname();
        if (groupname != null) {
            stmt.bindString(3, groupname);
        }
 
        String medicalcaseId = entity.getMedicalcaseId();
        if (medicalcaseId != null) {
            stmt.bindString(4, medicalcaseId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
    }

    @Override
    protected void attachEntity(SessionEntity entity) {
        // The base class runs first, then the session is injected. An entity attached with a null
        // session gets a null DAO, and its delete, update and refresh throw DaoException.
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
    public SessionEntity readEntity(Cursor cursor, int offset) {
        // Each argument reads cursor index offset plus its column number, and a NULL column
        // becomes null.
        SessionEntity entity = new SessionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupIdOnRabbit
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // medicalcaseId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SessionEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupIdOnRabbit(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMedicalcaseId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SessionEntity entity, long rowId) {
        // Stores the SQLite-assigned row id in the entity after insert, so a later update, delete
        // or refresh can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SessionEntity entity) {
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
    
}
