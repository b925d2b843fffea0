/*
 * Holds the column values of one PATIENT_ENTITY row in boxed fields, so any column can be null.
 * The DAO fills it through the six-argument constructor or the setters and reads it back through
 * the getters.
 */
package net.kk.yalta.dao;

/**
 * Entity mapped to table PATIENT_ENTITY.
 */
public class PatientEntity {

    /**
     * Row key. It stays null until an insert lets the database pick a row id, which the DAO then
     * writes back here.
     */
    private Long id;
    private String patientId;
    private String name;
    private Integer num1;
    private Integer num2;
    private String img;

    public PatientEntity() {
    }

    public PatientEntity(Long id) {
        this.id = id;
    }

    public PatientEntity(Long id, String patientId, String name, Integer num1, Integer num2, String img) {
        this.id = id;
        this.patientId = patientId;
        this.name = name;
        this.num1 = num1;
        this.num2 = num2;
        this.img = img;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNum1() {
        return num1;
    }

    public void setNum1(Integer num1) {
        this.num1 = num1;
    }

    public Integer getNum2() {
        return num2;
    }

    public void setNum2(Integer num2) {
        this.num2 = num2;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
