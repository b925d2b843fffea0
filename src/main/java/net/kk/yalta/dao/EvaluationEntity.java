/*
 * Holds one row of the EVALUATION_ENTITY table as plain mutable fields that EvaluationEntityDao
 * reads from and writes to SQLite.
 */
package net.kk.yalta.dao;

/**
 * Entity mapped to table EVALUATION_ENTITY.
 */
public class EvaluationEntity {

    private Long id;
    private String text;
    /**
     * Three states: EvaluationEntityDao stores true as 1 and false as 0, and null stays SQL NULL.
     */
    private Boolean isGood;
    private String date;
    private String sign;

    public EvaluationEntity() {
    }

    public EvaluationEntity(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches EvaluationEntityDao.readEntity, which reads id through sign from
     * columns 0 to 4.
     */
    public EvaluationEntity(Long id, String text, Boolean isGood, String date, String sign) {
        this.id = id;
        this.text = text;
        this.isGood = isGood;
        this.date = date;
        this.sign = sign;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getIsGood() {
        return isGood;
    }

    public void setIsGood(Boolean isGood) {
        this.isGood = isGood;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
