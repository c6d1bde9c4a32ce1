/*
 * Serializable product bean used both as catalog data (name, code, catalog, measure, prices,
 * image, stock) and as a line item carrying entered price and quantity, movement counts,
 * discounts, a sum and promotion figures. Every value except the measure list and a single measure
 * object is a String, so numbers are stored as text and never computed here. Each accessor reads
 * or writes its field alone: setting price, quantity or discount does not update sum, and setting
 * a measure id does not change any measure name.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable
{

	/**
	 * Fixed UID 1L, so added or removed fields keep old streams readable; a changed field type
	 * does not.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The orig... pair and the measureId/measureName pair are independent; nothing copies one into
	 * the other, so a unit change must set both pairs as needed.
	 */
	private String origMeasureId;       							//原计量单位id
	private String origMeasureName;     //原计量单位名称
	private String proId;               //产品id
    private String proName;             //产品名称
    private String measureId;           //计量单位id
    private String measureName;         //计量单位名称
    private String catalogId;			//分类id
    private String barCode;				//条码
    private String proMemo;				//备注
    private String specification;		//规格
    private String model;				//型号
    /**
     * price, inputPrice and origPrice are all text; "12.50" and "12.5" are the same amount but
     * different strings, so parse before comparing.
     */
    private String price;               //报价
    private String catalogName;			//分类名称
    private String compId;          	//公司id
    private String inputPrice;			//销售价
    /**
     * inputNum, rukuNum, chukuNum, tuihuoNum and fahuoNum are counts kept as text; an unset one is
     * null, not "0".
     */
    private String inputNum;			//销售数量
    private String createTime;			//创建时间
    private String createUser;			//创建人
    private String storeId;				//仓库id
    private String custId;				//客户id
    private String rukuNum;             //入库数量
    private String chukuNum;            //出库数量
    private String tuihuoNum;           //退货数量
    private String fahuoNum;            //发货数量
    /**
     * Both discount forms are stored as given and neither is derived from the other or from the
     * price; sum is likewise never recomputed, so with inputPrice "10", inputNum "3" and
     * discountSub "5", sum keeps whatever was last set.
     */
    private String discountSub;         //折扣金额
    private String discountPercent;     //折扣百分比
    /**
     * Separate from measureName, measureNameObj and measureNames; all four are distinct properties
     * set independently.
     */
    private String inputMeasureName;    //计量单位
    private String inventory;           //库存
    /**
     * The list is stored and returned by reference, so changes made through the getter's result
     * change this object too.
     */
    private List<MeasureName> measureNames;	//计量单位列表
    private MeasureName measureNameObj;  //计量单位 
    private String sum;                 //金额 
    private String imgPath;				//图片地址
    /**
     * String, not boolean, with getter getIsPreferential, so its bean property name is
     * isPreferential.
     */
    private String isPreferential;//是否优惠
    private String origPrice;//原定价
    private String feedback;
    private String actualAmount;
    private String actualSales;
    private String expectedSales;
    private String promoteId;
    
    /**
     * Lower-case i in the name; the accessors are getShowinventory/setShowinventory, so any
     * binding must use the property name showinventory.
     */
    private String showinventory;//是否显示库存
    
    
    public String getShowinventory()
	{
		return showinventory;
	}
	public void setShowinventory(String showinventory)
	{
		this.showinventory = showinventory;
	}
	public String getPromoteId() {
		return promoteId;
	}
	public void setPromoteId(String promoteId) {
		this.promoteId = promoteId;
	}
	/**
	 * Static, like getSerialversionuid further down; both return the same UID constant, and
	 * neither is an instance property.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getActualAmount() {
		return actualAmount;
	}
	public void setActualAmount(String actualAmount) {
		this.actualAmount = actualAmount;
	}
	public String getActualSales() {
		return actualSales;
	}
	public void setActualSales(String actualSales) {
		this.actualSales = actualSales;
	}
	public String getExpectedSales() {
		return expectedSales;
	}
	public void setExpectedSales(String expectedSales) {
		this.expectedSales = expectedSales;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	public String getOrigPrice() {
		return origPrice;
	}
	public void setOrigPrice(String origPrice) {
		this.origPrice = origPrice;
	}
	public String getIsPreferential() {
		return isPreferential;
	}
	public void setIsPreferential(String isPreferential) {
		this.isPreferential = isPreferential;
	}
	public List<MeasureName> getMeasureNames() {
		return measureNames;
	}
	public String getOrigMeasureId() {
		return origMeasureId;
	}
	public void setOrigMeasureId(String origMeasureId) {
		this.origMeasureId = origMeasureId;
	}
	public String getRukuNum() {
		return rukuNum;
	}
	public void setRukuNum(String rukuNum) {
		this.rukuNum = rukuNum;
	}
	public String getOrigMeasureName() {
		return origMeasureName;
	}
	public void setOrigMeasureName(String origMeasureName) {
		this.origMeasureName = origMeasureName;
	}
	public void setMeasureNames(List<MeasureName> measureNames) {
		this.measureNames = measureNames;
	}
	public MeasureName getMeasureNameObj() {
		return measureNameObj;
	}
	public void setMeasureNameObj(MeasureName measureNameObj) {
		this.measureNameObj = measureNameObj;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getInputPrice() {
		return inputPrice;
	}
	public void setInputPrice(String inputPrice) {
		this.inputPrice = inputPrice;
	}
	public String getInputNum() {
		return inputNum;
	}
	public void setInputNum(String inputNum) {
		this.inputNum = inputNum;
	}
	public String getProId() {
		return proId;
	}
	public void setProId(String proId) {
		this.proId = proId;
	}
	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public String getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCatalogName() {
		return catalogName;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	public String getCompId() {
		return compId;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public String getMeasureName() {
		return measureName;
	}
	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}
	public String getInputMeasureName() {
		return inputMeasureName;
	}
	public void setInputMeasureName(String inputMeasureName) {
		this.inputMeasureName = inputMeasureName;
	}
	public String getDiscountPercent() {
		return discountPercent;
	}
	public void setDiscountPercent(String discountPercent) {
		this.discountPercent = discountPercent;
	}
	public String getDiscountSub() {
		return discountSub;
	}
	public void setDiscountSub(String discountSub) {
		this.discountSub = discountSub;
	}
	public String getInventory() {
		return inventory;
	}
	public void setInventory(String inventory) {
		this.inventory = inventory;
	}
	public String getFahuoNum() {
		return fahuoNum;
	}
	public void setFahuoNum(String fahuoNum) {
		this.fahuoNum = fahuoNum;
	}
	public String getTuihuoNum() {
		return tuihuoNum;
	}
	public void setTuihuoNum(String tuihuoNum) {
		this.tuihuoNum = tuihuoNum;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public String getChukuNum() {
		return chukuNum;
	}
	public void setChukuNum(String chukuNum) {
		this.chukuNum = chukuNum;
	}
	public String getMeasureId() {
		return measureId;
	}
	public void setMeasureId(String measureId) {
		this.measureId = measureId;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

    
    

	
}
