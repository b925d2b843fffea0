/*
 * Holds one USER_ACCOUNT_ENTITY row plus lazily loaded links to a UserEntity and an
 * AccountConfigurationEntity. userIdAsFK and configurationIdAsFK hold the foreign keys. Each
 * relation caches the loaded object together with the key it was loaded for, and reloads through
 * the DaoSession when the key no longer matches. The session is supplied by __setDaoSession, which
 * must run before getUser, getConfiguration, delete, update or refresh, or they throw
 * DaoException.
 */
package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table USER_ACCOUNT_ENTITY.
 */
public class UserAccountEntity {

    private Long id;
    private String accessToken;
    private String refreshToken;
    private Integer status;
    private Integer unreadGroupChatMessage;
    private Boolean isCurAccount;
    /**
     * Primitive long, so the user link can never be null; it is 0 until set, and bindValues always
     * writes it.
     */
    private long userIdAsFK;
    private Long configurationIdAsFK;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserAccountEntityDao myDao;

    /**
     * user__resolvedKey records which userIdAsFK value the cached user was loaded for; null means
     * nothing has been loaded yet.
     */
    private UserEntity user;
    private Long user__resolvedKey;

    /**
     * configuration__resolvedKey plays the same role for configuration, tracking
     * configurationIdAsFK.
     */
    private AccountConfigurationEntity configuration;
    private Long configuration__resolvedKey;


    public UserAccountEntity() {
    }

    public UserAccountEntity(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that UserAccountEntityDao.readEntity passes in.
     */
    public UserAccountEntity(Long id, String accessToken, String refreshToken, Integer status, Integer unreadGroupChatMessage, Boolean isCurAccount, long userIdAsFK, Long configurationIdAsFK) {
        this.id = id;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.status = status;
        this.unreadGroupChatMessage = unreadGroupChatMessage;
        this.isCurAccount = isCurAccount;
        this.userIdAsFK = userIdAsFK;
        this.configurationIdAsFK = configurationIdAsFK;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and the session-dependent methods
        // start throwing.
        myDao = daoSession != null ? daoSession.getUserAccountEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUnreadGroupChatMessage() {
        return unreadGroupChatMessage;
    }

    public void setUnreadGroupChatMessage(Integer unreadGroupChatMessage) {
        this.unreadGroupChatMessage = unreadGroupChatMessage;
    }

    public Boolean getIsCurAccount() {
        return isCurAccount;
    }

    public void setIsCurAccount(Boolean isCurAccount) {
        this.isCurAccount = isCurAccount;
    }

    public long getUserIdAsFK() {
        return userIdAsFK;
    }

    public void setUserIdAsFK(long userIdAsFK) {
        this.userIdAsFK = userIdAsFK;
    }

    public Long getConfigurationIdAsFK() {
        return configurationIdAsFK;
    }

    public void setConfigurationIdAsFK(Long configurationIdAsFK) {
        this.configurationIdAsFK = configurationIdAsFK;
    }

    /** To-one relationship, resolved on first access. */
    public UserEntity getUser() {
        // The FK is compared with the key of the cached user. For example, if the user was loaded
        // for key 5 and setUserIdAsFK(7) runs, the next call loads user 7.
        long __key = this.userIdAsFK;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserEntityDao targetDao = daoSession.getUserEntityDao();
            // The load runs outside the lock, and only the paired assignment is synchronized so
            // user and its key change together. A missing row gives null, which is cached against
            // the key until the key changes.
            UserEntity userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(UserEntity user) {
        if (user == null) {
            // Null is refused because userIdAsFK is a primitive column declared NOT NULL.
            throw new DaoException("To-one property 'userIdAsFK' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.user = user;
            // The user's id becomes the FK, and marking it as resolved lets the next getUser
            // return this object without a query.
            userIdAsFK = user.getId();
            user__resolvedKey = userIdAsFK;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AccountConfigurationEntity getConfiguration() {
        // A null configurationIdAsFK leaves configuration__resolvedKey null as well, so each call
        // takes the load path through the session again.
        Long __key = this.configurationIdAsFK;
        if (configuration__resolvedKey == null || !configuration__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AccountConfigurationEntityDao targetDao = daoSession.getAccountConfigurationEntityDao();
            AccountConfigurationEntity configurationNew = targetDao.load(__key);
            synchronized (this) {
                configuration = configurationNew;
            	configuration__resolvedKey = __key;
            }
        }
        return configuration;
    }

    public void setConfiguration(AccountConfigurationEntity configuration) {
        synchronized (this) {
            this.configuration = configuration;
            // A null configuration clears the FK, so this relation is optional, unlike the user
            // link.
            configurationIdAsFK = configuration == null ? null : configuration.getId();
            configuration__resolvedKey = configurationIdAsFK;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // Each of the three active operations requires an attached entity; myDao is set only by
        // __setDaoSession.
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
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
