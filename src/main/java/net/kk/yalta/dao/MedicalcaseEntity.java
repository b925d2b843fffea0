/*
 * Holds one medical case row as a plain object for greenDAO, with getters and setters for each
 * column plus lazily loaded links to one report and many resources. Once a DAO attaches it through
 * __setDaoSession, getReport loads the report whose id is in reportIdAsFK and caches it against
 * that key. getResourceList queries the resources pointing at this case's id and caches the list
 * until resetResourceList, and delete, update and refresh forward to the case DAO. Without a
 * session these throw DaoException whenever they would need the database.
 */
package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class MedicalcaseEntity {

    /**
     * Row key, a Long so it can be null, as it is for objects made with the no-argument
     * constructor.
     */
    private Long id;
    private Integer type;
    private String text;
    private String medicalcaseId;
    private String date;
    private String imgUrls;
    private Boolean isEvaluated;
    private Boolean isSolved;
    private Boolean isClosed;
    private Boolean isPickedUp;
    private Boolean isPickedUpTeam;
    private String pickedUpTeamName;
    private String pickedUpTeamId;
    private java.util.Date pickedUpDate;
    private java.util.Date sendDate;
    private String userAvatar;
    private String doctorAvatar;
    private String doctorName;
    private String evaluationinfo;
    private Boolean isfav;
    private String chatGroupId;
    private String userId;
    private String pickupDoctorId;
    private String patientSex;
    private String patientAge;
    /**
     * Id of the linked report, held as a primitive so it is never null; a new object starts at 0
     * until set directly or through setReport.
     */
    private long reportIdAsFK;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MedicalcaseEntityDao myDao;

    /**
     * Cached report and the reportIdAsFK value it was loaded for; a null key means nothing is
     * cached yet, and a key that differs from reportIdAsFK makes getReport load again.
     */
    private ReportEntity report;
    private Long report__resolvedKey;

    /**
     * Cached to-many result; null means not yet queried, which is also how resetResourceList
     * forces a fresh query.
     */
    private List<ResourceEntity> resourceList;

    /**
     * Leaves every field null except reportIdAsFK, which is 0, and the entity detached.
     */
    public MedicalcaseEntity() {
    }

    public MedicalcaseEntity(Long id) {
        this.id = id;
    }

    /**
     * Sets every column at once without attaching the entity; the report and resource caches stay
     * empty, so the first getReport or getResourceList after attaching goes to the database.
     */
    public MedicalcaseEntity(Long id, Integer type, String text, String medicalcaseId, String date, String imgUrls, Boolean isEvaluated, Boolean isSolved, Boolean isClosed, Boolean isPickedUp, Boolean isPickedUpTeam, String pickedUpTeamName, String pickedUpTeamId, java.util.Date pickedUpDate, java.util.Date sendDate, String userAvatar, String doctorAvatar, String doctorName, String evaluationinfo, Boolean isfav, String chatGroupId, String userId, String pickupDoctorId, String patientSex, String patientAge, long reportIdAsFK) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.medicalcaseId = medicalcaseId;
        this.date = date;
        this.imgUrls = imgUrls;
        this.isEvaluated = isEvaluated;
        this.isSolved = isSolved;
        this.isClosed = isClosed;
        this.isPickedUp = isPickedUp;
        this.isPickedUpTeam = isPickedUpTeam;
        this.pickedUpTeamName = pickedUpTeamName;
        this.pickedUpTeamId = pickedUpTeamId;
        this.pickedUpDate = pickedUpDate;
        this.sendDate = sendDate;
        this.userAvatar = userAvatar;
        this.doctorAvatar = doctorAvatar;
        this.doctorName = doctorName;
        this.evaluationinfo = evaluationinfo;
        this.isfav = isfav;
        this.chatGroupId = chatGroupId;
        this.userId = userId;
        this.pickupDoctorId = pickupDoctorId;
        this.patientSex = patientSex;
        this.patientAge = patientAge;
        this.reportIdAsFK = reportIdAsFK;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao is cleared along with the session, so delete,
        // update and refresh then throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMedicalcaseEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMedicalcaseId() {
        return medicalcaseId;
    }

    public void setMedicalcaseId(String medicalcaseId) {
        this.medicalcaseId = medicalcaseId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String imgUrls) {
        this.imgUrls = imgUrls;
    }

    public Boolean getIsEvaluated() {
        return isEvaluated;
    }

    public void setIsEvaluated(Boolean isEvaluated) {
        this.isEvaluated = isEvaluated;
    }

    public Boolean getIsSolved() {
        return isSolved;
    }

    public void setIsSolved(Boolean isSolved) {
        this.isSolved = isSolved;
    }

    public Boolean getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(Boolean isClosed) {
        this.isClosed = isClosed;
    }

    public Boolean getIsPickedUp() {
        return isPickedUp;
    }

    public void setIsPickedUp(Boolean isPickedUp) {
        this.isPickedUp = isPickedUp;
    }

    public Boolean getIsPickedUpTeam() {
        return isPickedUpTeam;
    }

    public void setIsPickedUpTeam(Boolean isPickedUpTeam) {
        this.isPickedUpTeam = isPickedUpTeam;
    }

    public String getPickedUpTeamName() {
        return pickedUpTeamName;
    }

    public void setPickedUpTeamName(String pickedUpTeamName) {
        this.pickedUpTeamName = pickedUpTeamName;
    }

    public String getPickedUpTeamId() {
        return pickedUpTeamId;
    }

    public void setPickedUpTeamId(String pickedUpTeamId) {
        this.pickedUpTeamId = pickedUpTeamId;
    }

    public java.util.Date getPickedUpDate() {
        return pickedUpDate;
    }

    public void setPickedUpDate(java.util.Date pickedUpDate) {
        this.pickedUpDate = pickedUpDate;
    }

    public java.util.Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(java.util.Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getEvaluationinfo() {
        return evaluationinfo;
    }

    public void setEvaluationinfo(String evaluationinfo) {
        this.evaluationinfo = evaluationinfo;
    }

    public Boolean getIsfav() {
        return isfav;
    }

    public void setIsfav(Boolean isfav) {
        this.isfav = isfav;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPickupDoctorId() {
        return pickupDoctorId;
    }

    public void setPickupDoctorId(String pickupDoctorId) {
        this.pickupDoctorId = pickupDoctorId;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public long getReportIdAsFK() {
        return reportIdAsFK;
    }

    /**
     * Changing the key leaves the cached report in place; getReport notices the mismatch with
     * report__resolvedKey and reloads. For example, a report cached for 5 followed by
     * setReportIdAsFK(7) makes the next getReport load report 7.
     */
    public void setReportIdAsFK(long reportIdAsFK) {
        this.reportIdAsFK = reportIdAsFK;
    }

    /** To-one relationship, resolved on first access. */
    public ReportEntity getReport() {
        long __key = this.reportIdAsFK;
        // Loads only when nothing is cached or the key moved. With reportIdAsFK 5 and no cache, it
        // loads report 5 and records 5; later calls with the key still 5 return the cached object
        // without touching the session, so they work even after detaching. If no row has id 5,
        // null is cached and returned until the key changes.
        if (report__resolvedKey == null || !report__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ReportEntityDao targetDao = daoSession.getReportEntityDao();
            ReportEntity reportNew = targetDao.load(__key);
            // Object and key are stored under one lock so another synchronized reader never sees a
            // report paired with the wrong key.
            synchronized (this) {
                report = reportNew;
            	report__resolvedKey = __key;
            }
        }
        return report;
    }

    public void setReport(ReportEntity report) {
        // reportIdAsFK is a primitive not-null column with no way to represent no report, so null
        // is refused.
        if (report == null) {
            throw new DaoException("To-one property 'reportIdAsFK' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.report = report;
            // Copying the report's id and marking it resolved keeps the cache consistent, so the
            // next getReport returns this very object without a query.
            reportIdAsFK = report.getId();
            report__resolvedKey = reportIdAsFK;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ResourceEntity> getResourceList() {
        if (resourceList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourceEntityDao targetDao = daoSession.getResourceEntityDao();
            // The query matches on this case's id, not on medicalcaseId.
            List<ResourceEntity> resourceListNew = targetDao._queryMedicalcaseEntity_ResourceList(id);
            synchronized (this) {
                // The query ran outside the lock; checking again inside keeps the first stored
                // list if two threads race, so every caller ends up with the same list object.
                if(resourceList == null) {
                    resourceList = resourceListNew;
                }
            }
        }
        return resourceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetResourceList() {
        // Only drops the cached list; the next getResourceList queries again, which is how to see
        // resources added or removed through their own DAO.
        resourceList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // Delete, update and refresh all need myDao, which only __setDaoSession sets; the DAO call
        // then acts on this object's row.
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
        // Refresh overwrites this object's fields with the values in its stored row.
        myDao.refresh(this);
    }

}
