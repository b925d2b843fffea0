/*
 * Maps DoctorEntity to the DOCTOR_ENTITY table and adds deep loading. Besides binding and reading
 * the usual 22 columns, it builds a SELECT that left-joins USER_ENTITY and TEAM_ENTITY on the two
 * foreign-key columns, so one row gives the doctor with its user and team already set. The session
 * passed to the second constructor serves two purposes. attachEntity hands it to each entity so
 * its relations resolve, and the deep queries use it to reach the other DAOs' column lists.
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
 * DAO for table DOCTOR_ENTITY.
*/
public class DoctorEntityDao extends AbstractDao<DoctorEntity, Long> {

    public static final String TABLENAME = "DOCTOR_ENTITY";

    /**
     * Properties of entity DoctorEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset and the bind index minus one; for example, Rank is at
         * offset 5 and binds at 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DoctorId = new Property(1, String.class, "doctorId", false, "DOCTOR_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Img = new Property(3, String.class, "img", false, "IMG");
        public final static Property IsLeader = new Property(4, Boolean.class, "isLeader", false, "IS_LEADER");
        public final static Property Rank = new Property(5, Integer.class, "rank", false, "RANK");
        public final static Property Career = new Property(6, String.class, "career", false, "CAREER");
        public final static Property HospitalName = new Property(7, String.class, "hospitalName", false, "HOSPITAL_NAME");
        public final static Property DepartmentName = new Property(8, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property Special = new Property(10, String.class, "special", false, "SPECIAL");
        public final static Property UsefulNum = new Property(11, Integer.class, "usefulNum", false, "USEFUL_NUM");
        public final static Property SolvedNum = new Property(12, Integer.class, "solvedNum", false, "SOLVED_NUM");
        public final static Property FavoriteCount = new Property(13, Integer.class, "favoriteCount", false, "FAVORITE_COUNT");
        public final static Property TeamName = new Property(14, String.class, "teamName", false, "TEAM_NAME");
        public final static Property Rate = new Property(15, String.class, "rate", false, "RATE");
        public final static Property TeamId = new Property(16, String.class, "teamId", false, "TEAM_ID");
        public final static Property Qrcode = new Property(17, String.class, "qrcode", false, "QRCODE");
        public final static Property Idcode = new Property(18, String.class, "idcode", false, "IDCODE");
        public final static Property Tongji = new Property(19, String.class, "tongji", false, "TONGJI");
        public final static Property UserIdAsFK = new Property(20, Long.class, "userIdAsFK", false, "USER_ID_AS_FK");
        public final static Property TeamIdAsFK = new Property(21, Long.class, "teamIdAsFK", false, "TEAM_ID_AS_FK");
    };

    /**
     * Set only by the two-argument constructor; relation loading and the deep queries both use it.
     */
    private DaoSession daoSession;

    public DoctorEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DoctorEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The foreign keys are plain INTEGER columns with no REFERENCES clause, so the database
        // does not check that the user or team row exists.
        db.execSQL("CREATE TABLE " + constraint + "'DOCTOR_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DOCTOR_ID' TEXT," + // 1: doctorId
                "'NAME' TEXT," + // 2: name
                "'IMG' TEXT," + // 3: img
                "'IS_LEADER' INTEGER," + // 4: isLeader
                "'RANK' INTEGER," + // 5: rank
                "'CAREER' TEXT," + // 6: career
                "'HOSPITAL_NAME' TEXT," + // 7: hospitalName
                "'DEPARTMENT_NAME' TEXT," + // 8: departmentName
                "'TITLE' TEXT," + // 9: title
                "'SPECIAL' TEXT," + // 10: special
                "'USEFUL_NUM' INTEGER," + // 11: usefulNum
                "'SOLVED_NUM' INTEGER," + // 12: solvedNum
                "'FAVORITE_COUNT' INTEGER," + // 13: favoriteCount
                "'TEAM_NAME' TEXT," + // 14: teamName
                "'RATE' TEXT," + // 15: rate
                "'TEAM_ID' TEXT," + // 16: teamId
                "'QRCODE' TEXT," + // 17: qrcode
                "'IDCODE' TEXT," + // 18: idcode
                "'TONGJI' TEXT," + // 19: tongji
                "'USER_ID_AS_FK' INTEGER," + // 20: userIdAsFK
                "'TEAM_ID_AS_FK' INTEGER );"); // 21: teamIdAsFK
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOCTOR_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DoctorEntity entity) {
        // Unbound parameters are NULL after clearing, so a null field is stored as NULL rather
        // than the previous doctor's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String doctorId = entity.getDoctorId();
        if (doctorId != null) {
            stmt.bindString(2, doctorId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(4, img);
        }
 
        Boolean isLeader = entity.getIsLeader();
        if (isLeader != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(5, isLeader ? 1l: 0l);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(6, rank);
        }
 
        String career = entity.getCareer();
        if (career != null) {
            stmt.bindString(7, career);
        }
 
        String hospitalName = entity.getHospitalName();
        if (hospitalName != null) {
            stmt.bindString(8, hospitalName);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(9, departmentName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
 
        String special = entity.getSpecial();
        if (special != null) {
            stmt.bindString(11, special);
        }
 
        Integer usefulNum = entity.getUsefulNum();
        if (usefulNum != null) {
            stmt.bindLong(12, usefulNum);
        }
 
        Integer solvedNum = entity.getSolvedNum();
        if (solvedNum != null) {
            stmt.bindLong(13, solvedNum);
        }
 
        Integer favoriteCount = entity.getFavoriteCount();
        if (favoriteCount != null) {
            stmt.bindLong(14, favoriteCount);
        }
 
        String teamName = entity.getTeamName();
        if (teamName != null) {
            stmt.bindString(15, teamName);
        }
 
        String rate = entity.getRate();
        if (rate != null) {
            stmt.bindString(16, rate);
        }
 
        String teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindString(17, teamId);
        }
 
        String qrcode = entity.getQrcode();
        if (qrcode != null) {
            stmt.bindString(18, qrcode);
        }
 
        String idcode = entity.getIdcode();
        if (idcode != null) {
            stmt.bindString(19, idcode);
        }
 
        String tongji = entity.getTongji();
        if (tongji != null) {
            stmt.bindString(20, tongji);
        }
 
        Long userIdAsFK = entity.getUserIdAsFK();
        if (userIdAsFK != null) {
            // The foreign keys bind last, at indexes 21 and 22, following their column order.
            stmt.bindLong(21, userIdAsFK);
        }
 
        Long teamIdAsFK = entity.getTeamIdAsFK();
        if (teamIdAsFK != null) {
            stmt.bindLong(22, teamIdAsFK);
        }
    }

    @Override
    protected void attachEntity(DoctorEntity entity) {
        // Gives each attached entity this DAO's session, which its getUser, getTeam, delete,
        // update and refresh need.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block, counted from offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DoctorEntity readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+21 by position into the full constructor; a NULL
        // column stays null instead of turning into 0 or false.
        DoctorEntity entity = new DoctorEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // doctorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // img
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isLeader
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // rank
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // career
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // hospitalName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // departmentName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // special
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // usefulNum
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // solvedNum
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // favoriteCount
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // teamName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // rate
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // teamId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // qrcode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // idcode
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // tongji
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // userIdAsFK
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21) // teamIdAsFK
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DoctorEntity entity, int offset) {
        // Reads the same columns into an existing object and sets every field, putting null back
        // wherever a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDoctorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsLeader(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setRank(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCareer(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHospitalName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDepartmentName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSpecial(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUsefulNum(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSolvedNum(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setFavoriteCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setTeamName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRate(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTeamId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setQrcode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIdcode(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setTongji(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUserIdAsFK(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setTeamIdAsFK(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DoctorEntity entity, long rowId) {
        // The SQLite row id becomes the key, so later updates, deletes and getKey find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DoctorEntity entity) {
        // A null entity gives a null key instead of throwing.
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
     * Caches the deep SELECT text, built on first use; it depends only on the column lists of the
     * three DAOs.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns come in three blocks, doctor as T, user as T0 and team as T1, in the order
            // loadCurrentDeep reads them.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserEntityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getTeamEntityDao().getAllColumns());
            builder.append(" FROM DOCTOR_ENTITY T");
            // LEFT JOIN keeps doctors whose user or team key is null or matches no row; the joined
            // columns then come back NULL.
            builder.append(" LEFT JOIN USER_ENTITY T0 ON T.'USER_ID_AS_FK'=T0.'_id'");
            builder.append(" LEFT JOIN TEAM_ENTITY T1 ON T.'TEAM_ID_AS_FK'=T1.'_id'");
            // The trailing space lets callers append WHERE or their own clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected DoctorEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        // The doctor block starts at 0, and each later block starts after the previous DAO's
        // column count, so the user block starts at 22.
        DoctorEntity entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // The user is read from its own block of the same row; setUser caches it and sets
        // userIdAsFK from it, so the key and the cache agree.
        UserEntity user = loadCurrentOther(daoSession.getUserEntityDao(), cursor, offset);
        entity.setUser(user);
        // Skips past the user block so the team is read from the right columns.
        offset += daoSession.getUserEntityDao().getAllColumns().length;

        // The team block follows the user block, and setTeam caches the team the same way.
        TeamEntity team = loadCurrentOther(daoSession.getTeamEntityDao(), cursor, offset);
        entity.setTeam(team);

        return entity;    
    }

    public DoctorEntity loadDeep(Long key) {
        // Deep loading by key works only for a single-column primary key.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds the equality test on T's key column, and the key is then bound as its string form.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row is an error, since a key should match a single
            // doctor.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here, while the list path instead holds the identity scope lock around
            // all its rows.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new DoctorEntity objects. */
    public List<DoctorEntity> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is presized to the row count; an empty cursor returns it empty without touching
        // the identity scope.
        List<DoctorEntity> list = new ArrayList<DoctorEntity>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch, with room reserved for
                // count entries, so each row loads with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps a failure partway through from leaving the scope
                // locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after reading, also when reading throws.
     */
    protected List<DoctorEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DoctorEntity> queryDeep(String where, String... selectionArg) {
        // where is appended as raw SQL after the joins, so it must start with its own keyword such
        // as WHERE and name columns through T, T0 or T1; values go in as ? arguments.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
