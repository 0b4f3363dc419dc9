/*
 * Holds one stored expression: a Long id, the label and the content text. The empty constructor
 * serves code that fills the fields through setters, and the three-argument one sets them all in
 * one call.
 */
package com.velrorix.DB.entity;

/**
 * An entry of the expression panel: the label looked up by, and the text it puts in.
 */
public class ExpressionEntity {
    /**
     * A boxed Long, so it stays null until a value is assigned.
     */
    private Long id;
    private String label;
    private String content;

    public ExpressionEntity() {
    }

    public ExpressionEntity(Long id, String label, String content) {
        this.id = id;
        this.label = label;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
