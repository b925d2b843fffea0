package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table SESSION_ENTITY.
 */
public class SessionEntity {

    private Long id;
    private String groupIdOnRabbit;
    private String groupname;
    private String medicalcaseId;
    private Integer type;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SessionEntityDao myDao;

    private List<MessageEntity> messageList;

    public SessionEntity() {
    }

    public SessionEntity(Long id) {
        this.id = id;
    }

    public SessionEntity(Long id, String groupIdOnRabbit, String groupname, String medicalcaseId, Integer type) {
        this.id = id;
        this.groupIdOnRabbit = groupIdOnRabbit;
        this.groupname = groupname;
        this.medicalcaseId = medicalcaseId;
        this.type = type;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSessionEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupIdOnRabbit() {
        return groupIdOnRabbit;
    }

    public void setGroupIdOnRabbit(String groupIdOnRabbit) {
        this.groupIdOnRabbit = groupIdOnRabbit;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getMedicalcaseId() {
        return medicalcaseId;
    }

    public void setMedicalcaseId(String medicalcaseId) {
        this.medicalcaseId = medicalcaseId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MessageEntity> getMessageList() {
        if (messageList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageEntityDao targetDao = daoSession.getMessageEntityDao();
            List<MessageEntity> messageListNew = targetDao._querySessionEntity_MessageList(id);
            synchronized (this) {
                if(messageList == null) {
                    messageList = messageListNew;
                }
            }
        }
        return messageList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMessageList() {
        messageList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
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
