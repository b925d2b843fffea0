/*
 * Maps MessageEntity objects to rows of the MESSAGE_ENTITY SQLite table for greenDAO's
 * AbstractDao, which drives inserts, loads and updates through the bindValues, readEntity and key
 * hooks here. Column positions are fixed across the file: Property ordinals 0 to 15, the CREATE
 * TABLE order, the readEntity cursor offsets and the bind indexes 1 to 16 all line up. Adding or
 * moving a column therefore means changing all four together. Besides plain loads, it offers deep
 * loads that LEFT JOIN the sender and session tables in one query and fill both relations
 * directly. It also keeps a cached query that lists a session's messages. The DaoSession given at
 * construction is handed to every attached entity and is used to reach the user and session DAOs.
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
 * DAO for table MESSAGE_ENTITY.
*/
public class MessageEntityDao extends AbstractDao<MessageEntity, Long> {

    /**
     * The same table name is also written literally in createTable, dropTable and getSelectDeep.
     */
    public static final String TABLENAME = "MESSAGE_ENTITY";

    /**
     * Properties of entity MessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary-key property. The true flag marks it as the key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        /**
         * Declared as Date but stored as INTEGER milliseconds; bindValues and readEntity convert
         * it.
         */
        public final static Property SendDate = new Property(5, java.util.Date.class, "sendDate", false, "SEND_DATE");
        public final static Property ImageFileUrl = new Property(6, String.class, "imageFileUrl", false, "IMAGE_FILE_URL");
        public final static Property ImageFileServerUrl = new Property(7, String.class, "imageFileServerUrl", false, "IMAGE_FILE_SERVER_URL");
        public final static Property RecordFileUrl = new Property(8, String.class, "recordFileUrl", false, "RECORD_FILE_URL");
        public final static Property RecordFileServerUrl = new Property(9, String.class, "recordFileServerUrl", false, "RECORD_FILE_SERVER_URL");
        public final static Property VoiceSeconds = new Property(10, Integer.class, "voiceSeconds", false, "VOICE_SECONDS");
        public final static Property MedicalcaseId = new Property(11, String.class, "medicalcaseId", false, "MEDICALCASE_ID");
        /**
         * Boolean property stored as INTEGER 1 or 0.
         */
        public final static Property IsAppend = new Property(12, Boolean.class, "isAppend", false, "IS_APPEND");
        public final static Property IsAskInfoAppend = new Property(13, Boolean.class, "isAskInfoAppend", false, "IS_ASK_INFO_APPEND");
        /**
         * Foreign key that getSelectDeep joins against USER_ENTITY._id.
         */
        public final static Property SenderIdAsFK = new Property(14, Long.class, "senderIdAsFK", false, "SENDER_ID_AS_FK");
        /**
         * Foreign key that getSelectDeep joins against SESSION_ENTITY._id and that
         * _querySessionEntity_MessageList filters on.
         */
        public final static Property SessionIdAsFKOnMessage = new Property(15, Long.class, "sessionIdAsFKOnMessage", false, "SESSION_ID_AS_FK_ON_MESSAGE");
    };

    /**
     * Set only by the two-argument constructor. attachEntity, the relation query and the deep-load
     * methods reach the user and session DAOs through it.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused. It is guarded by synchronizing on this DAO.
     */
    private Query<MessageEntity> sessionEntity_MessageListQuery;

    public MessageEntityDao(DaoConfig config) {
        super(config);
    }
    
    public MessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns it when the
        // bound id is NULL. updateKeyAfterInsert then copies that rowid back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONTENT' TEXT," + // 1: content
                "'UUID' TEXT," + // 2: uuid
                "'TYPE' INTEGER," + // 3: type
                "'STATUS' INTEGER," + // 4: status
                "'SEND_DATE' INTEGER," + // 5: sendDate
                "'IMAGE_FILE_URL' TEXT," + // 6: imageFileUrl
                "'IMAGE_FILE_SERVER_URL' TEXT," + // 7: imageFileServerUrl
                "'RECORD_FILE_URL' TEXT," + // 8: recordFileUrl
                "'RECORD_FILE_SERVER_URL' TEXT," + // 9: recordFileServerUrl
                "'VOICE_SECONDS' INTEGER," + // 10: voiceSeconds
                "'MEDICALCASE_ID' TEXT," + // 11: medicalcaseId
                "'IS_APPEND' INTEGER," + // 12: isAppend
                "'IS_ASK_INFO_APPEND' INTEGER," + // 13: isAskInfoAppend
                "'SENDER_ID_AS_FK' INTEGER," + // 14: senderIdAsFK
                "'SESSION_ID_AS_FK_ON_MESSAGE' INTEGER );"); // 15: sessionIdAsFKOnMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageEntity entity) {
        // Clears earlier bindings so that a field skipped below because it is null reads as NULL,
        // not as a value left from an earlier bind.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one more than the Property ordinal: id binds at index 1 and
        // sessionIdAsFKOnMessage at index 16.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        java.util.Date sendDate = entity.getSendDate();
        if (sendDate != null) {
            // Stored as epoch milliseconds. For example, a Date one second after the epoch binds
            // 1000.
            stmt.bindLong(6, sendDate.getTime());
        }
 
        String imageFileUrl = entity.getImageFileUrl();
        if (imageFileUrl != null) {
            stmt.bindString(7, imageFileUrl);
        }
 
        String imageFileServerUrl = entity.getImageFileServerUrl();
        if (imageFileServerUrl != null) {
            stmt.bindString(8, imageFileServerUrl);
        }
 
        String recordFileUrl = entity.getRecordFileUrl();
        if (recordFileUrl != null) {
            stmt.bindString(9, recordFileUrl);
        }
 
        String recordFileServerUrl = entity.getRecordFileServerUrl();
        if (recordFileServerUrl != null) {
            stmt.bindString(10, recordFileServerUrl);
        }
 
        Integer voiceSeconds = entity.getVoiceSeconds();
        if (voiceSeconds != null) {
            stmt.bindLong(11, voiceSeconds);
        }
 
        String medicalcaseId = entity.getMedicalcaseId();
        if (medicalcaseId != null) {
            stmt.bindString(12, medicalcaseId);
        }
 
        Boolean isAppend = entity.getIsAppend();
        if (isAppend != null) {
            // true binds 1 and false binds 0. readEntity maps any nonzero value back to true.
            stmt.bindLong(13, isAppend ? 1l: 0l);
        }
 
        Boolean isAskInfoAppend = entity.getIsAskInfoAppend();
        if (isAskInfoAppend != null) {
            stmt.bindLong(14, isAskInfoAppend ? 1l: 0l);
        }
 
        Long senderIdAsFK = entity.getSenderIdAsFK();
        if (senderIdAsFK != null) {
            stmt.bindLong(15, senderIdAsFK);
        }
 
        Long sessionIdAsFKOnMessage = entity.getSessionIdAsFKOnMessage();
        if (sessionIdAsFKOnMessage != null) {
            stmt.bindLong(16, sessionIdAsFKOnMessage);
        }
    }

    @Override
    protected void attachEntity(MessageEntity entity) {
        super.attachEntity(entity);
        // Gives the entity the session its lazy relation getters and its delete, update and
        // refresh need.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset. The offset lets the same reader work on joined
        // rows where this table's columns do not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageEntity readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a Java null rather than 0,
        // false or an epoch Date.
        MessageEntity entity = new MessageEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // sendDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imageFileUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageFileServerUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // recordFileUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // recordFileServerUrl
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // voiceSeconds
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // medicalcaseId
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isAppend
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isAskInfoAppend
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // senderIdAsFK
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // sessionIdAsFKOnMessage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageEntity entity, int offset) {
        // Fills an existing instance in place and overwrites every field, including with null,
        // using the same column offsets as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSendDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setImageFileUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageFileServerUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRecordFileUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRecordFileServerUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVoiceSeconds(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setMedicalcaseId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsAppend(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsAskInfoAppend(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setSenderIdAsFK(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setSessionIdAsFKOnMessage(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the rowId returned by the insert is the _id value, so
        // it becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that rows of this table may be updated.
        return true;
    }
    
    /** Internal query to resolve the "messageList" to-many relationship of SessionEntity. */
    public List<MessageEntity> _querySessionEntity_MessageList(Long sessionIdAsFKOnMessage) {
        synchronized (this) {
            // The first caller builds the query. Synchronizing on this DAO makes concurrent first
            // calls build it only once.
            if (sessionEntity_MessageListQuery == null) {
                QueryBuilder<MessageEntity> queryBuilder = queryBuilder();
                // Builds the condition on SESSION_ID_AS_FK_ON_MESSAGE with a parameter at index 0,
                // which setParameter fills on each call.
                queryBuilder.where(Properties.SessionIdAsFKOnMessage.eq(null));
                sessionEntity_MessageListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting its
        // parameter here does not interfere with other threads using the shared query.
        Query<MessageEntity> query = sessionEntity_MessageListQuery.forCurrentThread();
        query.setParameter(0, sessionIdAsFKOnMessage);
        // Returns every message whose SESSION_ID_AS_FK_ON_MESSAGE equals the argument.
        return query.list();
    }

    /**
     * SELECT prefix for deep loads, built once on first use and then reused.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The result lists all MESSAGE_ENTITY columns under alias T, then all USER_ENTITY
            // columns under T0, then all SESSION_ENTITY columns under T1. loadCurrentDeep relies
            // on this order to compute its offsets.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserEntityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getSessionEntityDao().getAllColumns());
            builder.append(" FROM MESSAGE_ENTITY T");
            // LEFT JOIN keeps messages that have no matching sender or session. Their joined
            // columns come back NULL.
            builder.append(" LEFT JOIN USER_ENTITY T0 ON T.'SENDER_ID_AS_FK'=T0.'_id'");
            builder.append(" LEFT JOIN SESSION_ENTITY T1 ON T.'SESSION_ID_AS_FK_ON_MESSAGE'=T1.'_id'");
            // The trailing space lets callers append WHERE or another clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MessageEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this table's columns starting at cursor index 0.
        MessageEntity entity = loadCurrent(cursor, 0, lock);
        // With 16 message columns, the sender columns start at index 16. The session columns start
        // at 16 plus the number of user columns.
        int offset = getAllColumns().length;

        UserEntity sender = loadCurrentOther(daoSession.getUserEntityDao(), cursor, offset);
        // setSender stores the joined user and records its id as the resolved key, so getSender
        // can return it without another query.
        entity.setSender(sender);
        offset += daoSession.getUserEntityDao().getAllColumns().length;

        SessionEntity belongToSession = loadCurrentOther(daoSession.getSessionEntityDao(), cursor, offset);
        // Same as for the sender: the joined session is stored and its id recorded as resolved.
        entity.setBelongToSession(belongToSession);

        return entity;    
    }

    public MessageEntity loadDeep(Long key) {
        // Deep loading is supported only for a single-column primary key.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality condition on the primary-key column of alias T, which is matched
        // against the single query argument built below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only String arguments, so the key is passed in text form.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No matching row yields null.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row means the join did not produce a single match, so the method
                // throws rather than pick one.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true as the lock flag for this single-row read. loadAllDeepFromCursor passes
            // false because it locks the identity scope itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MessageEntity objects. */
    public List<MessageEntity> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Presizes the list to the row count.
        List<MessageEntity> list = new ArrayList<MessageEntity>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Locks the identity scope once for the whole batch and reserves room for count
                // entries, rather than locking for each row.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes false as the lock flag because the scope is already locked above.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    // Unlocking in finally means an exception while reading a row does not leave
                    // the scope locked.
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor returns an empty list without touching the identity scope.
        return list;
    }
    
    protected List<MessageEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Closes the cursor even if reading throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MessageEntity> queryDeep(String where, String... selectionArg) {
        // The where text is appended directly after the deep SELECT. It must start with a keyword
        // such as WHERE and name message columns through alias T, for example queryDeep("WHERE
        // T.'TYPE'=?", "1").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
