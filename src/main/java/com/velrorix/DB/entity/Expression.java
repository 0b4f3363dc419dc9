/*
 * Holds a label with its text. Both are plain strings set after construction, since only the
 * default constructor exists.
 */
package com.velrorix.DB.entity;

/**
 * A custom expression made in AddDoActivity: a label and its text.
 */
public class Expression {
    private String label;
    private String contengt;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setContengt(String contengt) {
        this.contengt = contengt;
    }
}
