/*
 * Holds one row of the MESSAGE_ENTITY table as nullable fields, plus two lazily loaded to-one
 * links: the sending UserEntity, keyed by senderIdAsFK, and the owning SessionEntity, keyed by
 * sessionIdAsFKOnMessage. The DAO attaches a DaoSession through __setDaoSession. Until that
 * happens, the relation getters and delete, update and refresh throw DaoException. Each relation
 * getter caches the loaded object together with the key it was loaded for. It reloads only when
 * the foreign-key field no longer matches that key, so changing the id field alone makes the next
 * get query again.
 */
package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table MESSAGE_ENTITY.
 */
public class MessageEntity {

    /**
     * Primary key, mapped to column _id. It is null before insert, and
     * MessageEntityDao.updateKeyAfterInsert writes the new row id here.
     */
    private Long id;
    private String content;
    private String uuid;
    private Integer type;
    private Integer status;
    /**
     * Stored in SEND_DATE as epoch milliseconds taken from Date.getTime, and rebuilt with new
     * Date(long) on read.
     */
    private java.util.Date sendDate;
    private String imageFileUrl;
    private String imageFileServerUrl;
    private String recordFileUrl;
    private String recordFileServerUrl;
    private Integer voiceSeconds;
    private String medicalcaseId;
    /**
     * Persisted as integer 1 or 0. A null Boolean leaves the column NULL.
     */
    private Boolean isAppend;
    private Boolean isAskInfoAppend;
    /**
     * Foreign key that getSender loads from. setSender overwrites it with the given sender's id.
     */
    private Long senderIdAsFK;
    /**
     * Foreign key that getBelongToSession loads from. setBelongToSession overwrites it with the
     * given session's id.
     */
    private Long sessionIdAsFKOnMessage;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageEntityDao myDao;

    private UserEntity sender;
    /**
     * Key that the cached sender was loaded or set for. While it differs from senderIdAsFK,
     * getSender queries the database.
     */
    private Long sender__resolvedKey;

    private SessionEntity belongToSession;
    private Long belongToSession__resolvedKey;


    public MessageEntity() {
    }

    public MessageEntity(Long id) {
        this.id = id;
    }

    /**
     * Used by MessageEntityDao.readEntity. The argument order matches the column indexes 0 through
     * 15 of MESSAGE_ENTITY.
     */
    public MessageEntity(Long id, String content, String uuid, Integer type, Integer status, java.util.Date sendDate, String imageFileUrl, String imageFileServerUrl, String recordFileUrl, String recordFileServerUrl, Integer voiceSeconds, String medicalcaseId, Boolean isAppend, Boolean isAskInfoAppend, Long senderIdAsFK, Long sessionIdAsFKOnMessage) {
        this.id = id;
        this.content = content;
        this.uuid = uuid;
        this.type = type;
        this.status = status;
        this.sendDate = sendDate;
        this.imageFileUrl = imageFileUrl;
        this.imageFileServerUrl = imageFileServerUrl;
        this.recordFileUrl = recordFileUrl;
        this.recordFileServerUrl = recordFileServerUrl;
        this.voiceSeconds = voiceSeconds;
        this.medicalcaseId = medicalcaseId;
        this.isAppend = isAppend;
        this.isAskInfoAppend = isAskInfoAppend;
        this.senderIdAsFK = senderIdAsFK;
        this.sessionIdAsFKOnMessage = sessionIdAsFKOnMessage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches this entity's own DAO so that delete, update and refresh can detect a detached
        // entity by a null myDao. Passing null detaches the entity.
        myDao = daoSession != null ? daoSession.getMessageEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public java.util.Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(java.util.Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getImageFileUrl() {
        return imageFileUrl;
    }

    public void setImageFileUrl(String imageFileUrl) {
        this.imageFileUrl = imageFileUrl;
    }

    public String getImageFileServerUrl() {
        return imageFileServerUrl;
    }

    public void setImageFileServerUrl(String imageFileServerUrl) {
        this.imageFileServerUrl = imageFileServerUrl;
    }

    public String getRecordFileUrl() {
        return recordFileUrl;
    }

    public void setRecordFileUrl(String recordFileUrl) {
        this.recordFileUrl = recordFileUrl;
    }

    public String getRecordFileServerUrl() {
        return recordFileServerUrl;
    }

    public void setRecordFileServerUrl(String recordFileServerUrl) {
        this.recordFileServerUrl = recordFileServerUrl;
    }

    public Integer getVoiceSeconds() {
        return voiceSeconds;
    }

    public void setVoiceSeconds(Integer voiceSeconds) {
        this.voiceSeconds = voiceSeconds;
    }

    public String getMedicalcaseId() {
        return medicalcaseId;
    }

    public void setMedicalcaseId(String medicalcaseId) {
        this.medicalcaseId = medicalcaseId;
    }

    public Boolean getIsAppend() {
        return isAppend;
    }

    public void setIsAppend(Boolean isAppend) {
        this.isAppend = isAppend;
    }

    public Boolean getIsAskInfoAppend() {
        return isAskInfoAppend;
    }

    public void setIsAskInfoAppend(Boolean isAskInfoAppend) {
        this.isAskInfoAppend = isAskInfoAppend;
    }

    public Long getSenderIdAsFK() {
        return senderIdAsFK;
    }

    public void setSenderIdAsFK(Long senderIdAsFK) {
        this.senderIdAsFK = senderIdAsFK;
    }

    public Long getSessionIdAsFKOnMessage() {
        return sessionIdAsFKOnMessage;
    }

    public void setSessionIdAsFKOnMessage(Long sessionIdAsFKOnMessage) {
        this.sessionIdAsFKOnMessage = sessionIdAsFKOnMessage;
    }

    /** To-one relationship, resolved on first access. */
    public UserEntity getSender() {
        // Reads the foreign key into a local once, so the cache check and the load below use the
        // same value.
        Long __key = this.senderIdAsFK;
        // Loads when nothing has been resolved yet or the key changed since the last load. For
        // example, a cached key of 5 with senderIdAsFK now 7 loads user 7.
        if (sender__resolvedKey == null || !sender__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserEntityDao targetDao = daoSession.getUserEntityDao();
            // The load runs outside the lock. Only the object and its resolved key are written
            // together under synchronization, so they stay paired.
            UserEntity senderNew = targetDao.load(__key);
            synchronized (this) {
                sender = senderNew;
            	sender__resolvedKey = __key;
            }
        }
        return sender;
    }

    public void setSender(UserEntity sender) {
        synchronized (this) {
            this.sender = sender;
            // Keeps the foreign key in step with the object. A null sender clears the key.
            senderIdAsFK = sender == null ? null : sender.getId();
            // Recording the key as resolved lets getSender return this object without reaching the
            // database.
            sender__resolvedKey = senderIdAsFK;
        }
    }

    /** To-one relationship, resolved on first access. */
    public SessionEntity getBelongToSession() {
        Long __key = this.sessionIdAsFKOnMessage;
        // Same cache rule as getSender: query only when nothing is resolved yet or
        // sessionIdAsFKOnMessage has changed.
        if (belongToSession__resolvedKey == null || !belongToSession__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionEntityDao targetDao = daoSession.getSessionEntityDao();
            SessionEntity belongToSessionNew = targetDao.load(__key);
            synchronized (this) {
                belongToSession = belongToSessionNew;
            	belongToSession__resolvedKey = __key;
            }
        }
        return belongToSession;
    }

    public void setBelongToSession(SessionEntity belongToSession) {
        synchronized (this) {
            this.belongToSession = belongToSession;
            // Keeps sessionIdAsFKOnMessage in step with the object. A null session clears it.
            sessionIdAsFKOnMessage = belongToSession == null ? null : belongToSession.getId();
            belongToSession__resolvedKey = sessionIdAsFKOnMessage;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so the entity must have been given a session
        // before it can delete itself.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current field values back to this entity's row, using the same
        // attached-session check as delete.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Re-reads this entity's row into its fields, using the same attached-session check as
        // delete.
        myDao.refresh(this);
    }

}
