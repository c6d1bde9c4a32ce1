/*
 * Carries one form instance record with its form definition, instance, business, company and user
 * identifiers, plus the list of field values. Every member is a private field behind a plain
 * getter and setter with no checks, so unset fields stay null.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing a
 * field changes it and breaks reading older serialized copies.
 */
public class FormFieMessage implements Serializable {

    /**
     * businessId and businessIds are independent Strings; neither is derived from the other.
     */
    private String businessId;
    private String businessIds;
    private String businessObject;
    private String businessType;
    private String compId;
    /**
     * Kept as a String, so no date format is parsed or enforced here.
     */
    private String createTime;
    private String formDefId;
    /**
     * The setter stores the caller's list by reference, so later changes to that list show through
     * the getter.
     */
    private List<FormField> formFieldInstList;
    private String formInstId;
    private String paramBusinessIdLikeL;
    private String paramBusinessIdLikeR;
    private String userId;
    private String userName;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessIds() {
        return businessIds;
    }

    public void setBusinessIds(String businessIds) {
        this.businessIds = businessIds;
    }

    public String getBusinessObject() {
        return businessObject;
    }

    public void setBusinessObject(String businessObject) {
        this.businessObject = businessObject;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFormDefId() {
        return formDefId;
    }

    public void setFormDefId(String formDefId) {
        this.formDefId = formDefId;
    }

    public List<FormField> getFormFieldInstList() {
        return formFieldInstList;
    }

    public void setFormFieldInstList(List<FormField> formFieldInstList) {
        this.formFieldInstList = formFieldInstList;
    }

    public String getFormInstId() {
        return formInstId;
    }

    public void setFormInstId(String formInstId) {
        this.formInstId = formInstId;
    }

    public String getParamBusinessIdLikeL() {
        return paramBusinessIdLikeL;
    }

    public void setParamBusinessIdLikeL(String paramBusinessIdLikeL) {
        this.paramBusinessIdLikeL = paramBusinessIdLikeL;
    }

    public String getParamBusinessIdLikeR() {
        return paramBusinessIdLikeR;
    }

    public void setParamBusinessIdLikeR(String paramBusinessIdLikeR) {
        this.paramBusinessIdLikeR = paramBusinessIdLikeR;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
