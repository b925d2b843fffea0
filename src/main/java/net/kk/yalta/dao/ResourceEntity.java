/*
 * Plain holder for one RESOURCE_ENTITY row, filled and read by ResourceEntityDao. Every field is a
 * boxed type, so null stands for a NULL column. A null id lets the database pick the key on
 * insert, and the DAO then writes that key back through setId.
 */
package net.kk.yalta.dao;

/**
 * Entity mapped to table RESOURCE_ENTITY.
 */
public class ResourceEntity {

    private Long id;
    private String remoteUrl;
    private Long medicalcaseIdAsFK;

    public ResourceEntity() {
    }

    public ResourceEntity(Long id) {
        this.id = id;
    }

    public ResourceEntity(Long id, String remoteUrl, Long medicalcaseIdAsFK) {
        this.id = id;
        this.remoteUrl = remoteUrl;
        this.medicalcaseIdAsFK = medicalcaseIdAsFK;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public Long getMedicalcaseIdAsFK() {
        return medicalcaseIdAsFK;
    }

    public void setMedicalcaseIdAsFK(Long medicalcaseIdAsFK) {
        this.medicalcaseIdAsFK = medicalcaseIdAsFK;
    }

}
