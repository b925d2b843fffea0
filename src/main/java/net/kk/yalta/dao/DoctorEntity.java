/*
 * Defines the greenDAO entity for a cached doctor: nullable columns for the profile fields, plus
 * two foreign keys, userIdAsFK and teamIdAsFK, holding the _id of a UserEntity and a TeamEntity
 * row. Once the DAO attaches a session through __setDaoSession, getUser and getTeam load the
 * related row on demand and cache it against the key it was loaded for. setUser and setTeam set
 * the object and the key together. delete, update and refresh forward to the entity's own DAO and
 * throw DaoException when the entity is detached.
 */
package net.kk.yalta.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table DOCTOR_ENTITY.
 */
public class DoctorEntity {

    /**
     * The row key, which stays null until the entity is inserted.
     */
    private Long id;
    private String doctorId;
    private String name;
    private String img;
    /**
     * Boxed types keep an SQL NULL apart from false or 0 in these columns.
     */
    private Boolean isLeader;
    private Integer rank;
    private String career;
    private String hospitalName;
    private String departmentName;
    private String title;
    private String special;
    private Integer usefulNum;
    private Integer solvedNum;
    private Integer favoriteCount;
    private String teamName;
    private String rate;
    private String teamId;
    private String qrcode;
    private String idcode;
    private String tongji;
    /**
     * userIdAsFK and teamIdAsFK hold the _id of the linked user and team rows; getUser and getTeam
     * compare these keys with what they last loaded.
     */
    private Long userIdAsFK;
    private Long teamIdAsFK;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DoctorEntityDao myDao;

    /**
     * The cached user and the key it was loaded for; getUser loads again when userIdAsFK no longer
     * equals user__resolvedKey.
     */
    private UserEntity user;
    private Long user__resolvedKey;

    /**
     * The same kind of cache for the team, checked against teamIdAsFK.
     */
    private TeamEntity team;
    private Long team__resolvedKey;


    public DoctorEntity() {
    }

    public DoctorEntity(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the column order, which DoctorEntityDao.readEntity relies on when it
     * passes cursor values by position.
     */
    public DoctorEntity(Long id, String doctorId, String name, String img, Boolean isLeader, Integer rank, String career, String hospitalName, String departmentName, String title, String special, Integer usefulNum, Integer solvedNum, Integer favoriteCount, String teamName, String rate, String teamId, String qrcode, String idcode, String tongji, Long userIdAsFK, Long teamIdAsFK) {
        this.id = id;
        this.doctorId = doctorId;
        this.name = name;
        this.img = img;
        this.isLeader = isLeader;
        this.rank = rank;
        this.career = career;
        this.hospitalName = hospitalName;
        this.departmentName = departmentName;
        this.title = title;
        this.special = special;
        this.usefulNum = usefulNum;
        this.solvedNum = solvedNum;
        this.favoriteCount = favoriteCount;
        this.teamName = teamName;
        this.rate = rate;
        this.teamId = teamId;
        this.qrcode = qrcode;
        this.idcode = idcode;
        this.tongji = tongji;
        this.userIdAsFK = userIdAsFK;
        this.teamIdAsFK = teamIdAsFK;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also clears myDao, which detaches the entity from delete, update and
        // refresh.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDoctorEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Boolean getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(Boolean isLeader) {
        this.isLeader = isLeader;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public Integer getUsefulNum() {
        return usefulNum;
    }

    public void setUsefulNum(Integer usefulNum) {
        this.usefulNum = usefulNum;
    }

    public Integer getSolvedNum() {
        return solvedNum;
    }

    public void setSolvedNum(Integer solvedNum) {
        this.solvedNum = solvedNum;
    }

    public Integer getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(Integer favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getIdcode() {
        return idcode;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public String getTongji() {
        return tongji;
    }

    public void setTongji(String tongji) {
        this.tongji = tongji;
    }

    public Long getUserIdAsFK() {
        return userIdAsFK;
    }

    public void setUserIdAsFK(Long userIdAsFK) {
        this.userIdAsFK = userIdAsFK;
    }

    public Long getTeamIdAsFK() {
        return teamIdAsFK;
    }

    public void setTeamIdAsFK(Long teamIdAsFK) {
        this.teamIdAsFK = teamIdAsFK;
    }

    /** To-one relationship, resolved on first access. */
    public UserEntity getUser() {
        Long __key = this.userIdAsFK;
        // Loads again when nothing has been resolved or the key changed since the last load, for
        // example after setUserIdAsFK(7) while the cache holds key 3. With a null key,
        // user__resolvedKey stays null, so this check passes on every call.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            // The session is checked only when a load is needed, so a cached user is still
            // returned after the entity is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserEntityDao targetDao = daoSession.getUserEntityDao();
            // The load runs outside the lock; only the two cache fields are written under it, so
            // they change together.
            UserEntity userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(UserEntity user) {
        synchronized (this) {
            this.user = user;
            // The object and the key are set together, so the next getUser returns this user
            // without a query. A null user, or one with no id yet, leaves the key null, and
            // getUser then loads again.
            userIdAsFK = user == null ? null : user.getId();
            user__resolvedKey = userIdAsFK;
        }
    }

    /** To-one relationship, resolved on first access. */
    public TeamEntity getTeam() {
        Long __key = this.teamIdAsFK;
        // Uses the same reload rule as getUser, against teamIdAsFK and team__resolvedKey.
        if (team__resolvedKey == null || !team__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TeamEntityDao targetDao = daoSession.getTeamEntityDao();
            TeamEntity teamNew = targetDao.load(__key);
            synchronized (this) {
                team = teamNew;
            	team__resolvedKey = __key;
            }
        }
        return team;
    }

    public void setTeam(TeamEntity team) {
        synchronized (this) {
            this.team = team;
            // Works like setUser: the key follows the team's id, and the cache is marked resolved
            // for that key.
            teamIdAsFK = team == null ? null : team.getId();
            team__resolvedKey = teamIdAsFK;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // Only __setDaoSession sets myDao, so an entity made with new stays detached until its DAO
        // attaches it.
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
        // Reads every column of this row from the database back into this object, replacing
        // unsaved changes.
        myDao.refresh(this);
    }

}
