/*
 * Plain holder for one SEARCH_LOG_ENTITY row, filled and read by SearchLogEntityDao: a keyword, a
 * user id string, a search date, a search count and an integer domain, each nullable. A null field
 * is written as a NULL column, and a NULL column is read back as null.
 */
package net.kk.yalta.dao;

/**
 * Entity mapped to table SEARCH_LOG_ENTITY.
 */
public class SearchLogEntity {

    private Long id;
    private String keyword;
    private String userId;
    /**
     * Stored by SearchLogEntityDao as its getTime() milliseconds in an INTEGER column and rebuilt
     * with new Date(millis).
     */
    private java.util.Date searchDate;
    private Integer searchTimes;
    private Integer domain;

    public SearchLogEntity() {
    }

    public SearchLogEntity(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order that SearchLogEntityDao.readEntity reads.
     */
    public SearchLogEntity(Long id, String keyword, String userId, java.util.Date searchDate, Integer searchTimes, Integer domain) {
        this.id = id;
        this.keyword = keyword;
        this.userId = userId;
        this.searchDate = searchDate;
        this.searchTimes = searchTimes;
        this.domain = domain;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public java.util.Date getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(java.util.Date searchDate) {
        this.searchDate = searchDate;
    }

    public Integer getSearchTimes() {
        return searchTimes;
    }

    public void setSearchTimes(Integer searchTimes) {
        this.searchTimes = searchTimes;
    }

    public Integer getDomain() {
        return domain;
    }

    public void setDomain(Integer domain) {
        this.domain = domain;
    }

}
