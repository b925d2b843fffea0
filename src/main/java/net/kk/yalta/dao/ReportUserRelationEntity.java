/*
 * Represents one link between a report and a user as a greenDAO-style entity: an optional id plus
 * two non-null foreign keys. getReport and getDoctor load the related ReportEntity and UserEntity
 * lazily through the attached DaoSession. Each remembers the key it was loaded for, so the next
 * call after that key changes reloads. __setDaoSession must run before the relation getters or
 * delete, update and refresh, all of which throw DaoException while the session is null.
 */
package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

public class ReportUserRelationEntity {

    private Long id;
    private long reportIdPK;
    private long userIdPK;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ReportUserRelationEntityDao myDao;

    private ReportEntity report;
    /**
     * Key the cached report belongs to; null means not yet resolved. getReport compares it with
     * reportIdPK on every call.
     */
    private Long report__resolvedKey;

    private UserEntity doctor;
    private Long doctor__resolvedKey;

    public ReportUserRelationEntity() {
    }

    public ReportUserRelationEntity(Long id) {
        this.id = id;
    }

    public ReportUserRelationEntity(Long id, long reportIdPK, long userIdPK) {
        this.id = id;
        this.reportIdPK = reportIdPK;
        this.userIdPK = userIdPK;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null too, so delete, update and refresh
        // throw.
        myDao = daoSession != null ? daoSession.getReportUserRelationEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getReportIdPK() {
        return reportIdPK;
    }

    public void setReportIdPK(long reportIdPK) {
        this.reportIdPK = reportIdPK;
    }

    public long getUserIdPK() {
        return userIdPK;
    }

    public void setUserIdPK(long userIdPK) {
        this.userIdPK = userIdPK;
    }

    /** To-one relationship, resolved on first access. */
    public ReportEntity getReport() {
        long __key = this.reportIdPK;
        // Loads again when nothing is cached or the key has moved. For example, after resolving
        // for 5 and then calling setReportIdPK(7), the next call loads row 7.
        if (report__resolvedKey == null || !report__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ReportEntityDao targetDao = daoSession.getReportEntityDao();
            ReportEntity reportNew = targetDao.load(__key);
            // The load runs outside the lock; only the object and its key are stored under it, so
            // both are written as one step.
            synchronized (this) {
                report = reportNew;
            	report__resolvedKey = __key;
            }
        }
        return report;
    }

    public void setReport(ReportEntity report) {
        if (report == null) {
            throw new DaoException("To-one property 'reportIdPK' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.report = report;
            // getId() returns a Long that is unboxed here, so a report whose id is still null
            // throws NullPointerException.
            reportIdPK = report.getId();
            report__resolvedKey = reportIdPK;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserEntity getDoctor() {
        long __key = this.userIdPK;
        // Same lazy scheme as getReport, keyed by userIdPK and loaded from UserEntityDao.
        if (doctor__resolvedKey == null || !doctor__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserEntityDao targetDao = daoSession.getUserEntityDao();
            UserEntity doctorNew = targetDao.load(__key);
            synchronized (this) {
                doctor = doctorNew;
            	doctor__resolvedKey = __key;
            }
        }
        return doctor;
    }

    public void setDoctor(UserEntity doctor) {
        if (doctor == null) {
            throw new DaoException("To-one property 'userIdPK' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.doctor = doctor;
            // Unboxes doctor.getId() as setReport does, and caches the doctor under that key so
            // the next getDoctor skips the load.
            userIdPK = doctor.getId();
            doctor__resolvedKey = userIdPK;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is assigned only in __setDaoSession, so an entity built with new has to be
        // attached before these calls.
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
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
