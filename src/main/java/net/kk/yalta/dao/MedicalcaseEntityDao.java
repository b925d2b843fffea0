/*
 * Maps MedicalcaseEntity objects to the MEDICALCASE_ENTITY SQLite table for greenDAO's AbstractDao
 * and adds deep loading that joins each case with its report row. The usual parts bind an entity's
 * 26 fields into a statement and read them back, converting Boolean flags to 1 or 0 and Date
 * fields to millisecond longs. The deep methods share one cached SELECT from getSelectDeep that
 * puts the case columns first and the REPORT_ENTITY columns after them; loadCurrentDeep splits
 * each row at that boundary. They need the DaoSession given to the two-argument constructor, which
 * attachEntity also passes to entities.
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
 * DAO for table MEDICALCASE_ENTITY.
*/
public class MedicalcaseEntityDao extends AbstractDao<MedicalcaseEntity, Long> {

    public static final String TABLENAME = "MEDICALCASE_ENTITY";

    /**
     * Properties of entity MedicalcaseEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run 0 to 25 and equal the cursor column index used in readEntity; the bind
         * index in bindValues is ordinal + 1, so Text, ordinal 2, is bound at index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property MedicalcaseId = new Property(3, String.class, "medicalcaseId", false, "MEDICALCASE_ID");
        public final static Property Date = new Property(4, String.class, "date", false, "DATE");
        public final static Property ImgUrls = new Property(5, String.class, "imgUrls", false, "IMG_URLS");
        public final static Property IsEvaluated = new Property(6, Boolean.class, "isEvaluated", false, "IS_EVALUATED");
        public final static Property IsSolved = new Property(7, Boolean.class, "isSolved", false, "IS_SOLVED");
        public final static Property IsClosed = new Property(8, Boolean.class, "isClosed", false, "IS_CLOSED");
        public final static Property IsPickedUp = new Property(9, Boolean.class, "isPickedUp", false, "IS_PICKED_UP");
        public final static Property IsPickedUpTeam = new Property(10, Boolean.class, "isPickedUpTeam", false, "IS_PICKED_UP_TEAM");
        public final static Property PickedUpTeamName = new Property(11, String.class, "pickedUpTeamName", false, "PICKED_UP_TEAM_NAME");
        public final static Property PickedUpTeamId = new Property(12, String.class, "pickedUpTeamId", false, "PICKED_UP_TEAM_ID");
        /**
         * Date-typed properties live in INTEGER columns as milliseconds from Date.getTime().
         */
        public final static Property PickedUpDate = new Property(13, java.util.Date.class, "pickedUpDate", false, "PICKED_UP_DATE");
        public final static Property SendDate = new Property(14, java.util.Date.class, "sendDate", false, "SEND_DATE");
        public final static Property UserAvatar = new Property(15, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property DoctorAvatar = new Property(16, String.class, "doctorAvatar", false, "DOCTOR_AVATAR");
        public final static Property DoctorName = new Property(17, String.class, "doctorName", false, "DOCTOR_NAME");
        public final static Property Evaluationinfo = new Property(18, String.class, "evaluationinfo", false, "EVALUATIONINFO");
        public final static Property Isfav = new Property(19, Boolean.class, "isfav", false, "ISFAV");
        public final static Property ChatGroupId = new Property(20, String.class, "chatGroupId", false, "CHAT_GROUP_ID");
        public final static Property UserId = new Property(21, String.class, "userId", false, "USER_ID");
        public final static Property PickupDoctorId = new Property(22, String.class, "pickupDoctorId", false, "PICKUP_DOCTOR_ID");
        public final static Property PatientSex = new Property(23, String.class, "patientSex", false, "PATIENT_SEX");
        public final static Property PatientAge = new Property(24, String.class, "patientAge", false, "PATIENT_AGE");
        /**
         * Unlike the other properties this one uses the primitive long type, and its column is
         * declared NOT NULL, so every row carries a report id.
         */
        public final static Property ReportIdAsFK = new Property(25, long.class, "reportIdAsFK", false, "REPORT_ID_AS_FK");
    };

    /**
     * Set only by the two-argument constructor; attachEntity and the deep-loading methods use it,
     * and with the one-argument constructor it stays null.
     */
    private DaoSession daoSession;

    public MedicalcaseEntityDao(DaoConfig config) {
        super(config);
    }
    
    public MedicalcaseEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is included only when ifNotExists is true, making the call a no-op on an
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MEDICALCASE_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' INTEGER," + // 1: type
                "'TEXT' TEXT," + // 2: text
                "'MEDICALCASE_ID' TEXT," + // 3: medicalcaseId
                "'DATE' TEXT," + // 4: date
                "'IMG_URLS' TEXT," + // 5: imgUrls
                "'IS_EVALUATED' INTEGER," + // 6: isEvaluated
                "'IS_SOLVED' INTEGER," + // 7: isSolved
                "'IS_CLOSED' INTEGER," + // 8: isClosed
                "'IS_PICKED_UP' INTEGER," + // 9: isPickedUp
                "'IS_PICKED_UP_TEAM' INTEGER," + // 10: isPickedUpTeam
                "'PICKED_UP_TEAM_NAME' TEXT," + // 11: pickedUpTeamName
                "'PICKED_UP_TEAM_ID' TEXT," + // 12: pickedUpTeamId
                "'PICKED_UP_DATE' INTEGER," + // 13: pickedUpDate
                "'SEND_DATE' INTEGER," + // 14: sendDate
                "'USER_AVATAR' TEXT," + // 15: userAvatar
                "'DOCTOR_AVATAR' TEXT," + // 16: doctorAvatar
                "'DOCTOR_NAME' TEXT," + // 17: doctorName
                "'EVALUATIONINFO' TEXT," + // 18: evaluationinfo
                "'ISFAV' INTEGER," + // 19: isfav
                "'CHAT_GROUP_ID' TEXT," + // 20: chatGroupId
                "'USER_ID' TEXT," + // 21: userId
                "'PICKUP_DOCTOR_ID' TEXT," + // 22: pickupDoctorId
                "'PATIENT_SEX' TEXT," + // 23: patientSex
                "'PATIENT_AGE' TEXT," + // 24: patientAge
                "'REPORT_ID_AS_FK' INTEGER NOT NULL );"); // 25: reportIdAsFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDICALCASE_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MedicalcaseEntity entity) {
        // Null fields are skipped below rather than bound, so clearing first makes those slots
        // NULL instead of keeping values from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String medicalcaseId = entity.getMedicalcaseId();
        if (medicalcaseId != null) {
            stmt.bindString(4, medicalcaseId);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }
 
        String imgUrls = entity.getImgUrls();
        if (imgUrls != null) {
            stmt.bindString(6, imgUrls);
        }
 
        Boolean isEvaluated = entity.getIsEvaluated();
        if (isEvaluated != null) {
            // Each Boolean flag is written as 1 for true and 0 for false; a null flag is not bound
            // and stays NULL.
            stmt.bindLong(7, isEvaluated ? 1l: 0l);
        }
 
        Boolean isSolved = entity.getIsSolved();
        if (isSolved != null) {
            stmt.bindLong(8, isSolved ? 1l: 0l);
        }
 
        Boolean isClosed = entity.getIsClosed();
        if (isClosed != null) {
            stmt.bindLong(9, isClosed ? 1l: 0l);
        }
 
        Boolean isPickedUp = entity.getIsPickedUp();
        if (isPickedUp != null) {
            stmt.bindLong(10, isPickedUp ? 1l: 0l);
        }
 
        Boolean isPickedUpTeam = entity.getIsPickedUpTeam();
        if (isPickedUpTeam != null) {
            stmt.bindLong(11, isPickedUpTeam ? 1l: 0l);
        }
 
        String pickedUpTeamName = entity.getPickedUpTeamName();
        if (pickedUpTeamName != null) {
            stmt.bindString(12, pickedUpTeamName);
        }
 
        String pickedUpTeamId = entity.getPickedUpTeamId();
        if (pickedUpTeamId != null) {
            stmt.bindString(13, pickedUpTeamId);
        }
 
        java.util.Date pickedUpDate = entity.getPickedUpDate();
        if (pickedUpDate != null) {
            // Dates are stored as milliseconds since the epoch, which readEntity turns back into a
            // Date with the same value.
            stmt.bindLong(14, pickedUpDate.getTime());
        }
 
        java.util.Date sendDate = entity.getSendDate();
        if (sendDate != null) {
            stmt.bindLong(15, sendDate.getTime());
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(16, userAvatar);
        }
 
        String doctorAvatar = entity.getDoctorAvatar();
        if (doctorAvatar != null) {
            stmt.bindString(17, doctorAvatar);
        }
 
        String doctorName = entity.getDoctorName();
        if (doctorName != null) {
            stmt.bindString(18, doctorName);
        }
 
        String evaluationinfo = entity.getEvaluationinfo();
        if (evaluationinfo != null) {
            stmt.bindString(19, evaluationinfo);
        }
 
        Boolean isfav = entity.getIsfav();
        if (isfav != null) {
            stmt.bindLong(20, isfav ? 1l: 0l);
        }
 
        String chatGroupId = entity.getChatGroupId();
        if (chatGroupId != null) {
            stmt.bindString(21, chatGroupId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(22, userId);
        }
 
        String pickupDoctorId = entity.getPickupDoctorId();
        if (pickupDoctorId != null) {
            stmt.bindString(23, pickupDoctorId);
        }
 
        String patientSex = entity.getPatientSex();
        if (patientSex != null) {
            stmt.bindString(24, patientSex);
        }
 
        String patientAge = entity.getPatientAge();
        if (patientAge != null) {
            stmt.bindString(25, patientAge);
        }
        // Bound without a null check, since the property is a primitive long and the column is NOT
        // NULL, so slot 26 always gets a value.
        stmt.bindLong(26, entity.getReportIdAsFK());
    }

    @Override
    protected void attachEntity(MedicalcaseEntity entity) {
        // Runs the base attach first, then passes this DAO's session to the entity; with the
        // one-argument constructor that session is null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the row; the primary key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MedicalcaseEntity readEntity(Cursor cursor, int offset) {
        // Reads all 26 columns from offset onward; flags become true for any non-zero value, dates
        // are rebuilt from millisecond longs, and every column except the last maps NULL to null.
        MedicalcaseEntity entity = new MedicalcaseEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // medicalcaseId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imgUrls
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isEvaluated
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isSolved
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isClosed
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isPickedUp
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isPickedUpTeam
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pickedUpTeamName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // pickedUpTeamId
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // pickedUpDate
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // sendDate
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userAvatar
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // doctorAvatar
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // doctorName
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // evaluationinfo
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // isfav
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // chatGroupId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // userId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // pickupDoctorId
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // patientSex
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // patientAge
            cursor.getLong(offset + 25) // reportIdAsFK
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MedicalcaseEntity entity, int offset) {
        // Overwrites every field of an existing entity with the same mapping, including the id;
        // the report reference that loadCurrentDeep sets is not touched here.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMedicalcaseId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgUrls(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsEvaluated(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsSolved(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsClosed(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsPickedUp(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsPickedUpTeam(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setPickedUpTeamName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPickedUpTeamId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPickedUpDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setSendDate(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setUserAvatar(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDoctorAvatar(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDoctorName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setEvaluationinfo(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIsfav(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setChatGroupId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUserId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPickupDoctorId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPatientSex(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPatientAge(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // The report id is read with no NULL check, matching the primitive field and the NOT NULL
        // column.
        entity.setReportIdAsFK(cursor.getLong(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MedicalcaseEntity entity, long rowId) {
        // Stores the row id of the newly inserted row in the entity, so an entity inserted with a
        // null id afterwards carries its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MedicalcaseEntity entity) {
        // A null entity gives a null key rather than an exception.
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
    
    /**
     * Cached text of the joined SELECT; built on first use by getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        // Built once: the case table is aliased T and the report table T0, with all T columns
        // first and then all T0 columns, ending in a space so a WHERE clause can be appended
        // directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getReportEntityDao().getAllColumns());
            builder.append(" FROM MEDICALCASE_ENTITY T");
            // LEFT JOIN keeps cases whose REPORT_ID_AS_FK matches no report row; for those the T0
            // columns come back as NULL.
            builder.append(" LEFT JOIN REPORT_ENTITY T0 ON T.'REPORT_ID_AS_FK'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MedicalcaseEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        // The case occupies the first block of the row, so it is read at offset 0; lock is passed
        // on to loadCurrent unchanged.
        MedicalcaseEntity entity = loadCurrent(cursor, 0, lock);
        // Report columns start right after the case's 26 columns, so the report's own first column
        // sits at index 26.
        int offset = getAllColumns().length;

        ReportEntity report = loadCurrentOther(daoSession.getReportEntityDao(), cursor, offset);
         // setReport is only called with a non-null report; otherwise the case keeps whatever
         // report reference it already had.
         if(report != null) {
            entity.setReport(report);
        }

        return entity;    
    }

    public MedicalcaseEntity loadDeep(Long key) {
        // The lookup below binds one key value, so it requires a single-column primary key, which
        // assertSinglePk checks.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality condition with a ? placeholder for the primary key column, qualified
        // with alias T.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes string arguments, so the Long key is passed as its decimal text, e.g. 42L
        // as "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; a second row raises IllegalStateException reporting the cursor's
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here, unlike loadAllDeepFromCursor, which holds the identity scope lock
            // itself and passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MedicalcaseEntity objects. */
    public List<MedicalcaseEntity> loadAllDeepFromCursor(Cursor cursor) {
        // The row count sizes the list and, when an identity scope exists, reserves room in it
        // before the loop.
        int count = cursor.getCount();
        List<MedicalcaseEntity> list = new ArrayList<MedicalcaseEntity>(count);
        
        // An empty cursor skips the lock entirely and returns an empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole loop, which is why each row is loaded
                // with lock false; the finally block unlocks it even if loading a row throws.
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
        // The cursor is left open; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }
    
    protected List<MedicalcaseEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor after reading, even when reading throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MedicalcaseEntity> queryDeep(String where, String... selectionArg) {
        // where is appended right after the cached SELECT, so it must supply its own keyword and
        // use the T and T0 aliases, e.g. "WHERE T.'IS_CLOSED'=?" with argument "1"; selectionArg
        // values fill the ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
