/*
 * Maps SearchLogEntity objects to the SEARCH_LOG_ENTITY table via greenDAO's AbstractDao, keyed by
 * the Long id in _id. createTable and dropTable issue the DDL. bindValues writes an entity's six
 * fields into a statement, and readKey and both readEntity forms read them back from a cursor.
 * Column order is shared by the Properties ordinals, the DDL, the bind index (ordinal plus one)
 * and the cursor offset, so adding or moving a column means changing all four. Dates travel as
 * millisecond longs, and integers are widened to long on write.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SEARCH_LOG_ENTITY.
*/
public class SearchLogEntityDao extends AbstractDao<SearchLogEntity, Long> {

    public static final String TABLENAME = "SEARCH_LOG_ENTITY";

    /**
     * Properties of entity SearchLogEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Keyword = new Property(1, String.class, "keyword", false, "KEYWORD");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        /**
         * The Date property maps to an INTEGER column; bindValues and readEntity convert through
         * milliseconds.
         */
        public final static Property SearchDate = new Property(3, java.util.Date.class, "searchDate", false, "SEARCH_DATE");
        public final static Property SearchTimes = new Property(4, Integer.class, "searchTimes", false, "SEARCH_TIMES");
        public final static Property Domain = new Property(5, Integer.class, "domain", false, "DOMAIN");
    };

    public SearchLogEntityDao(DaoConfig config) {
        super(config);
    }
    
    public SearchLogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true lets the table be created again without error when it already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SEARCH_LOG_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'KEYWORD' TEXT," + // 1: keyword
                "'USER_ID' TEXT," + // 2: userId
                "'SEARCH_DATE' INTEGER," + // 3: searchDate
                "'SEARCH_TIMES' INTEGER," + // 4: searchTimes
                "'DOMAIN' INTEGER );"); // 5: domain
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEARCH_LOG_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SearchLogEntity entity) {
        // Bindings left from the previous row would otherwise leak into this one; a field that is
        // null below is simply not bound and so lands as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When the id is null, _id is left unbound and SQLite assigns the next row id, which
            // updateKeyAfterInsert then stores in the entity.
            stmt.bindLong(1, id);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(2, keyword);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        java.util.Date searchDate = entity.getSearchDate();
        if (searchDate != null) {
            // The date is stored as milliseconds since the epoch; for example, new Date(1500)
            // binds 1500 and reads back as an equal Date.
            stmt.bindLong(4, searchDate.getTime());
        }
 
        Integer searchTimes = entity.getSearchTimes();
        if (searchTimes != null) {
            // Integer values are widened to long for binding and narrowed back with getInt when
            // read, which round-trips any int.
            stmt.bindLong(5, searchTimes);
        }
 
        Integer domain = entity.getDomain();
        if (domain != null) {
            stmt.bindLong(6, domain);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SearchLogEntity readEntity(Cursor cursor, int offset) {
        // Column i of the entity is at cursor index offset + i, so this entity's columns can start
        // after other columns in a wider row.
        SearchLogEntity entity = new SearchLogEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // keyword
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // searchDate
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // searchTimes
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // domain
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchLogEntity entity, int offset) {
        // Fills an existing instance in place, for example during a refresh, instead of allocating
        // a new one; the column mapping is the same as in the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSearchDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSearchTimes(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDomain(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SearchLogEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchLogEntity entity) {
        // A null entity yields a null key rather than an exception.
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
