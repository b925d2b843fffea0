/*
 * Maps ReportEntity objects to and from the REPORT_ENTITY table, using one fixed column order
 * shared by Properties, the CREATE TABLE list, bindValues and readEntity. Two fields need
 * conversion: the Boolean isReport is stored as an INTEGER 1 or 0, and the Date reportDate as its
 * millisecond time value. When built with a DaoSession, the DAO keeps it and hands it to every
 * entity it attaches. That session is what lets a ReportEntity load its relation list lazily and
 * call delete, update and refresh on itself.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table REPORT_ENTITY.
*/
public class ReportEntityDao extends AbstractDao<ReportEntity, Long> {

    public static final String TABLENAME = "REPORT_ENTITY";

    /**
     * Properties of entity ReportEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReportId = new Property(1, String.class, "reportId", false, "REPORT_ID");
        /**
         * Ordinals 2 and 7 are stored in INTEGER columns even though their Java types are Boolean
         * and Date; bindValues and readEntity do the conversion.
         */
        public final static Property IsReport = new Property(2, Boolean.class, "isReport", false, "IS_REPORT");
        public final static Property SexType = new Property(3, String.class, "sexType", false, "SEX_TYPE");
        public final static Property Age = new Property(4, Integer.class, "age", false, "AGE");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Result = new Property(6, String.class, "result", false, "RESULT");
        public final static Property ReportDate = new Property(7, java.util.Date.class, "reportDate", false, "REPORT_DATE");
        public final static Property Advicetype = new Property(8, String.class, "advicetype", false, "ADVICETYPE");
        public final static Property MedicalcaseId = new Property(9, String.class, "medicalcaseId", false, "MEDICALCASE_ID");
        public final static Property TeamName = new Property(10, String.class, "teamName", false, "TEAM_NAME");
    };

    /**
     * Stays null when the one-argument constructor is used. attachEntity then passes null, so
     * attached entities cannot resolve relations or use their own delete, update and refresh.
     */
    private DaoSession daoSession;

    public ReportEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ReportEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // REPORT_DATE holds milliseconds and IS_REPORT holds 1 or 0. Any change to this column
        // order must also move the matching bind index and cursor offset.
        db.execSQL("CREATE TABLE " + constraint + "'REPORT_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REPORT_ID' TEXT," + // 1: reportId
                "'IS_REPORT' INTEGER," + // 2: isReport
                "'SEX_TYPE' TEXT," + // 3: sexType
                "'AGE' INTEGER," + // 4: age
                "'DESCRIPTION' TEXT," + // 5: description
                "'RESULT' TEXT," + // 6: result
                "'REPORT_DATE' INTEGER," + // 7: reportDate
                "'ADVICETYPE' TEXT," + // 8: advicetype
                "'MEDICALCASE_ID' TEXT," + // 9: medicalcaseId
                "'TEAM_NAME' TEXT );"); // 10: teamName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REPORT_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ReportEntity entity) {
        // Clears the previous bindings so that fields which are null here are written as NULL, not
        // as an earlier entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String reportId = entity.getReportId();
        if (reportId != null) {
            stmt.bindString(2, reportId);
        }
 
        Boolean isReport = entity.getIsReport();
        if (isReport != null) {
            // True is bound as 1 and false as 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(3, isReport ? 1l: 0l);
        }
 
        String sexType = entity.getSexType();
        if (sexType != null) {
            stmt.bindString(4, sexType);
        }
 
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(5, age);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(7, result);
        }
 
        java.util.Date reportDate = entity.getReportDate();
        if (reportDate != null) {
            // Stores the date as milliseconds from the epoch; for example, a Date one second after
            // the epoch is bound as 1000. readEntity rebuilds it with new Date(long).
            stmt.bindLong(8, reportDate.getTime());
        }
 
        String advicetype = entity.getAdvicetype();
        if (advicetype != null) {
            stmt.bindString(9, advicetype);
        }
 
        String medicalcaseId = entity.getMedicalcaseId();
        if (medicalcaseId != null) {
            stmt.bindString(10, medicalcaseId);
        }
 
        String teamName = entity.getTeamName();
        if (teamName != null) {
            stmt.bindString(11, teamName);
        }
    }

    @Override
    protected void attachEntity(ReportEntity entity) {
        // After the superclass step, the entity receives this DAO's session, from which
        // ReportEntity also looks up its own DAO for delete, update and refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the start of this entity's block in the cursor; a NULL
        // there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ReportEntity readEntity(Cursor cursor, int offset) {
        // Column offset+2 is read as a short and compared with 0, and offset+7 is wrapped back
        // into a Date. Because of the isNull checks, a NULL in either column stays null instead of
        // becoming false or the epoch.
        ReportEntity entity = new ReportEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // reportId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isReport
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sexType
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // age
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // result
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // reportDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // advicetype
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // medicalcaseId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // teamName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReportEntity entity, int offset) {
        // Refills an existing entity in place, using the same offsets and conversions as the
        // constructor form above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReportId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsReport(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setSexType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAge(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResult(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReportDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setAdvicetype(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMedicalcaseId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTeamName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ReportEntity entity, long rowId) {
        // Because _id is the SQLite row id, the insert's rowId is the key. It is written back so
        // the entity can be found again by id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ReportEntity entity) {
        // Returns null for a null entity rather than throwing.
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
