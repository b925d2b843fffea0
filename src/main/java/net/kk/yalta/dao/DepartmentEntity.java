/*
 * Defines the greenDAO entity for a cached department: a row key id plus the server's department
 * id and name, all nullable, read and written by DepartmentEntityDao.
 */
package net.kk.yalta.dao;

/**
 * Entity mapped to table DEPARTMENT_ENTITY.
 */
public class DepartmentEntity {

    /**
     * The SQLite row key; it stays null until insert, when the DAO sets it from the new row id.
     */
    private Long id;
    private String departmentId;
    private String departmentName;

    public DepartmentEntity() {
    }

    public DepartmentEntity(Long id) {
        this.id = id;
    }

    public DepartmentEntity(Long id, String departmentId, String departmentName) {
        this.id = id;
        this.departmentId = departmentId;
        this.departmentName = departmentName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

}
