/*
 * Carries one task record's values as plain fields behind getters and setters, with no checks or
 * logic.
 */
package net.kk.yalta.dao;

public class TaskEntity {

    private Long id;
    /**
     * taskId is a String separate from the numeric id, and nothing here keeps the two in step.
     */
    private String taskId;
    private String title;
    /**
     * Every field after id uses a wrapper type, so each can be null. Callers that unbox getNotify
     * or getType into primitives get NullPointerException when the value was never set.
     */
    private Boolean notify;
    /**
     * The getter and setter pass the same Date object through, so mutating a returned Date changes
     * this entity.
     */
    private java.util.Date date;
    private String inputContent;
    private Integer type;
    private Boolean isConsult;
    private Integer inputType;
    private Boolean isUnread;
    private Boolean isinvited;
    /**
     * Held exactly as given, with no range or non-negative check.
     */
    private Integer favoritenum;

    /**
     * Leaves every field null.
     */
    public TaskEntity() {
    }

    /**
     * Sets only id; the other fields stay null.
     */
    public TaskEntity(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional in field order. notify, isConsult, isUnread and isinvited are all
     * Boolean, so swapping two of them compiles and stores the wrong flags.
     */
    public TaskEntity(Long id, String taskId, String title, Boolean notify, java.util.Date date, String inputContent, Integer type, Boolean isConsult, Integer inputType, Boolean isUnread, Boolean isinvited, Integer favoritenum) {
        this.id = id;
        this.taskId = taskId;
        this.title = title;
        this.notify = notify;
        this.date = date;
        this.inputContent = inputContent;
        this.type = type;
        this.isConsult = isConsult;
        this.inputType = inputType;
        this.isUnread = isUnread;
        this.isinvited = isinvited;
        this.favoritenum = favoritenum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getNotify() {
        return notify;
    }

    public void setNotify(Boolean notify) {
        this.notify = notify;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public String getInputContent() {
        return inputContent;
    }

    public void setInputContent(String inputContent) {
        this.inputContent = inputContent;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getIsConsult() {
        return isConsult;
    }

    public void setIsConsult(Boolean isConsult) {
        this.isConsult = isConsult;
    }

    public Integer getInputType() {
        return inputType;
    }

    public void setInputType(Integer inputType) {
        this.inputType = inputType;
    }

    public Boolean getIsUnread() {
        return isUnread;
    }

    public void setIsUnread(Boolean isUnread) {
        this.isUnread = isUnread;
    }

    public Boolean getIsinvited() {
        return isinvited;
    }

    public void setIsinvited(Boolean isinvited) {
        this.isinvited = isinvited;
    }

    public Integer getFavoritenum() {
        return favoritenum;
    }

    public void setFavoritenum(Integer favoritenum) {
        this.favoritenum = favoritenum;
    }

}
