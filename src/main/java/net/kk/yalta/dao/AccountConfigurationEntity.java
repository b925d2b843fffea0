/*
 * Holds one account's settings row for greenDAO: API, auth and content base URLs, chat host and
 * port, a do-not-disturb window, notification switches and the id of the owning user account. Most
 * fields are boxed so they can hold null, while userAccountId is a primitive long, which makes the
 * link to a user account mandatory. Once __setDaoSession attaches the entity, getUserAccountEntity
 * loads the linked user through the session and caches it by key, and delete, update and refresh
 * forward to the entity's own DAO; on a detached entity all of these throw DaoException.
 */
package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

public class AccountConfigurationEntity {

    private Long id;
    private String baseApiUrl;
    private String baseAuthUrl;
    private String baseContentUrl;
    private String chatServerHost;
    private Integer chatServerPort;
    private Integer dndDuration;
    private Integer dndStartTime;
    private Boolean enablePush;
    private Boolean enablePushDnd;
    private Boolean replyNotify;
    private Boolean planNotify;
    private Integer notifyType;
    private Boolean allowSound;
    private Boolean allowVibrate;
    /**
     * Primitive, so it defaults to 0 and cannot be null; it is the foreign key that
     * getUserAccountEntity reads.
     */
    private long userAccountId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AccountConfigurationEntityDao myDao;

    /**
     * Cached related user, valid only while userAccountEntity__resolvedKey equals userAccountId.
     */
    private UserAccountEntity userAccountEntity;
    /**
     * Key the cache was loaded for; null means nothing has been loaded yet. Changing userAccountId
     * through setUserAccountId makes it stale, so the next getUserAccountEntity call reloads.
     */
    private Long userAccountEntity__resolvedKey;


    public AccountConfigurationEntity() {
    }

    public AccountConfigurationEntity(Long id) {
        this.id = id;
    }

    /**
     * Does not attach a DAO session, so the relation getter and delete, update and refresh throw
     * until __setDaoSession is called.
     */
    public AccountConfigurationEntity(Long id, String baseApiUrl, String baseAuthUrl, String baseContentUrl, String chatServerHost, Integer chatServerPort, Integer dndDuration, Integer dndStartTime, Boolean enablePush, Boolean enablePushDnd, Boolean replyNotify, Boolean planNotify, Integer notifyType, Boolean allowSound, Boolean allowVibrate, long userAccountId) {
        this.id = id;
        this.baseApiUrl = baseApiUrl;
        this.baseAuthUrl = baseAuthUrl;
        this.baseContentUrl = baseContentUrl;
        this.chatServerHost = chatServerHost;
        this.chatServerPort = chatServerPort;
        this.dndDuration = dndDuration;
        this.dndStartTime = dndStartTime;
        this.enablePush = enablePush;
        this.enablePushDnd = enablePushDnd;
        this.replyNotify = replyNotify;
        this.planNotify = planNotify;
        this.notifyType = notifyType;
        this.allowSound = allowSound;
        this.allowVibrate = allowVibrate;
        this.userAccountId = userAccountId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null too, which makes delete, update
        // and refresh throw.
        myDao = daoSession != null ? daoSession.getAccountConfigurationEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    public void setBaseApiUrl(String baseApiUrl) {
        this.baseApiUrl = baseApiUrl;
    }

    public String getBaseAuthUrl() {
        return baseAuthUrl;
    }

    public void setBaseAuthUrl(String baseAuthUrl) {
        this.baseAuthUrl = baseAuthUrl;
    }

    public String getBaseContentUrl() {
        return baseContentUrl;
    }

    public void setBaseContentUrl(String baseContentUrl) {
        this.baseContentUrl = baseContentUrl;
    }

    public String getChatServerHost() {
        return chatServerHost;
    }

    public void setChatServerHost(String chatServerHost) {
        this.chatServerHost = chatServerHost;
    }

    public Integer getChatServerPort() {
        return chatServerPort;
    }

    public void setChatServerPort(Integer chatServerPort) {
        this.chatServerPort = chatServerPort;
    }

    public Integer getDndDuration() {
        return dndDuration;
    }

    public void setDndDuration(Integer dndDuration) {
        this.dndDuration = dndDuration;
    }

    public Integer getDndStartTime() {
        return dndStartTime;
    }

    public void setDndStartTime(Integer dndStartTime) {
        this.dndStartTime = dndStartTime;
    }

    public Boolean getEnablePush() {
        return enablePush;
    }

    public void setEnablePush(Boolean enablePush) {
        this.enablePush = enablePush;
    }

    public Boolean getEnablePushDnd() {
        return enablePushDnd;
    }

    public void setEnablePushDnd(Boolean enablePushDnd) {
        this.enablePushDnd = enablePushDnd;
    }

    public Boolean getReplyNotify() {
        return replyNotify;
    }

    public void setReplyNotify(Boolean replyNotify) {
        this.replyNotify = replyNotify;
    }

    public Boolean getPlanNotify() {
        return planNotify;
    }

    public void setPlanNotify(Boolean planNotify) {
        this.planNotify = planNotify;
    }

    public Integer getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(Integer notifyType) {
        this.notifyType = notifyType;
    }

    public Boolean getAllowSound() {
        return allowSound;
    }

    public void setAllowSound(Boolean allowSound) {
        this.allowSound = allowSound;
    }

    public Boolean getAllowVibrate() {
        return allowVibrate;
    }

    public void setAllowVibrate(Boolean allowVibrate) {
        this.allowVibrate = allowVibrate;
    }

    public long getUserAccountId() {
        return userAccountId;
    }

    public void setUserAccountId(long userAccountId) {
        this.userAccountId = userAccountId;
    }

    /** To-one relationship, resolved on first access. */
    public UserAccountEntity getUserAccountEntity() {
        long __key = this.userAccountId;
        // Reloads when nothing is cached or the key changed; for example, cached for 5 and
        // userAccountId then set to 7 makes equals(7) fail, so user 7 is loaded. __key is
        // autoboxed to Long for equals.
        if (userAccountEntity__resolvedKey == null || !userAccountEntity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserAccountEntityDao targetDao = daoSession.getUserAccountEntityDao();
            // load returns null when no row has this key; that null is cached together with the
            // key, so later calls return null without querying again until the id changes.
            UserAccountEntity userAccountEntityNew = targetDao.load(__key);
            // The lookup runs outside the lock; only the value and its key are written together
            // under the entity's lock.
            synchronized (this) {
                userAccountEntity = userAccountEntityNew;
            	userAccountEntity__resolvedKey = __key;
            }
        }
        return userAccountEntity;
    }

    public void setUserAccountEntity(UserAccountEntity userAccountEntity) {
        // Rejected because userAccountId is a primitive and cannot represent "no linked account".
        if (userAccountEntity == null) {
            throw new DaoException("To-one property 'userAccountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.userAccountEntity = userAccountEntity;
            // getId returns Long; unboxing it throws NullPointerException if the given user has no
            // id yet, for example before it is inserted.
            userAccountId = userAccountEntity.getId();
            // Marks the cache as matching the new key, so the next getUserAccountEntity call does
            // not reload.
            userAccountEntity__resolvedKey = userAccountId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current field values to the existing row with this entity's key.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Overwrites this object's fields with the values currently stored in its database row.
        myDao.refresh(this);
    }

}
