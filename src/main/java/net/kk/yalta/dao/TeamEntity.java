/*
 * Carries one team record's values as plain fields with getters and setters and no logic. Every
 * field is a String, Integer, Boolean or Long wrapper, so any of them can be null until set.
 */
package net.kk.yalta.dao;

public class TeamEntity {

    /**
     * Boxed numeric id, null until assigned; teamId is a separate String that is kept
     * independently.
     */
    private Long id;
    private String teamId;
    private String departmentName;
    private Integer favoriteCount;
    /**
     * Held as a plain String; nothing here checks its format.
     */
    private String img;
    /**
     * A Boolean rather than boolean, so null is a third state that an if (getIsElite()) check
     * would unbox and throw on.
     */
    private Boolean isElite;
    private String name;
    /**
     * Rank and the counts are Integer; unboxing their getters into int throws NullPointerException
     * when they were never set.
     */
    private Integer rank;
    /**
     * solvedCount and solvedNum are two independent fields, each with its own accessor; setting
     * one leaves the other unchanged.
     */
    private Integer solvedCount;
    private String speciality;
    private Integer patientsNum;
    private Integer memberNum;
    private Integer solvedNum;
    private Integer usefulNum;
    private String chatGroupId;
    /**
     * isJoin and joinStatus are stored separately; nothing here keeps them consistent when either
     * one is set.
     */
    private Boolean isJoin;
    private Integer joinStatus;
    /**
     * rate is kept as a String, so any numeric use has to parse it first.
     */
    private String rate;

    /**
     * Leaves every field null.
     */
    public TeamEntity() {
    }

    /**
     * Sets only id; every other field stays null.
     */
    public TeamEntity(Long id) {
        this.id = id;
    }

    /**
     * Eighteen positional arguments in field order. patientsNum, memberNum, solvedNum and
     * usefulNum are adjacent Integers, so swapping any two compiles and silently mixes up the
     * counts.
     */
    public TeamEntity(Long id, String teamId, String departmentName, Integer favoriteCount, String img, Boolean isElite, String name, Integer rank, Integer solvedCount, String speciality, Integer patientsNum, Integer memberNum, Integer solvedNum, Integer usefulNum, String chatGroupId, Boolean isJoin, Integer joinStatus, String rate) {
        this.id = id;
        this.teamId = teamId;
        this.departmentName = departmentName;
        this.favoriteCount = favoriteCount;
        this.img = img;
        this.isElite = isElite;
        this.name = name;
        this.rank = rank;
        this.solvedCount = solvedCount;
        this.speciality = speciality;
        this.patientsNum = patientsNum;
        this.memberNum = memberNum;
        this.solvedNum = solvedNum;
        this.usefulNum = usefulNum;
        this.chatGroupId = chatGroupId;
        this.isJoin = isJoin;
        this.joinStatus = joinStatus;
        this.rate = rate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Integer getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(Integer favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Boolean getIsElite() {
        return isElite;
    }

    public void setIsElite(Boolean isElite) {
        this.isElite = isElite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getSolvedCount() {
        return solvedCount;
    }

    public void setSolvedCount(Integer solvedCount) {
        this.solvedCount = solvedCount;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public Integer getPatientsNum() {
        return patientsNum;
    }

    public void setPatientsNum(Integer patientsNum) {
        this.patientsNum = patientsNum;
    }

    public Integer getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(Integer memberNum) {
        this.memberNum = memberNum;
    }

    public Integer getSolvedNum() {
        return solvedNum;
    }

    public void setSolvedNum(Integer solvedNum) {
        this.solvedNum = solvedNum;
    }

    public Integer getUsefulNum() {
        return usefulNum;
    }

    public void setUsefulNum(Integer usefulNum) {
        this.usefulNum = usefulNum;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public Boolean getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(Boolean isJoin) {
        this.isJoin = isJoin;
    }

    public Integer getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(Integer joinStatus) {
        this.joinStatus = joinStatus;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

}
