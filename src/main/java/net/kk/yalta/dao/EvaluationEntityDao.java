/*
 * Maps EvaluationEntity objects to the EVALUATION_ENTITY SQLite table for greenDAO's AbstractDao.
 * Properties fixes column ordinals, createTable and dropTable manage the schema, bindValues writes
 * an entity into a prepared statement, and the readKey and readEntity overloads rebuild objects
 * from a cursor row starting at a given offset. After an insert the new row id is copied into the
 * entity by updateKeyAfterInsert. The Boolean isGood is the one field converted on the way in and
 * out, since it lives in an INTEGER column.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EVALUATION_ENTITY.
*/
public class EvaluationEntityDao extends AbstractDao<EvaluationEntity, Long> {

    public static final String TABLENAME = "EVALUATION_ENTITY";

    /**
     * Properties of entity EvaluationEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        /**
         * IsGood is a Boolean property but its column is created as INTEGER, so stored values are
         * 1, 0 or NULL.
         */
        public final static Property IsGood = new Property(2, Boolean.class, "isGood", false, "IS_GOOD");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Sign = new Property(4, String.class, "sign", false, "SIGN");
    };

    public EvaluationEntityDao(DaoConfig config) {
        super(config);
    }
    
    public EvaluationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EVALUATION_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TEXT' TEXT," + // 1: text
                "'IS_GOOD' INTEGER," + // 2: isGood
                "'DATE' TEXT," + // 3: date
                "'SIGN' TEXT );"); // 4: sign
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVALUATION_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EvaluationEntity entity) {
        // Null fields are skipped below, so clearing first keeps a slot from carrying a value from
        // an earlier bind; cleared slots go out as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        Boolean isGood = entity.getIsGood();
        if (isGood != null) {
            // true binds 1 and false binds 0; a null isGood is not bound and stays NULL.
            stmt.bindLong(3, isGood ? 1l: 0l);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(5, sign);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EvaluationEntity readEntity(Cursor cursor, int offset) {
        // Reads the five columns from offset onward; for isGood any non-zero value, such as 1 or
        // 2, becomes true and 0 becomes false, while NULL stays null.
        EvaluationEntity entity = new EvaluationEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isGood
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // sign
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EvaluationEntity entity, int offset) {
        // Refills an existing entity in place with the same column mapping, replacing every field
        // including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsGood(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSign(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EvaluationEntity entity, long rowId) {
        // Stores the new row's id in the entity so later calls to getKey return it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EvaluationEntity entity) {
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
        return true;
    }
    
}
