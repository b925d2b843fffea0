/*
 * Maps PatientEntity objects to and from the PATIENT_ENTITY SQLite table on top of greenDAO's
 * AbstractDao. Four places must line up: the Properties ordinals, the CREATE TABLE column list,
 * the 1-based bind indexes in bindValues and the cursor offsets in readEntity. A new column
 * therefore has to be added to all of them at the same position. An insert binds every non-null
 * field, lets SQLite choose the id when it is null, and then copies the row id back into the
 * entity.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PATIENT_ENTITY.
*/
public class PatientEntityDao extends AbstractDao<PatientEntity, Long> {

    public static final String TABLENAME = "PATIENT_ENTITY";

    /**
     * Properties of entity PatientEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Each ordinal equals the column's position in
         * the table and its offset from the start of this entity's block in a cursor.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PatientId = new Property(1, String.class, "patientId", false, "PATIENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Num1 = new Property(3, Integer.class, "num1", false, "NUM1");
        public final static Property Num2 = new Property(4, Integer.class, "num2", false, "NUM2");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
    };

    public PatientEntityDao(DaoConfig config) {
        super(config);
    }
    
    public PatientEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite row id, which is why
        // updateKeyAfterInsert can store the insert's rowId as the entity id. With ifNotExists
        // true, the statement begins CREATE TABLE IF NOT EXISTS and does nothing when the table
        // already exists.
        db.execSQL("CREATE TABLE " + constraint + "'PATIENT_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PATIENT_ID' TEXT," + // 1: patientId
                "'NAME' TEXT," + // 2: name
                "'NUM1' INTEGER," + // 3: num1
                "'NUM2' INTEGER," + // 4: num2
                "'IMG' TEXT );"); // 5: img
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PATIENT_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PatientEntity entity) {
        // A reused statement may still hold the previous entity's values. Clearing first leaves
        // every null field unbound, which SQLite stores as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal: id (ordinal 0) goes to
            // index 1, and img (ordinal 5) goes to index 6.
            stmt.bindLong(1, id);
        }
 
        String patientId = entity.getPatientId();
        if (patientId != null) {
            stmt.bindString(2, patientId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer num1 = entity.getNum1();
        if (num1 != null) {
            stmt.bindLong(4, num1);
        }
 
        Integer num2 = entity.getNum2();
        if (num2 != null) {
            stmt.bindLong(5, num2);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PatientEntity readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor, so the same code can read
        // a plain row at offset 0 or a block inside a wider row. Each column is checked with
        // isNull first, so SQL NULL becomes a null field rather than 0.
        PatientEntity entity = new PatientEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // patientId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // num1
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // num2
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // img
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PatientEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPatientId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNum1(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setNum2(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PatientEntity entity, long rowId) {
        // Copies the database-chosen row id into the entity so later updates and deletes can find
        // the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PatientEntity entity) {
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
