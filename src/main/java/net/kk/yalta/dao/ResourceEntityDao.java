/*
 * Maps ResourceEntity objects to the RESOURCE_ENTITY SQLite table through greenDAO's AbstractDao,
 * keyed by the Long id in column _id. The static createTable and dropTable run the schema DDL.
 * bindValues copies an entity into an insert or update statement, and readKey and the readEntity
 * methods copy a cursor row back. Column positions stay in step across the Properties ordinals,
 * the DDL order, the bind indexes (ordinal plus one) and the cursor offsets. A lazily built,
 * cached query lists all rows whose MEDICALCASE_ID_AS_FK equals a given value.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table RESOURCE_ENTITY.
*/
public class ResourceEntityDao extends AbstractDao<ResourceEntity, Long> {

    public static final String TABLENAME = "RESOURCE_ENTITY";

    /**
     * Properties of entity ResourceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteUrl = new Property(1, String.class, "remoteUrl", false, "REMOTE_URL");
        public final static Property MedicalcaseIdAsFK = new Property(2, Long.class, "medicalcaseIdAsFK", false, "MEDICALCASE_ID_AS_FK");
    };

    /**
     * Built on first use by _queryMedicalcaseEntity_ResourceList and reused afterwards; it is
     * guarded by the lock on this DAO.
     */
    private Query<ResourceEntity> medicalcaseEntity_ResourceListQuery;

    public ResourceEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the prefix makes the call a no-op when the table already exists
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_URL' TEXT," + // 1: remoteUrl
                "'MEDICALCASE_ID_AS_FK' INTEGER );"); // 2: medicalcaseIdAsFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceEntity entity) {
        // The statement is reused across rows, so old bindings are cleared first; any field left
        // null below stays unbound and is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite, as for any INTEGER PRIMARY KEY, assigns the
            // next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(2, remoteUrl);
        }
 
        Long medicalcaseIdAsFK = entity.getMedicalcaseIdAsFK();
        if (medicalcaseIdAsFK != null) {
            stmt.bindLong(3, medicalcaseIdAsFK);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceEntity readEntity(Cursor cursor, int offset) {
        ResourceEntity entity = new ResourceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteUrl
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // medicalcaseIdAsFK
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMedicalcaseIdAsFK(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceEntity entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so an entity inserted with a
        // null id that becomes row 7 afterwards reports getId() == 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceEntity entity) {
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
    
    /** Internal query to resolve the "resourceList" to-many relationship of MedicalcaseEntity. */
    public List<ResourceEntity> _queryMedicalcaseEntity_ResourceList(Long medicalcaseIdAsFK) {
        synchronized (this) {
            // The check runs under the DAO lock so that concurrent first calls build the query
            // only once.
            if (medicalcaseEntity_ResourceListQuery == null) {
                QueryBuilder<ResourceEntity> queryBuilder = queryBuilder();
                // The condition has a single parameter, index 0, which each call overwrites with
                // the requested id before listing.
                queryBuilder.where(Properties.MedicalcaseIdAsFK.eq(null));
                medicalcaseEntity_ResourceListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so the setParameter below
        // does not disturb a call running on another thread.
        Query<ResourceEntity> query = medicalcaseEntity_ResourceListQuery.forCurrentThread();
        query.setParameter(0, medicalcaseIdAsFK);
        return query.list();
    }

}
