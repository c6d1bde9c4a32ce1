package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable bean for one product inside a promotion: catalog, measure and product details,
 * current and original price, the original measure, a promoteId, a list of measures and promotion
 * figures such as feedback and actual and expected sales. All values but the list are Strings and
 * each accessor reads or writes its field with no checks. Many property names match those in
 * Product, so values can be moved between the two by name.
 */
public class PromoteProduct implements Serializable {
	/**
	 * Explicit UID keeps streams readable when fields are added or removed, but not when a field
	 * changes type.
	 */
	private static final long serialVersionUID = 139962429247950758L;
	
    private String catalogId;                   //产品目录id
    private String catalogName;             //产品目录名称
    private String measureId;           //计量单位id
    private String measureName;         //计量单位名称
    private String proId;               //产品id
    private String proName;				//产品名称
    private String barCode;				//条码
    private String proMemo;				//备注
    private String specification;		//规格
    private String model;				//型号
    /**
     * Current and original price are both text and set independently; neither is computed from the
     * other.
     */
    private String price;				//现定价
    private String origPrice;				//原定价

    /**
     * origMeasureId/origMeasureName are independent of measureId/measureName; set each pair on its
     * own.
     */
    private String origMeasureId;       //原计量单位id
    private String origMeasureName;         //原计量单位名称

    private String promoteId;
    /**
     * Product holds the same kind of list under measureNames, so this property does not match by
     * name when values are moved between the two classes.
     */
    private List<MeasureName> productMeasureList;
    
    /**
     * These four share names with Product's fields, so they do match by name; all are text, null
     * when unset.
     */
    private String feedback;
    private String actualAmount;
    private String actualSales;
    private String expectedSales;
    
    
    
	public String getPromoteId() {
		return promoteId;
	}
	public String getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
	public String getMeasureId() {
		return measureId;
	}
	public void setMeasureId(String measureId) {
		this.measureId = measureId;
	}
	public String getCatalogName() {
		return catalogName;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getProMemo() {
		return proMemo;
	}
	public void setProMemo(String proMemo) {
		this.proMemo = proMemo;
	}
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setPromoteId(String promoteId) {
		this.promoteId = promoteId;
	}
	public String getProId() {
		return proId;
	}
	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOrigPrice() {
		return origPrice;
	}
	public void setOrigPrice(String origPrice) {
		this.origPrice = origPrice;
	}
	public String getExpectedSales() {
		return expectedSales;
	}
	public void setExpectedSales(String expectedSales) {
		this.expectedSales = expectedSales;
	}
	public String getActualSales() {
		return actualSales;
	}
	public void setActualSales(String actualSales) {
		this.actualSales = actualSales;
	}
	public String getActualAmount() {
		return actualAmount;
	}
	public void setActualAmount(String actualAmount) {
		this.actualAmount = actualAmount;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public String getMeasureName()
    {
        return measureName;
    }
    public void setMeasureName(String measureName)
    {
        this.measureName = measureName;
    }
	public String getOrigMeasureId() {
		return origMeasureId;
	}
	public void setOrigMeasureId(String origMeasureId) {
		this.origMeasureId = origMeasureId;
	}
	public String getOrigMeasureName() {
		return origMeasureName;
	}
	public void setOrigMeasureName(String origMeasureName) {
		this.origMeasureName = origMeasureName;
	}
	public List<MeasureName> getProductMeasureList() {
		return productMeasureList;
	}
	/**
	 * Stores the caller's list reference, not a copy.
	 */
	public void setProductMeasureList(List<MeasureName> productMeasureList) {
		this.productMeasureList = productMeasureList;
	}
	
	
    
    
}
