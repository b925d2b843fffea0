package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table REPORT_ENTITY.
 */
public class ReportEntity {

    private Long id;
    private String reportId;
    private Boolean isReport;
    private String sexType;
    private Integer age;
    private String description;
    private String result;
    private java.util.Date reportDate;
    private String advicetype;
    private String medicalcaseId;
    private String teamName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ReportEntityDao myDao;

    private List<ReportUserRelationEntity> userRelcationList;

    public ReportEntity() {
    }

    public ReportEntity(Long id) {
        this.id = id;
    }

    public ReportEntity(Long id, String reportId, Boolean isReport, String sexType, Integer age, String description, String result, java.util.Date reportDate, String advicetype, String medicalcaseId, String teamName) {
        this.id = id;
        this.reportId = reportId;
        this.isReport = isReport;
        this.sexType = sexType;
        this.age = age;
        this.description = description;
        this.result = result;
        this.reportDate = reportDate;
        this.advicetype = advicetype;
        this.medicalcaseId = medicalcaseId;
        this.teamName = teamName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getReportEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public Boolean getIsReport() {
        return isReport;
    }

    public void setIsReport(Boolean isReport) {
        this.isReport = isReport;
    }

    public String getSexType() {
        return sexType;
    }

    public void setSexType(String sexType) {
        this.sexType = sexType;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public java.util.Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(java.util.Date reportDate) {
        this.reportDate = reportDate;
    }

    public String getAdvicetype() {
        return advicetype;
    }

    public void setAdvicetype(String advicetype) {
        this.advicetype = advicetype;
    }

    public String getMedicalcaseId() {
        return medicalcaseId;
    }

    public void setMedicalcaseId(String medicalcaseId) {
        this.medicalcaseId = medicalcaseId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ReportUserRelationEntity> getUserRelcationList() {
        if (userRelcationList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ReportUserRelationEntityDao targetDao = daoSession.getReportUserRelationEntityDao();
            List<ReportUserRelationEntity> userRelcationListNew = targetDao._queryReportEntity_UserRelcationList(id);
            synchronized (this) {
                if(userRelcationList == null) {
                    userRelcationList = userRelcationListNew;
                }
            }
        }
        return userRelcationList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserRelcationList() {
        userRelcationList = null;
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
