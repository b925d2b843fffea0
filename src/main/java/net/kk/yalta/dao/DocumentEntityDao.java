/*
 * Maps DocumentEntity objects to the DOCUMENT_ENTITY SQLite table for greenDAO's AbstractDao base
 * class. Properties fixes each field's column ordinal, createTable and dropTable manage the
 * schema, bindValues writes an entity into a prepared statement, and the readKey and readEntity
 * overloads turn a cursor row back into objects. After an insert, updateKeyAfterInsert copies the
 * new row id into the entity so getKey can return it later. Every column is nullable, so a null
 * field is stored as SQL NULL and read back as null.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table DOCUMENT_ENTITY.
*/
public class DocumentEntityDao extends AbstractDao<DocumentEntity, Long> {

    public static final String TABLENAME = "DOCUMENT_ENTITY";

    /**
     * Properties of entity DocumentEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the cursor column index used in readEntity and is one less than the
         * 1-based bind index in bindValues; Title, for example, is ordinal 2, read at offset + 2
         * and bound at index 3. Only Id is marked as primary key, mapped to the '_id' column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DocumentId = new Property(1, String.class, "documentId", false, "DOCUMENT_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Date = new Property(4, String.class, "date", false, "DATE");
        public final static Property Summary = new Property(5, String.class, "summary", false, "SUMMARY");
    };

    public DocumentEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DocumentEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DOCUMENT_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DOCUMENT_ID' TEXT," + // 1: documentId
                "'TITLE' TEXT," + // 2: title
                "'TYPE' INTEGER," + // 3: type
                "'DATE' TEXT," + // 4: date
                "'SUMMARY' TEXT );"); // 5: summary
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOCUMENT_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DocumentEntity entity) {
        // Null fields are skipped below rather than bound, so without clearing a skipped slot
        // would keep a value from an earlier bind; after clearBindings it goes out as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // For an insert, a null id leaves slot 1 NULL, and SQLite then picks a new row id for
            // the INTEGER PRIMARY KEY column.
            stmt.bindLong(1, id);
        }
 
        String documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindString(2, documentId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(6, summary);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row, 0 for a plain query; the
        // key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DocumentEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the six columns starting at offset, turning SQL NULL into null
        // for each field.
        DocumentEntity entity = new DocumentEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // documentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // summary
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DocumentEntity entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructing
        // overload, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocumentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSummary(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DocumentEntity entity, long rowId) {
        // Copies the row id of the newly inserted row into the entity, so an entity inserted with
        // a null id now carries its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DocumentEntity entity) {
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
