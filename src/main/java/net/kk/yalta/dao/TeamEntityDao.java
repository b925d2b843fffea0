/*
 * Maps TeamEntity objects to rows of the TEAM_ENTITY SQLite table on top of greenDAO's
 * AbstractDao. Four places describe the same eighteen columns in the same order: the Properties
 * ordinals, the column list in createTable, the 1-based bind indices in bindValues, and the
 * 0-based cursor offsets in both readEntity methods. Adding or moving a field therefore means
 * changing all four together. Every field is a nullable wrapper: a null is left unbound on write
 * and comes back as null on read, and Booleans are stored as INTEGER 1 or 0. The _id row id is the
 * key and is copied back into the entity after each insert.
 */
package net.kk.yalta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TEAM_ENTITY.
*/
public class TeamEntityDao extends AbstractDao<TeamEntity, Long> {

    /**
     * Table name used in SQL, matching the literal 'TEAM_ENTITY' in createTable and dropTable.
     */
    public static final String TABLENAME = "TEAM_ENTITY";

    /**
     * Properties of entity TeamEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset of this column and one less than its bind index; the true
         * flag marks it as the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TeamId = new Property(1, String.class, "teamId", false, "TEAM_ID");
        public final static Property DepartmentName = new Property(2, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property FavoriteCount = new Property(3, Integer.class, "favoriteCount", false, "FAVORITE_COUNT");
        public final static Property Img = new Property(4, String.class, "img", false, "IMG");
        /**
         * Declared Boolean, but the column is INTEGER; bindValues and readEntity convert between
         * the two.
         */
        public final static Property IsElite = new Property(5, Boolean.class, "isElite", false, "IS_ELITE");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Rank = new Property(7, Integer.class, "rank", false, "RANK");
        public final static Property SolvedCount = new Property(8, Integer.class, "solvedCount", false, "SOLVED_COUNT");
        public final static Property Speciality = new Property(9, String.class, "speciality", false, "SPECIALITY");
        public final static Property PatientsNum = new Property(10, Integer.class, "patientsNum", false, "PATIENTS_NUM");
        public final static Property MemberNum = new Property(11, Integer.class, "memberNum", false, "MEMBER_NUM");
        public final static Property SolvedNum = new Property(12, Integer.class, "solvedNum", false, "SOLVED_NUM");
        public final static Property UsefulNum = new Property(13, Integer.class, "usefulNum", false, "USEFUL_NUM");
        public final static Property ChatGroupId = new Property(14, String.class, "chatGroupId", false, "CHAT_GROUP_ID");
        public final static Property IsJoin = new Property(15, Boolean.class, "isJoin", false, "IS_JOIN");
        public final static Property JoinStatus = new Property(16, Integer.class, "joinStatus", false, "JOIN_STATUS");
        public final static Property Rate = new Property(17, String.class, "rate", false, "RATE");
    };

    /**
     * Both constructors only hand the config to AbstractDao; this DAO keeps no DaoSession field
     * and defines no attachEntity, so its entities get no session.
     */
    public TeamEntityDao(DaoConfig config) {
        super(config);
    }
    
    public TeamEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid. An insert that leaves _id NULL
        // gets a new id from SQLite, and that id arrives as rowId in updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "'TEAM_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TEAM_ID' TEXT," + // 1: teamId
                "'DEPARTMENT_NAME' TEXT," + // 2: departmentName
                "'FAVORITE_COUNT' INTEGER," + // 3: favoriteCount
                "'IMG' TEXT," + // 4: img
                "'IS_ELITE' INTEGER," + // 5: isElite
                "'NAME' TEXT," + // 6: name
                "'RANK' INTEGER," + // 7: rank
                "'SOLVED_COUNT' INTEGER," + // 8: solvedCount
                "'SPECIALITY' TEXT," + // 9: speciality
                "'PATIENTS_NUM' INTEGER," + // 10: patientsNum
                "'MEMBER_NUM' INTEGER," + // 11: memberNum
                "'SOLVED_NUM' INTEGER," + // 12: solvedNum
                "'USEFUL_NUM' INTEGER," + // 13: usefulNum
                "'CHAT_GROUP_ID' TEXT," + // 14: chatGroupId
                "'IS_JOIN' INTEGER," + // 15: isJoin
                "'JOIN_STATUS' INTEGER," + // 16: joinStatus
                "'RATE' TEXT );"); // 17: rate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEAM_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeamEntity entity) {
        // Clearing first matters if the statement is reused across entities. Otherwise a field
        // that is null now would keep the value bound for the previous entity instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so id goes to 1 and rate to 18; an entity with no id
            // leaves _id NULL, letting SQLite assign one.
            stmt.bindLong(1, id);
        }
 
        String teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindString(2, teamId);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(3, departmentName);
        }
 
        Integer favoriteCount = entity.getFavoriteCount();
        if (favoriteCount != null) {
            // The Integer is widened to long for bindLong; SQLite stores it as INTEGER either way.
            stmt.bindLong(4, favoriteCount);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(5, img);
        }
 
        Boolean isElite = entity.getIsElite();
        if (isElite != null) {
            // true is stored as 1 and false as 0; a null Boolean stays NULL, so three states
            // survive the round trip.
            stmt.bindLong(6, isElite ? 1l: 0l);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(8, rank);
        }
 
        Integer solvedCount = entity.getSolvedCount();
        if (solvedCount != null) {
            stmt.bindLong(9, solvedCount);
        }
 
        String speciality = entity.getSpeciality();
        if (speciality != null) {
            stmt.bindString(10, speciality);
        }
 
        Integer patientsNum = entity.getPatientsNum();
        if (patientsNum != null) {
            stmt.bindLong(11, patientsNum);
        }
 
        Integer memberNum = entity.getMemberNum();
        if (memberNum != null) {
            stmt.bindLong(12, memberNum);
        }
 
        Integer solvedNum = entity.getSolvedNum();
        if (solvedNum != null) {
            stmt.bindLong(13, solvedNum);
        }
 
        Integer usefulNum = entity.getUsefulNum();
        if (usefulNum != null) {
            stmt.bindLong(14, usefulNum);
        }
 
        String chatGroupId = entity.getChatGroupId();
        if (chatGroupId != null) {
            stmt.bindString(15, chatGroupId);
        }
 
        Boolean isJoin = entity.getIsJoin();
        if (isJoin != null) {
            // Same 1/0 encoding as isElite; readEntity turns any non-zero value back into true.
            stmt.bindLong(16, isJoin ? 1l: 0l);
        }
 
        Integer joinStatus = entity.getJoinStatus();
        if (joinStatus != null) {
            stmt.bindLong(17, joinStatus);
        }
 
        String rate = entity.getRate();
        if (rate != null) {
            // Index 18 is the last parameter and pairs with property ordinal 17 and cursor offset
            // 17.
            stmt.bindString(18, rate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row; it is 0 for a plain query
        // and larger when the row is part of a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TeamEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the full constructor, so the arguments must stay in that
        // constructor's parameter order. Each column is checked with isNull first because getInt
        // or getLong would turn NULL into 0.
        TeamEntity entity = new TeamEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // teamId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // departmentName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // favoriteCount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // img
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isElite
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // rank
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // solvedCount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // speciality
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // patientsNum
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // memberNum
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // solvedNum
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // usefulNum
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // chatGroupId
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isJoin
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // joinStatus
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // rate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeamEntity entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column offsets
        // as the constructor-based readEntity; this is the path used to refresh an entity already
        // in memory.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeamId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDepartmentName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFavoriteCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsElite(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRank(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSolvedCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSpeciality(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPatientsNum(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setMemberNum(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSolvedNum(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setUsefulNum(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setChatGroupId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsJoin(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setJoinStatus(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setRate(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeamEntity entity, long rowId) {
        // The row id chosen by SQLite is written into the entity, so later update or delete calls
        // on the same object find its row; it is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TeamEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update() to write rows of this table.
        return true;
    }
    
}
