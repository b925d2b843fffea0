/*
 * Holds one USER_ENTITY row plus two optional, lazily loaded relations: a UserAccountEntity
 * through accountIdAsFK and a DoctorEntity through doctorIdAsFK. Each relation caches the loaded
 * object with the key it was loaded for. It reloads through the DaoSession when the key no longer
 * matches, and a setter updates the object, the FK and the resolved key together. The session is
 * supplied by __setDaoSession, and without it the relation getters, delete, update and refresh
 * throw DaoException.
 */
package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table USER_ENTITY.
 */
public class UserEntity {

    private Long id;
    private String userId;
    private String name;
    private String nickName;
    private String avatar;
    private String userIdForChat;
    private Integer userType;
    /**
     * Nullable Long, so either relation can be cleared, unlike the account's own NOT NULL user
     * link.
     */
    private Long accountIdAsFK;
    private Long doctorIdAsFK;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserEntityDao myDao;

    /**
     * account__resolvedKey is the accountIdAsFK value the cached account was loaded for; null
     * means it has not been loaded yet.
     */
    private UserAccountEntity account;
    private Long account__resolvedKey;

    /**
     * doctor__resolvedKey plays the same role for doctor, tracking doctorIdAsFK.
     */
    private DoctorEntity doctor;
    private Long doctor__resolvedKey;


    public UserEntity() {
    }

    public UserEntity(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table's column order, which the DAO's readEntity relies on when
     * it calls this constructor.
     */
    public UserEntity(Long id, String userId, String name, String nickName, String avatar, String userIdForChat, Integer userType, Long accountIdAsFK, Long doctorIdAsFK) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.nickName = nickName;
        this.avatar = avatar;
        this.userIdForChat = userIdForChat;
        this.userType = userType;
        this.accountIdAsFK = accountIdAsFK;
        this.doctorIdAsFK = doctorIdAsFK;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which the session-dependent methods throw.
        myDao = daoSession != null ? daoSession.getUserEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserIdForChat() {
        return userIdForChat;
    }

    public void setUserIdForChat(String userIdForChat) {
        this.userIdForChat = userIdForChat;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Long getAccountIdAsFK() {
        return accountIdAsFK;
    }

    public void setAccountIdAsFK(Long accountIdAsFK) {
        this.accountIdAsFK = accountIdAsFK;
    }

    public Long getDoctorIdAsFK() {
        return doctorIdAsFK;
    }

    public void setDoctorIdAsFK(Long doctorIdAsFK) {
        this.doctorIdAsFK = doctorIdAsFK;
    }

    /** To-one relationship, resolved on first access. */
    public UserAccountEntity getAccount() {
        Long __key = this.accountIdAsFK;
        // The cache is reused only when the keys are equal. For example, if the account was loaded
        // for key 3 and accountIdAsFK becomes 4, the next call loads account 4; a null key never
        // counts as resolved, so it goes through the session each time.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserAccountEntityDao targetDao = daoSession.getUserAccountEntityDao();
            // The load runs outside the lock, and only the paired assignment is synchronized so
            // account and its key change together.
            UserAccountEntity accountNew = targetDao.load(__key);
            synchronized (this) {
                account = accountNew;
            	account__resolvedKey = __key;
            }
        }
        return account;
    }

    public void setAccount(UserAccountEntity account) {
        synchronized (this) {
            this.account = account;
            // The FK comes from the account's id, so an account that has not been inserted yet,
            // and so has a null id, leaves the FK null.
            accountIdAsFK = account == null ? null : account.getId();
            account__resolvedKey = accountIdAsFK;
        }
    }

    /** To-one relationship, resolved on first access. */
    public DoctorEntity getDoctor() {
        Long __key = this.doctorIdAsFK;
        if (doctor__resolvedKey == null || !doctor__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DoctorEntityDao targetDao = daoSession.getDoctorEntityDao();
            // As with getAccount, a missing row is cached as null against its key until
            // doctorIdAsFK changes.
            DoctorEntity doctorNew = targetDao.load(__key);
            synchronized (this) {
                doctor = doctorNew;
            	doctor__resolvedKey = __key;
            }
        }
        return doctor;
    }

    public void setDoctor(DoctorEntity doctor) {
        synchronized (this) {
            this.doctor = doctor;
            // A null doctor clears doctorIdAsFK and marks the relation as resolved to null.
            doctorIdAsFK = doctor == null ? null : doctor.getId();
            doctor__resolvedKey = doctorIdAsFK;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // These active operations work only for an entity attached through __setDaoSession;
        // otherwise myDao is null and they throw.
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
