/*
 * Maps ReportUserRelationEntity rows, each linking a REPORT_ENTITY row id to a USER_ENTITY row id,
 * to and from the REPORT_USER_RELATION_ENTITY table. Besides plain load and store, it answers
 * ReportEntity's lookup of its relation rows through a parameterized query that is built once and
 * reused. It also offers deep loads, which join the report and user rows into one cursor and split
 * each row by column offsets. The DaoSession is needed both for attaching entities and for
 * reaching the report and user DAOs during deep loads.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table REPORT_USER_RELATION_ENTITY.
*/
public class ReportUserRelationEntityDao extends AbstractDao<ReportUserRelationEntity, Long> {

    public static final String TABLENAME = "REPORT_USER_RELATION_ENTITY";

    /**
     * Properties of entity ReportUserRelationEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReportIdPK = new Property(1, long.class, "reportIdPK", false, "REPORT_ID_PK");
        public final static Property UserIdPK = new Property(2, long.class, "userIdPK", false, "USER_ID_PK");
    };

    private DaoSession daoSession;

    /**
     * Built lazily on the first relation lookup and reused afterwards; it holds one parameter, the
     * report id.
     */
    private Query<ReportUserRelationEntity> reportEntity_UserRelcationListQuery;

    public ReportUserRelationEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ReportUserRelationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both link columns are NOT NULL, so every stored relation row carries a report id and a
        // user id.
        db.execSQL("CREATE TABLE " + constraint + "'REPORT_USER_RELATION_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REPORT_ID_PK' INTEGER NOT NULL ," + // 1: reportIdPK
                "'USER_ID_PK' INTEGER NOT NULL );"); // 2: userIdPK
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REPORT_USER_RELATION_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ReportUserRelationEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the schema forbids NULL here and the values come as
        // primitive longs.
        stmt.bindLong(2, entity.getReportIdPK());
        stmt.bindLong(3, entity.getUserIdPK());
    }

    @Override
    protected void attachEntity(ReportUserRelationEntity entity) {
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
    public ReportUserRelationEntity readEntity(Cursor cursor, int offset) {
        // The two link columns are read directly with getLong because the schema rules out NULL in
        // them.
        ReportUserRelationEntity entity = new ReportUserRelationEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // reportIdPK
            cursor.getLong(offset + 2) // userIdPK
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReportUserRelationEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReportIdPK(cursor.getLong(offset + 1));
        entity.setUserIdPK(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ReportUserRelationEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ReportUserRelationEntity entity) {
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
    
    /** Internal query to resolve the "userRelcationList" to-many relationship of ReportEntity. */
    public List<ReportUserRelationEntity> _queryReportEntity_UserRelcationList(long reportIdPK) {
        // The lock ensures the shared query is built only once, even if two threads ask at the
        // same time. eq(null) only reserves the parameter slot that setParameter fills on each
        // call.
        synchronized (this) {
            if (reportEntity_UserRelcationListQuery == null) {
                QueryBuilder<ReportUserRelationEntity> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ReportIdPK.eq(null));
                reportEntity_UserRelcationListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting parameter 0
        // cannot change another thread's lookup. For reportIdPK 5, the list holds every relation
        // row whose REPORT_ID_PK is 5.
        Query<ReportUserRelationEntity> query = reportEntity_UserRelcationListQuery.forCurrentThread();
        query.setParameter(0, reportIdPK);
        return query.list();
    }

    private String selectDeep;

    /**
     * Builds the joined SELECT once and caches it: relation columns under alias T come first, then
     * all report columns as T0, then all user columns as T1. LEFT JOIN keeps relation rows whose
     * report or user is missing, with NULLs in those columns. The trailing space lets callers
     * append a WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getReportEntityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserEntityDao().getAllColumns());
            builder.append(" FROM REPORT_USER_RELATION_ENTITY T");
            builder.append(" LEFT JOIN REPORT_ENTITY T0 ON T.'REPORT_ID_PK'=T0.'_id'");
            builder.append(" LEFT JOIN USER_ENTITY T1 ON T.'USER_ID_PK'=T1.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ReportUserRelationEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        ReportUserRelationEntity entity = loadCurrent(cursor, 0, lock);
        // Report columns start right after the relation's own three columns, at offset 3. The user
        // block starts after the eleven report columns, at offset 14.
        int offset = getAllColumns().length;

        ReportEntity report = loadCurrentOther(daoSession.getReportEntityDao(), cursor, offset);
         // setReport is called only when loadCurrentOther returns a report; otherwise the field is
         // left untouched.
         if(report != null) {
            entity.setReport(report);
        }
        offset += daoSession.getReportEntityDao().getAllColumns().length;

        // Reads the user block at the second computed offset and attaches it through setDoctor
        // when present.
        UserEntity doctor = loadCurrentOther(daoSession.getUserEntityDao(), cursor, offset);
         if(doctor != null) {
            entity.setDoctor(doctor);
        }

        return entity;    
    }

    public ReportUserRelationEntity loadDeep(Long key) {
        // Requires a single-column primary key, since the key is passed as one string argument. A
        // null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        // The SQL ends in a WHERE on T's key column with a ? placeholder. The key's decimal text
        // is bound to it, so key 42 becomes "42".
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws IllegalStateException with the row
            // count. Exactly one row is loaded with lock true.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the throw above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ReportUserRelationEntity objects. */
    public List<ReportUserRelationEntity> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the cursor's row count up front. An empty cursor returns an empty
        // list without touching the identity scope.
        int count = cursor.getCount();
        List<ReportUserRelationEntity> list = new ArrayList<ReportUserRelationEntity>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and grown by count entries, so
            // each row is loaded with lock false. The finally block releases the lock even if a
            // row fails.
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
     * loadAllDeepFromCursor leaves the cursor open; this wrapper closes it whether loading
     * succeeds or throws.
     */
    protected List<ReportUserRelationEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ReportUserRelationEntity> queryDeep(String where, String... selectionArg) {
        // where is appended right after the SELECT's trailing space, so it must carry its own
        // WHERE keyword and use the T, T0 and T1 aliases. For example, pass "WHERE
        // T.'USER_ID_PK'=?" with the argument "7".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
