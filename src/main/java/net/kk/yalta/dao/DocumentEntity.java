/*
 * Holds one row of the DOCUMENT_ENTITY table as plain mutable fields, which DocumentEntityDao
 * fills from cursor rows and reads back when binding insert or update statements.
 */
package net.kk.yalta.dao;

/**
 * Entity mapped to table DOCUMENT_ENTITY.
 */
public class DocumentEntity {

    /**
     * Row key; stays null on a new object until DocumentEntityDao.updateKeyAfterInsert stores the
     * SQLite row id after an insert.
     */
    private Long id;
    private String documentId;
    private String title;
    private Integer type;
    private String date;
    private String summary;

    public DocumentEntity() {
    }

    public DocumentEntity(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order DocumentEntityDao.readEntity reads, from id at
     * column 0 to summary at column 5.
     */
    public DocumentEntity(Long id, String documentId, String title, Integer type, String date, String summary) {
        this.id = id;
        this.documentId = documentId;
        this.title = title;
        this.type = type;
        this.date = date;
        this.summary = summary;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
