/*
 * Holds one filled-in form field: the field id, its value as text, the form instance it belongs
 * to, and a FormField2 object, through getters and setters with no checks.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class FormFieldInstList implements Serializable {

    private String fieldId;
    /**
     * The value is stored as text; nothing here parses it.
     */
    private String fieldVal;
    private FormField2 formField;
    private String formInstId;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldVal() {
        return fieldVal;
    }

    public void setFieldVal(String fieldVal) {
        this.fieldVal = fieldVal;
    }

    public FormField2 getFormField() {
        return formField;
    }

    public void setFormField(FormField2 formField) {
        this.formField = formField;
    }

    public String getFormInstId() {
        return formInstId;
    }

    public void setFormInstId(String formInstId) {
        this.formInstId = formInstId;
    }
}
