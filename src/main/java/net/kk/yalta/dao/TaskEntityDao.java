/*
 * Maps TaskEntity objects to the TASK_ENTITY table through greenDAO's AbstractDao, keyed by the
 * Long id in _id. createTable and dropTable run the DDL. bindValues writes the twelve fields into
 * an insert or update statement, and readKey and both readEntity forms rebuild them from a cursor.
 * The columns here have no boolean or date type, so Boolean fields travel as INTEGER 1 or 0 and
 * Date fields as epoch milliseconds. Column order is shared by the Properties ordinals, the DDL,
 * the bind index (ordinal plus one) and the cursor offset, so a new or moved column must change
 * all four in step.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TASK_ENTITY.
*/
public class TaskEntityDao extends AbstractDao<TaskEntity, Long> {

    public static final String TABLENAME = "TASK_ENTITY";

    /**
     * Properties of entity TaskEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        /**
         * Boolean properties such as this one map to INTEGER columns holding 1 for true and 0 for
         * false.
         */
        public final static Property Notify = new Property(3, Boolean.class, "notify", false, "NOTIFY");
        /**
         * The Date property maps to an INTEGER column of milliseconds since the epoch.
         */
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        public final static Property InputContent = new Property(5, String.class, "inputContent", false, "INPUT_CONTENT");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property IsConsult = new Property(7, Boolean.class, "isConsult", false, "IS_CONSULT");
        public final static Property InputType = new Property(8, Integer.class, "inputType", false, "INPUT_TYPE");
        public final static Property IsUnread = new Property(9, Boolean.class, "isUnread", false, "IS_UNREAD");
        public final static Property Isinvited = new Property(10, Boolean.class, "isinvited", false, "ISINVITED");
        public final static Property Favoritenum = new Property(11, Integer.class, "favoritenum", false, "FAVORITENUM");
    };

    public TaskEntityDao(DaoConfig config) {
        super(config);
    }
    
    public TaskEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true prefixes IF NOT EXISTS, so an existing table is left as is rather than
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TASK_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TASK_ID' TEXT," + // 1: taskId
                "'TITLE' TEXT," + // 2: title
                "'NOTIFY' INTEGER," + // 3: notify
                "'DATE' INTEGER," + // 4: date
                "'INPUT_CONTENT' TEXT," + // 5: inputContent
                "'TYPE' INTEGER," + // 6: type
                "'IS_CONSULT' INTEGER," + // 7: isConsult
                "'INPUT_TYPE' INTEGER," + // 8: inputType
                "'IS_UNREAD' INTEGER," + // 9: isUnread
                "'ISINVITED' INTEGER," + // 10: isinvited
                "'FAVORITENUM' INTEGER );"); // 11: favoritenum
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TaskEntity entity) {
        // The statement is reused across rows, so earlier bindings are cleared first; every null
        // field below stays unbound and becomes NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns the next row id, which
            // updateKeyAfterInsert copies back.
            stmt.bindLong(1, id);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Boolean notify = entity.getNotify();
        if (notify != null) {
            // True binds 1 and false binds 0; a null Boolean binds nothing and stays NULL, keeping
            // three distinct states.
            stmt.bindLong(4, notify ? 1l: 0l);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as getTime() milliseconds; for example, new Date(60000) is written as 60000.
            stmt.bindLong(5, date.getTime());
        }
 
        String inputContent = entity.getInputContent();
        if (inputContent != null) {
            stmt.bindString(6, inputContent);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integers are bound as long and read back with getInt.
            stmt.bindLong(7, type);
        }
 
        Boolean isConsult = entity.getIsConsult();
        if (isConsult != null) {
            stmt.bindLong(8, isConsult ? 1l: 0l);
        }
 
        Integer inputType = entity.getInputType();
        if (inputType != null) {
            stmt.bindLong(9, inputType);
        }
 
        Boolean isUnread = entity.getIsUnread();
        if (isUnread != null) {
            stmt.bindLong(10, isUnread ? 1l: 0l);
        }
 
        Boolean isinvited = entity.getIsinvited();
        if (isinvited != null) {
            stmt.bindLong(11, isinvited ? 1l: 0l);
        }
 
        Integer favoritenum = entity.getFavoritenum();
        if (favoritenum != null) {
            stmt.bindLong(12, favoritenum);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TaskEntity readEntity(Cursor cursor, int offset) {
        // Column i of the entity is read at cursor index offset + i, so offset lets this entity's
        // columns sit after others in a wider row.
        TaskEntity entity = new TaskEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // notify
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // inputContent
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isConsult
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // inputType
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isUnread
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isinvited
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // favoritenum
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskEntity entity, int offset) {
        // Overwrites every field of an existing instance from the row, leaving no stale values,
        // for example when greenDAO refreshes an entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Booleans are read as getShort != 0: a stored 1, or any other nonzero value, gives true,
        // 0 gives false, and NULL gives null.
        entity.setNotify(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        // The millisecond value is turned back into a Date; for example, 60000 becomes new
        // Date(60000).
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setInputContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsConsult(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setInputType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsUnread(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsinvited(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setFavoritenum(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TaskEntity entity, long rowId) {
        // Writes the row id SQLite assigned on insert into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TaskEntity entity) {
        // Returns null for a null entity instead of throwing; the result is also null for an
        // entity that has not yet been inserted and still has a null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows from changed entities.
        return true;
    }
    
}
