/*
 * Holds the absolute HTTPS endpoint addresses that the Android client of a CRM-style service
 * calls, one public static String per server action. The actions cover visits, contacts,
 * customers, opportunities, orders, contracts, payments, schedules, feeds, reports and settings.
 * No method builds or combines the strings. Callers read a field by name and pass its value to
 * whatever network layer sends the request. Every value repeats the same scheme, host, port and
 * /service/android/ prefix and ends in a .do action name, so a change of server means editing each
 * literal here. Nothing runs besides static initialisation, and no call order is required.
 */
package com.zenmeza.cn.config;

/**
 * A class with no methods and no instance state whose only job is to carry the string fields
 * below. Each field is public and static but not final, so any code in the app can reassign one at
 * runtime; every later reader of that field then sees the new value for the rest of the process.
 * For the same reason the values are not compile-time constants and are never inlined into other
 * classes. They are read through the field on each access, and the literals are assigned when the
 * class is first initialised.
 */
public class ApiUrls {

	
	/**
	 * 拜访   事后签到列表
	 */
	public static String visitPlanAfterList = "https://api.crm-app.example:9999/service/android/visitplan/afterlist.do";
	/**
	 * 拜访   事后签到列表  按月查询
	 */
	public static String visitPlanAfterMonthList = "https://api.crm-app.example:9999/service/android/visitplan/afterMonthlist.do";
	
	/**
	 * 拜访  按月统计拜访
	 */
	public static String monthVisitCount = "https://api.crm-app.example:9999/service/android/visitrecord/monthVisitCount.do";
	/**
	 * 用户列表
	 */
	public static String userList = "https://api.crm-app.example:9999/service/android/user/list.do";
	/**
	 * 用户地址列表
	 */
	public static String userAddressList = "https://api.crm-app.example:9999/service/android/user/addresslist.do";
	/**
	 * 联系人  批量保存
	 */
	public static String contactSaveBatch = "https://api.crm-app.example:9999/service/android/contact/saveBatch.do";
	/**
	 * 联系人   日程列表
	 */
	public static String contactScheduleList = "https://api.crm-app.example:9999/service/android/schedule/contactSchedulelist.do";
	/**
	 * 联系人   联系记录列表
	 */
	public static String contactRecordList = "https://api.crm-app.example:9999/service/android/contact/contactrecord_list.do";
	/**
	 * 联系人   详情页面权限
	 */
	public static String contactViewAuthority = "https://api.crm-app.example:9999/service/android/contact/contact_view_authority.do";
	
	/**
	 * 联系人  商机列表
	 */
	public static String chanceContactList = "https://api.crm-app.example:9999/service/android/chance/contact_chancelist.do";
	/**
	 * 联系人 跟进记录 保存
	 */
	public static String contactRecordSave = "https://api.crm-app.example:9999/service/android/contact/contactrecord_save.do";
	/**
	 * 部门下级用户数
	 */
	public static String departChildUserNum = "https://api.crm-app.example:9999/service/android/depart/departChildUserNum.do";
	/**
	 * 产品目录树
	 */
	public static String productCatalogTree = "https://api.crm-app.example:9999/service/android/product/catalogTree.do";
	/**
	 * 产品查询
	 */
	public static String productQueryByKey = "https://api.crm-app.example:9999/service/android/product/queryBykey.do";
	
	
	/**
	 * 根据目录id，获取目录下产品
	 */
	public static String productListByCatalogId = "https://api.crm-app.example:9999/service/android/product/getProductListByCatalogId.do";
	/**
	 * 知识列表
	 */
	public static String knowledgeList = "https://api.crm-app.example:9999/service/android/knowledge/list.do";
	/**
	 * 知识标注颜色
	 */
	public static String knowledgeMarkColor = "https://api.crm-app.example:9999/service/android/knowledge/markColor.do";
	/**
	 * 按颜色标注查询
	 */
	public static String knowledgeSearchByColor = "https://api.crm-app.example:9999/service/android/knowledge/searchByColor.do";
	
	/**
	 * The endpoint for submitting user feedback. It sits among the knowledge fields but points at
	 * a separate sysFeedback path segment, so it belongs to a different server module than its
	 * neighbours. Its action name is addFeedback rather than the save or add used elsewhere, and
	 * the spelling must be copied exactly because URL paths are case-sensitive.
	 */
	public static String feedbackAdd = "https://api.crm-app.example:9999/service/android/sysFeedback/addFeedback.do";
	/**
	 * 竞品列表
	 */
	public static String competeList = "https://api.crm-app.example:9999/service/android/compete/list.do";
	
	/**
	 * 未提交的竞品列表
	 */
	public static String competeNoSubmitList = "https://api.crm-app.example:9999/service/android/compete/noSubmitCompeteList.do";
	
	/**
	 * 竞品历史
	 */
	public static String competeHistory = "https://api.crm-app.example:9999/service/android/compete/competeHistory.do";
	/**
	 * 竞品活动历史
	 */
	public static String competeActiveHistory = "https://api.crm-app.example:9999/service/android/compete/competeActiveHistory.do";
	
	/**
	 * 竞品条码查询（条码查询）
	 */
	public static String competeSearchByBarCode = "https://api.crm-app.example:9999/service/android/compete/searchByBarCode.do";
	/**
	 * 竞品查询
	 */
	public static String competeQueryByKey = "https://api.crm-app.example:9999/service/android/compete/queryBykey.do";
	/**
	 * 竞品详情
	 */
	public static String competeView = "https://api.crm-app.example:9999/service/android/compete/view.do";
	/**
	 * 登陆
	 */
	public static String login = "https://api.crm-app.example:9999/service/android/login/login.do";
	
	/**
	 * 登陆
	 */
	public static String login2 = "https://api.crm-app.example:9999/service/android/login/login2.do";
	
	/**
	 * 登录
	 */
	public static String mainLogin = "https://api.crm-app.example:9999/service/android/login/mainLogin.do";
	/**
	 * 按部门查询拜访记录
	 */
	public static String visitRecordOrderByDepart = "https://api.crm-app.example:9999/service/android/visitrecord/visitRecordOrderByDepart.do";
	/**
	 * Shares the visitrecord module with visitRecordOrderByDepart just above; the two paths differ
	 * only by the ByDepart suffix. The two fields are separate strings, so a caller that picks the
	 * wrong one reaches a different action without any error from this class. Reassigning one
	 * field also leaves the other unchanged.
	 */
	public static String visitRecordOrder = "https://api.crm-app.example:9999/service/android/visitrecord/visitRecordOrder.do";
	/**
	 * 竞品提交
	 */
	public static String competeSubmit = "https://api.crm-app.example:9999/service/android/compete/submit.do";
	
	/**
	 * 知识查询
	 */
	public static String knowledgeQueryByKey = "https://api.crm-app.example:9999/service/android/knowledge/queryBykey.do";
	
	/**
	 * 客户  附近客户
	 */
	public static String customerNearCustomer = "https://api.crm-app.example:9999/service/android/customer/nearCustomer.do";
	/**
	 * 系统字典列表
	 */
	public static String sysDictList = "https://api.crm-app.example:9999/service/android/sysdict/list.do";
	/**
	 * 	添加客户
	 */
	public static String customerOSave = "https://api.crm-app.example:9999/service/android/customer/o_save.do";
	/**
	 * 客户列表
	 */
	public static String customerList = "https://api.crm-app.example:9999/service/android/customer/list.do";
	/**
	 * 部门列表
	 */
	public static String departList = "https://api.crm-app.example:9999/service/android/depart/list.do";
	/**
	 * 用户列表
	 */
	public static String userUserList = "https://api.crm-app.example:9999/service/android/user/user_list.do";
	/**
	 * 联系人列表
	 */
	public static String contactList = "https://api.crm-app.example:9999/service/android/contact/list.do";
	/**
	 * 客户联系人列表
	 */
	public static String contactCustomerContactList = "https://api.crm-app.example:9999/service/android/contact/customerContactlist.do";
	/**
	 * 非当前客户的联系人列表
	 */
	public static String contactCustomerContactListNotEqCustId= "https://api.crm-app.example:9999/service/android/contact/customerContactlistForNotEqCustId.do";
	/**
	 * 下级用户列表
	 */
	public static String userChildUserList = "https://api.crm-app.example:9999/service/android/user/childUserList.do";
	/**
	 * 联系人  收藏列表
	 */
	public static String contactFavoriteList = "https://api.crm-app.example:9999/service/android/contact/contactFavoriteList.do";
	/**
	 * 美导拜访计划列表
	 */
	public static String promateList = "https://api.crm-app.example:9999/service/android/promate/list.do";
	/**
	 * 图片上传
	 */
	public static String promateImgUpload = "https://api.crm-app.example:9999/service/android/promate/imgupload.do";
	/**
	 * 获取美导图片
	 */
	public static String promateImgList = "https://api.crm-app.example:9999/service/android/promate/imglist.do";
	/**
	 * 美导图片 删除
	 */
	public static String promateImgDelete = "https://api.crm-app.example:9999/service/android/promate/imgdelete.do";
	/**
	 * 美导拜访执行txt上传
	 */
	public static String promateExecTxt = "https://api.crm-app.example:9999/service/android/promate/exectxt.do";
	/**
	 * Promoter-visit information endpoint under the promate segment, whose action is simply
	 * info.do. It differs from promateView further down, which uses view.do, so the two fields
	 * reach different actions even though both sit in the same module.
	 */
	public static String promateInfo = "https://api.crm-app.example:9999/service/android/promate/info.do";
	/**
	 * 美导历史拜访查询
	 */
	public static String promateHistoryList = "https://api.crm-app.example:9999/service/android/promate/historylist.do";
	/**
	 * 无客户的联系人列表
	 */
	public static String contactListNoCust = "https://api.crm-app.example:9999/service/android/contact/listNoCust.do";
	/**
	 * 选择联系人 已有联系人保存
	 */
	public static String contactAddCustByExists = "https://api.crm-app.example:9999/service/android/contact/addCustContactByExists.do";
	/**
	 * 编辑联系人
	 */
	public static String contactEdit = "https://api.crm-app.example:9999/service/android/contact/edit.do";
	/**
	 * 保存联系人
	 */
	public static String contactSave = "https://api.crm-app.example:9999/service/android/contact/save.do";
	/**
	 * 删除联系人
	 */
	public static String contactDelete = "https://api.crm-app.example:9999/service/android/contact/delete.do";
	
	/**
	 * 商机联系人  取消关系
	 */
	public static String chanceContactRemove = "https://api.crm-app.example:9999/service/android/chance/chancecontact_remove.do";
	
	/**
	 * 按客户删除联系人
	 */
	public static String contactDeleteByCustId = "https://api.crm-app.example:9999/service/android/contact/deleteByCustId.do";
	/**
	 * 拜访计划
	 */
	public static String visitPlanList = "https://api.crm-app.example:9999/service/android/visitplan/visitplanlist.do";
	/**
	 * 拜访详情
	 */
	public static String visitRecordDetail = "https://api.crm-app.example:9999/service/android/visitrecord/visitdetail.do";
	/**
	 * A second visit-detail address beside visitRecordDetail above. That one ends in
	 * visitdetail.do, while this one ends in visitRecordDetail.do. Both live under visitrecord,
	 * and the names differ only by the New suffix, so callers must choose deliberately; the class
	 * gives no hint which one a screen should use.
	 */
	public static String visitRecordDetailNew = "https://api.crm-app.example:9999/service/android/visitrecord/visitRecordDetail.do";
	/**
	 * 星期   几次拜访
	 */
	public static String weekVisitCount = "https://api.crm-app.example:9999/service/android/visitrecord/weekVisitCount.do";
	/**
	 * 合同 修改合同状态
	 */
	public static String contractUpdateState = "https://api.crm-app.example:9999/service/android/contract/updateContractState.do";
	/**
	 * 我的审核订单
	 */
	public static String orderMyAuditList = "https://api.crm-app.example:9999/service/android/order/myAuditlist.do";
	/**
	 * 我的订单列表
	 */
	public static String orderMyList = "https://api.crm-app.example:9999/service/android/order/myOrderlist.do";
	/**
	 * 我的合同列表
	 */
	public static String contractMyList = "https://api.crm-app.example:9999/service/android/contract/myContractlist.do";
	/**
	 * 下级订单列表
	 */
	public static String orderMyChildList = "https://api.crm-app.example:9999/service/android/order/myChildOrderlist.do";
	
	/**
	 * 客户 订单列表
	 */
	public static String orderCustList = "https://api.crm-app.example:9999/service/android/order/custOrderList.do";
	/**
	 * 新增订单
	 */
	public static String orderSave = "https://api.crm-app.example:9999/service/android/order/save.do";
	/**
	 * 新增合同
	 */
	public static String contractSave = "https://api.crm-app.example:9999/service/android/contract/save.do";
	
	/**
	 * 修改合同
	 */
	public static String contractUpdate = "https://api.crm-app.example:9999/service/android/contract/update.do";
	/**
	 * 修改订单
	 */
	public static String orderUpdate = "https://api.crm-app.example:9999/service/android/order/update.do";
	/**
	 * 今日回款
	 */
	public static String todayProceedsRecordList = "https://api.crm-app.example:9999/service/android/customerManage/todayProceedsRecordList.do";
	/**
	 * 今日订单
	 */
	public static String todayOrderList = "https://api.crm-app.example:9999/service/android/customerManage/todayOrderList.do";
	/**
	 * 本月回款
	 */
	public static String thisMonthProceedsRecordList = "https://api.crm-app.example:9999/service/android/customerManage/thisMonthProceedsRecordList.do";
	/**
	 * 本月订单
	 */
	public static String thisMonthOrderList = "https://api.crm-app.example:9999/service/android/customerManage/thisMonthOrderList.do";
	/**
	 * 订单详情
	 */
	public static String orderView = "https://api.crm-app.example:9999/service/android/order/orderview_new.do";
	/**
	 * 合同详情
	 */
	public static String contractView = "https://api.crm-app.example:9999/service/android/contract/contractview.do";
	
	/**
	 * 合同交货计划列表
	 */
	public static String contractListDeliveryPlan = "https://api.crm-app.example:9999/service/android/contract/listDeliveryPlan.do";
	
	/**
	 * 交货计划的交货记录列表
	 */
	public static String contractListDeliveryRecord = "https://api.crm-app.example:9999/service/android/contract/listDeliveryRecord.do";
	/**
	 * 我的订单查询
	 */
	public static String orderMySearchList = "https://api.crm-app.example:9999/service/android/order/mySearchOrderlist.do";
	/**
	 * 产品条码查询
	 */
	public static String productSearchByBarCode = "https://api.crm-app.example:9999/service/android/product/searchByBarCode.do";
	/**
	 * 产品附件查询  新增合同
	 */
	public static String productQueryLimitByKeyForContract = "https://api.crm-app.example:9999/service/android/product/queryLimitBykeyForContract.do";
	/**
	 * 终端销量保存
	 */
	public static String saleSave = "https://api.crm-app.example:9999/service/android/sale/save.do";
	
	/**
	 * 产品附件查询
	 */
	public static String productQueryLimitByKey = "https://api.crm-app.example:9999/service/android/product/queryLimitBykey.do";
	/**
	 * 终端销量 历史
	 */
	public static String saleHistory = "https://api.crm-app.example:9999/service/android/sale/historysale.do";
	/**
	 * 终端库存  提交
	 */
	public static String custStoreSave = "https://api.crm-app.example:9999/service/android/custstore/save.do";
	/**
	 * 终端库存  历史
	 */
	public static String custStoreHistory = "https://api.crm-app.example:9999/service/android/custstore/custstoreHistory.do";
	/**
	 * 商机   关联订单查询
	 */
	public static String orderChanceList = "https://api.crm-app.example:9999/service/android/order/chanceOrderlist.do";
	/**
	 * 商机  关联产品  列表 新
	 */
	public static String chanceProductList = "https://api.crm-app.example:9999/service/android/chance/chanceproduct_list_new.do";
	/**
	 * 拜访   进入拜访
	 */
	public static String visitRecordEntry = "https://api.crm-app.example:9999/service/android/visitrecord/visitEntry.do";
	/**
	 * 拜访 签到
	 */
	public static String visitRecordSignTo = "https://api.crm-app.example:9999/service/android/visitrecord/signto.do";
	/**
	 * 拜访 签出
	 */
	public static String visitRecordSignOut = "https://api.crm-app.example:9999/service/android/visitrecord/signout.do";
	/**
	 * 更新客户
	 */
	public static String customerUpdate = "https://api.crm-app.example:9999/service/android/customer/updateCustomer_new.do";
	
	
	/**
	 * 拜访 保存 总结
	 */
	public static String visitSummaryAdd = "https://api.crm-app.example:9999/service/android/visitsummary/addsummary.do";
	
	/**
	 * 用户修改
	 */
	public static String userUpdate = "https://api.crm-app.example:9999/service/android/user/userupdate.do";
	/**
	 * 用户 设置   邮箱
	 */
	public static String userEmailUpdate = "https://api.crm-app.example:9999/service/android/user/userEmailUpdate.do";
	
	/**
	 * 用户 设置  性别
	 */
	public static String userSexUpdate = "https://api.crm-app.example:9999/service/android/user/userSexUpdate.do";
	/**
	 * 设置   所属上级   上级信息
	 */
	public static String userParent = "https://api.crm-app.example:9999/service/android/user/userParent.do";
	
	/**
	 * 修改密码
	 */
	public static String userUpdatePassword = "https://api.crm-app.example:9999/service/android/user/userupdatepwd.do";
	
	/**
	 * 找回密码     修改密码
	 */
	public static String registerResetPassword = "https://api.crm-app.example:9999/service/android/register/resetpassword.do";
	/**
	 * 找回密码
	 */
	public static String registerFindPassword = "https://api.crm-app.example:9999/service/android/register/findpassword.do";
	
	
	/**
	 * 设置   所属上级   保存上级信息
	 */
	public static String userSetParent = "https://api.crm-app.example:9999/service/android/user/setparent.do";
	/**
	 * 用户  设置   删除下级 信息
	 */
	public static String userDeleteChild = "https://api.crm-app.example:9999/service/android/user/deleteChild.do";
	/**
	 * 设置   所属上级   已选择上级列表
	 */
	public static String userSetParentList = "https://api.crm-app.example:9999/service/android/user/setparentlist.do";
	/**
	 * 上级关系列表
	 */
	public static String userSetParentRelationList = "https://api.crm-app.example:9999/service/android/user/setparentrelationlist.do";
	/**
	 * 下级关系列表
	 */
	public static String userSetChildRelationList = "https://api.crm-app.example:9999/service/android/user/setchildrelationlist.do";
	/**
	 * 注册提交
	 */
	public static String registerSubmit = "https://api.crm-app.example:9999/service/android/register/submit.do";
	/**
	 * 获取验证码
	 */
	public static String registerGetSecurityCode = "https://api.crm-app.example:9999/service/android/register/getSecurityCode.do";
	/**
	 * 注册初始化数据
	 */
	public static String registerInitDemoData = "https://api.crm-app.example:9999/service/android/register/initDemoData.do";
	/**
	 * 公告列表
	 */
	public static String afficheList = "https://api.crm-app.example:9999/service/android/affiche/list.do";
	/**
	 * 公告 条件查询 
	 */
	public static String afficheSearch = "https://api.crm-app.example:9999/service/android/affiche/search.do";
	/**
	 * 公告  详情
	 */
	public static String afficheView = "https://api.crm-app.example:9999/service/android/affiche/view.do";
	/**
	 * 仓库列表
	 */
	public static String storehouseList = "https://api.crm-app.example:9999/service/android/storehouse/list.do";
	/**
	 * 订座我参与的
	 */
	public static String secretOrderMyJoinList = "https://api.crm-app.example:9999/service/android/secretorder/myJoinSecretorList.do";
	/**
	 * 我创建的订座
	 */
	public static String secretOrderMyCreateList = "https://api.crm-app.example:9999/service/android/secretorder/myCreateSecretorList.do";
	/**
	 * 订座详情
	 */
	public static String secretOrderDetail = "https://api.crm-app.example:9999/service/android/secretorder/detail.do";
	
	/**
	 * 参与订座
	 */
	public static String secretOrderJoin = "https://api.crm-app.example:9999/service/android/secretorder/join.do";
	/**
	 * 创建订座  保存
	 */
	public static String secretOrderSave = "https://api.crm-app.example:9999/service/android/secretorder/save.do";

	/**
	 * The user list for a booking record, under the secretorder segment that this field shares
	 * with the join, save, detail and sign entries around it. The action name secretUserList uses
	 * camel case, which has to match the server's spelling exactly.
	 */
	public static String secretOrderUserList = "https://api.crm-app.example:9999/service/android/secretorder/secretUserList.do";
	/**
	 * 订座签到
	 */
	public static String secretOrderSign = "https://api.crm-app.example:9999/service/android/secretorder/sign.do";	
	/**
	 * Holds a string with exactly the same characters as sysDictList higher up, so both fields
	 * currently reach the same server action. They are still two independent fields: assigning a
	 * new value to one at runtime leaves the other pointing at the old address.
	 */
	public static String sysDictListAll = "https://api.crm-app.example:9999/service/android/sysdict/list.do";
	
	/**
	 * 客户分值
	 */
	public static String customerCustValueList = "https://api.crm-app.example:9999/service/android/customer/custvaluelist.do";
	/**
	 * 商机 阶段
	 */
	public static String chanceStageList = "https://api.crm-app.example:9999/service/android/chance/chancestagelist.do";
	/**
	 * 展示审核列表
	 */
	public static String exhibitList = "https://api.crm-app.example:9999/service/android/exhibit/list.do";
	/**
	 * 展示审核 历史消息列表
	 */
	public static String exhibitHistory = "https://api.crm-app.example:9999/service/android/exhibit/exhibitHistory.do";
	
	/**
	 * 展示审核详情
	 */
	public static String exhibitView = "https://api.crm-app.example:9999/service/android/exhibit/view.do";
	/**
	 * 展示审核 提交
	 */
	public static String exhibitSubmit = "https://api.crm-app.example:9999/service/android/exhibit/submit.do";
	
	/**
	 * 历史跟进记录
	 */
	
	public static String custVisitRecordHistory = "https://api.crm-app.example:9999/service/android/visitrecord/custVisitrecordHistory.do";
	/**
	 * 下级用户选择
	 */
	public static String userChildList = "https://api.crm-app.example:9999/service/android/user/childlist.do";
	
	/**
	 * The first of six fields that all point into the customerManage segment. Unlike most
	 * neighbours they carry no Javadoc label, so the meaning comes only from the action name. This
	 * one's action is searchCrm.do, and the next field uses searchWork.do in the same module.
	 */
	public static String customerManageSearchCrm="https://api.crm-app.example:9999/service/android/customerManage/searchCrm.do";
	/**
	 * Pairs with customerManageSearchCrm just above: same module, and the action name differs only
	 * in its last word, searchWork against searchCrm.
	 */
	public static String customerManageSearchWork="https://api.crm-app.example:9999/service/android/customerManage/searchWork.do";
	/**
	 * Reaches the getAllMyAuditList action in customerManage. It is separate from orderMyAuditList
	 * and promateMyAuditList, which live under the order and promate modules with their own
	 * audit-list actions.
	 */
	public static String customerManageAllMyAuditList="https://api.crm-app.example:9999/service/android/customerManage/getAllMyAuditList.do";
	/**
	 * Targets updateSystipsState in customerManage. The systips term also appears in the separate
	 * systips module further down, but this path stays under customerManage, so the two are
	 * different server actions.
	 */
	public static String customerManageUpdateSystipsState="https://api.crm-app.example:9999/service/android/customerManage/updateSystipsState.do";
	/**
	 * A counting action, getAllMyDynamicCount, in customerManage. The dynamic module lower down
	 * has list and search actions but no count, so this field is the only address here with a
	 * dynamic count in its name.
	 */
	public static String customerManageAllMyDynamicCount="https://api.crm-app.example:9999/service/android/customerManage/getAllMyDynamicCount.do";
	/**
	 * cancelSystips sits in the same customerManage module as updateSystipsState two lines above;
	 * the two differ only in the verb at the front of the action name.
	 */
	public static String customerManageCancelSystips="https://api.crm-app.example:9999/service/android/customerManage/cancelSystips.do";
	/**
	 * 调查用户列表
	 */
	public static String surveyUserList = "https://api.crm-app.example:9999/service/android/survey/survey_user_list.do";
	
	/**
	 * 添加 下级  
	 */
	public static String userAddChild = "https://api.crm-app.example:9999/service/android/user/addChild.do";
	/**
	 * 调查列表
	 */
	public static String surveyList = "https://api.crm-app.example:9999/service/android/survey/survey_list.do";
	/**
	 * 调查问答列表
	 */
	public static String surveyQaList = "https://api.crm-app.example:9999/service/android/survey/survey_qa_list.do";
	/**
	 * 调查 提交
	 */
	public static String surveySave = "https://api.crm-app.example:9999/service/android/survey/survey_save.do";
	
	/**
	 * The fourth survey address after survey_user_list, survey_list, survey_qa_list and
	 * survey_save. It keeps the underscore style those share (survey_val_list.do), unlike the
	 * camel-case names used in most other modules.
	 */
	public static String surveyValList = "https://api.crm-app.example:9999/service/android/survey/survey_val_list.do";
	 
	/**
	 * 商机 列表
	 */
	public static String chanceList= "https://api.crm-app.example:9999/service/android/chance/list.do";
	/**
	 * 商机 关联联系人 提交
	 */
	public static String chanceContactSave = "https://api.crm-app.example:9999/service/android/chance/chancecontact_save.do";
	/**
	 * 商机 关联产品
	 */
	public static String chanceProductSave = "https://api.crm-app.example:9999/service/android/chance/chanceproduct_save_new.do";
	/**
	 * 商机 修改关联产品
	 */
	public static String chanceProductUpdate = "https://api.crm-app.example:9999/service/android/chance/chanceproduct_update_new.do";
	/**
	 * 商机 删除关联产品
	 */
	public static String chanceProductDelete = "https://api.crm-app.example:9999/service/android/chance/chanceproduct_del.do";
	/**
	 * 商机日程列表
	 */
	public static String chanceScheduleList = "https://api.crm-app.example:9999/service/android/schedule/chanceSchedulelist.do";
	/**
	 * 商机  查询 商机联系人
	 */
	public static String chanceContactListByChance = "https://api.crm-app.example:9999/service/android/chance/chancecontact_list.do";
	
	/**
	 * 联系人   查询 商机联系人
	 */
	public static String contactChanceContactList = "https://api.crm-app.example:9999/service/android/contact/chanceContactList.do";
	
	
	/**
	 * Saves an opportunity through the chance module's save_new action. The matching edit address,
	 * chanceUpdate, uses update_new, and chanceProductSave and chanceProductUpdate follow the same
	 * _new suffix pattern. A plain chance/save.do does not appear in this class.
	 */
	public static String chanceSaveNew = "https://api.crm-app.example:9999/service/android/chance/save_new.do";
	/**
	 * 跟进记录 列表
	 */
	public static String chanceRecordList = "https://api.crm-app.example:9999/service/android/chance/record_list.do";
	
	/**
	 * Pairs with chanceRecordList directly above, both in the chance module with record_list and
	 * record_save actions. The contact module's equivalent, contactRecordSave, uses
	 * contactrecord_save instead, so the two record-save addresses follow different naming rules.
	 */
	public static String chanceRecordSave = "https://api.crm-app.example:9999/service/android/chance/record_save.do";
	
	
	/**
	 * Edits an opportunity through update_new, the counterpart of chanceSaveNew's save_new. It is
	 * separate from chanceUpdateStage just below, which points at updateStage for stage changes
	 * alone.
	 */
	public static String chanceUpdate = "https://api.crm-app.example:9999/service/android/chance/update_new.do";
	/**
	 * 商机 阶段编辑
	 */
	public static String chanceUpdateStage = "https://api.crm-app.example:9999/service/android/chance/updateStage.do";
	
	/**
	 * 客户 跟进商机列表  
	 */
	public static String customerChanceListNew = "https://api.crm-app.example:9999/service/android/chance/custChanceListNew.do";
	/**
	 *列表根据阶段查询子类
	 */
	public static String chanceQueryChildByStage = "https://api.crm-app.example:9999/service/android/chance/queryChildByStage.do";
	/**
	 * 查询详情
	 */
	public static String chanceDynView = "https://api.crm-app.example:9999/service/android/chance/dynChanceview.do";
	/**
	 * 检查更新
	 */
	public static String appVersionUpdate = "https://api.crm-app.example:9999/service/android/appVersion/update.do";
	/**
	 * 拜访总结―展示 审核
	 */
	public static String visitSummaryExhibitView = "https://api.crm-app.example:9999/service/android/exhibit/visitsummary_exhibitView.do";
	/**
	 * 拜访总结―商品动销列表
	 */
	public static String visitSummaryPromoteList = "https://api.crm-app.example:9999/service/android/promate/visitsummary_promotelist.do";
	/**
	 * 拜访总结―销量列表
	 */
	public static String visitSummarySaleList = "https://api.crm-app.example:9999/service/android/sale/visitsummary_salelist.do";
	/**
	 * 拜访总结― 终端库存列表
	 */
	public static String visitSummaryCustStoreList = "https://api.crm-app.example:9999/service/android/custstore/visitsummary_custstorelist.do";
	/**
	 * 拜访总结 - 竞品品项
	 */
	public static String visitSummaryCompeteList = "https://api.crm-app.example:9999/service/android/compete/visitsummary_competelist.do";
	/**
	 * 拜访总结- 竞品活动
	 */
	public static String visitSummaryCompeteActiveList = "https://api.crm-app.example:9999/service/android/compete/visitsummary_competeActivelist.do";
	/**
	 * 拜访总结 - 订单列表
	 */
	public static String visitSummaryOrderList = "https://api.crm-app.example:9999/service/android/order/visitsummary_orderlist.do";
	/**
	 * 美导商品列表
	 */
	public static String promateGoodList = "https://api.crm-app.example:9999/service/android/promate/promateGoodList.do";
	/**
	 * 美导拜访  新增美导拜访
	 */
	public static String promateSave = "https://api.crm-app.example:9999/service/android/promate/save.do";
	/**
	 * 美导拜访 修改
	 */
	public static String promateUpdate = "https://api.crm-app.example:9999/service/android/promate/update.do";
	/**
	 * 我的美导拜访
	 */
	public static String promateMyList = "https://api.crm-app.example:9999/service/android/promate/myPromatelist.do";
	/**
	 * 部门 美导拜访
	 */
	public static String promateMyChildUserList = "https://api.crm-app.example:9999/service/android/promate/myChildUserPromatelist.do";
	/**
	 * 按关键字查询下级美导拜访
	 */
	public static String promateChildByKeyword = "https://api.crm-app.example:9999/service/android/promate/getChildPromoteByKeyword.do";
	/**
	 * 我审核的美导拜访
	 */
	public static String promateMyAuditList = "https://api.crm-app.example:9999/service/android/promate/myAuditPromatelist.do";
	/**
	 * 美导拜访 拜访人
	 */
	public static String promateChildUserList = "https://api.crm-app.example:9999/service/android/promate/childuserlist.do";
	/**
	 * 美导拜访 拜访人
	 */
	public static String promateChildUserListCopy = "https://api.crm-app.example:9999/service/android/promate/childuserlist.do";
	/**
	 * 美导拜访 详情
	 */
	public static String promateView = "https://api.crm-app.example:9999/service/android/promate/view.do";
	/**
	 * 按关键字查询美导拜访
	 */
	public static String promateByKeyword = "https://api.crm-app.example:9999/service/android/promate/getPromoteByKeyword.do";
	/**
	 * 出库详情
	 */
	public static String orderChukuDetail = "https://api.crm-app.example:9999/service/android/order/chukuDetail.do";
	/**
	 * 订单 发货详情
	 */
	public static String orderFahuoDetail = "https://api.crm-app.example:9999/service/android/order/fahuoDetail.do";
	/**
	 * 订单退货 详情
	 */
	public static String orderTuihuoDetail = "https://api.crm-app.example:9999/service/android/order/tuihuoDetail.do";
	/**
	 * Lists entries in the systemMsg module. The next field, systemMsgView, shares the segment and
	 * swaps list.do for view.do, the same list/view pairing used by affiche, compete and other
	 * modules.
	 */
	public static String systemMsgList = "https://api.crm-app.example:9999/service/android/systemMsg/list.do";
	
	/**
	 * The view counterpart of systemMsgList above; only the final action name differs between the
	 * two.
	 */
	public static String systemMsgView = "https://api.crm-app.example:9999/service/android/systemMsg/view.do";
	/**
	 * 日程日期列表
	 */
	public static String scheduleDateList = "https://api.crm-app.example:9999/service/android/schedule/datelist.do";
	/**
	 * 日程列表
	 */
	public static String scheduleList = "https://api.crm-app.example:9999/service/android/schedule/scheduleList.do";
	/**
	 * 日程条件查询
	 */
	public static String scheduleQueryByKeyword = "https://api.crm-app.example:9999/service/android/schedule/queryByKeyword.do";
	/**
	 * 日程类型
	 */
	public static String scheduleTypeList = "https://api.crm-app.example:9999/service/android/schedule/typelist.do";
	/**
	 * 日程提醒列表
	 */
	public static String scheduleRemindList = "https://api.crm-app.example:9999/service/android/schedule/remindlist.do";
	/**
	 * 日程提醒days 列表
	 */
	public static String scheduleRemindDayList = "https://api.crm-app.example:9999/service/android/schedule/reminddaylist.do";
	
	/**
	 * Monthly schedule list under the schedule module; the action is monthScheduleList.do. It sits
	 * beside datelist and scheduleList, which have their own actions, so the three fields reach
	 * three different server actions.
	 */
	public static String scheduleMonthList = "https://api.crm-app.example:9999/service/android/schedule/monthScheduleList.do";
	
	
	/**
	 * Creates a schedule entry through schedule/save.do. It pairs with scheduleUpdate just below
	 * and scheduleDelete after it, so those three fields cover create, edit and delete for the
	 * same module.
	 */
	public static String scheduleSave = "https://api.crm-app.example:9999/service/android/schedule/save.do";
	
	/**
	 * Edits a schedule entry. It differs from scheduleSave above only in the final action name,
	 * update.do against save.do.
	 */
	public static String scheduleUpdate = "https://api.crm-app.example:9999/service/android/schedule/update.do";
	/**
	 * 日程 删除
	 */
	public static String scheduleDelete = "https://api.crm-app.example:9999/service/android/schedule/delete.do";
	
	/**
	 * 日程 详情
	 */
	public static String scheduleView = "https://api.crm-app.example:9999/service/android/schedule/view.do";
	/**
	 * 商机 漏斗分析   客户
	 */
	public static String funnelCustomer = "https://api.crm-app.example:9999/service/android/funnel/customerFunnel.do";
	/**
	 * 商机漏斗 分析 客户详情
	 */
	public static String funnelChildCustomer = "https://api.crm-app.example:9999/service/android/funnel/childCustomerFunnel.do";
	/**
	 * 商机 漏斗分析  商机
	 */
	public static String funnelChance = "https://api.crm-app.example:9999/service/android/funnel/chanceFunnel.do";
	/**
	 * 商机 漏斗分析  商机详情
	 */
	public static String funnelChildChance = "https://api.crm-app.example:9999/service/android/funnel/childChanceFunnel.do";
	/**
	 * 收藏
	 */
	public static String favoriteSave = "https://api.crm-app.example:9999/service/android/favorite/save.do";
	/**
	 * 取消收藏
	 */
	public static String favoriteDelete = "https://api.crm-app.example:9999/service/android/favorite/delete.do";
	/**
	 * 收藏列表
	 */
	public static String favoriteList = "https://api.crm-app.example:9999/service/android/favorite/list.do";
	
	/**
	 * 产品附件 列表查询
	 */
	public static String productQueryLimitList = "https://api.crm-app.example:9999/service/android/product/queryLimitList.do";
	/**
	 * 新增合同  添加产品
	 */
	public static String productQueryLimitListForContract = "https://api.crm-app.example:9999/service/android/product/queryLimitListForContract.do";
	/**
	 * 考勤签到
	 */
	public static String attendSignSave = "https://api.crm-app.example:9999/service/android/attendsign/save_new.do";
	/**
	 * 绑定设备
	 */
	public static String attendSignBindDevice = "https://api.crm-app.example:9999/service/android/attendsign/bindDeviceId.do";
	/**
	 * 是否已绑定设备
	 */
	public static String attendSignIsBind = "https://api.crm-app.example:9999/service/android/attendsign/isBind.do";
	
	/**
	 * 根据日期查询 用户考勤
	 */
	public static String attendSignDayList = "https://api.crm-app.example:9999/service/android/attendsign/daylist.do";
	
	/**
	 * 动态列表
	 */
	public static String dynamicList = "https://api.crm-app.example:9999/service/android/dynamic/list.do";
	
	/**
	 * 动态搜索
	 */
	public static String dynamicSearch = "https://api.crm-app.example:9999/service/android/dynamic/search.do";
	/**
	 * 收藏动态列表
	 */
	public static String dynamicFavList = "https://api.crm-app.example:9999/service/android/dynamic/dynFavList.do";
	/**
	 * 我创建的动态列表
	 */
	public static String dynamicMyCreateList = "https://api.crm-app.example:9999/service/android/dynamic/myCreateDynamicList.do";
	/**
	 * @ 我的 动态列表
	 */
	public static String dynamicAtMyList = "https://api.crm-app.example:9999/service/android/dynamic/atMyDynamicList.do";
	/**
	 * @ 我的 系统提醒动态列表
	 */
	public static String systipsAtMyDynamicList = "https://api.crm-app.example:9999/service/android/systips/atMyDynamicList.do";
	/**
	 * 回复中@我的 动态列表
	 */
	public static String dynamicAtMyReplyList = "https://api.crm-app.example:9999/service/android/dynamic/atMyReplyDynamicList.do";
	/**
	 * 回复中@我的 系统动态列表
	 */
	public static String systipsAtMyReplyList = "https://api.crm-app.example:9999/service/android/systips/atMyReplyDynamicList.do";
	/**
	 * 赞我的    动态列表
	 */
	public static String dynamicUpMyList = "https://api.crm-app.example:9999/service/android/dynamic/upMyDynamicList.do";
	/**
	 * 赞我的    系统动态列表
	 */
	public static String systipsUpMyList = "https://api.crm-app.example:9999/service/android/systips/upMyDynamicList.do";
	/**
	 * 推荐动态列表
	 */
	public static String dynamicRefList = "https://api.crm-app.example:9999/service/android/dynamic/refDynlist.do";
	/**
	 * 动态详情
	 */
	public static String dynamicView = "https://api.crm-app.example:9999/service/android/dynamic/dynView.do";
	
	/**
	 * 动态接收人列表
	 */
	public static String dynamicReceiverList = "https://api.crm-app.example:9999/service/android/dynamic/receiverList.do";
	/**
	 * 部门动态列表
	 */
	public static String dynamicDepartList = "https://api.crm-app.example:9999/service/android/dynamic/departDynamicList.do";
	/**
	 * 我创建的动态列表
	 */
	public static String dynamicMyCreateListCopy = "https://api.crm-app.example:9999/service/android/dynamic/myCreateDynamicList.do";

	/**
	 * 动态赞
	 */
	public static String dynamicUp = "https://api.crm-app.example:9999/service/android/dynamic/upDyn.do";
	/**
	 * 动态保存
	 */
	public static String dynamicSave = "https://api.crm-app.example:9999/service/android/dynamic/save.do";
	/**
	 * 动态回复
	 */
	public static String dynamicSaveReply = "https://api.crm-app.example:9999/service/android/dynamic/saveReply.do";
	/**
	 * 转发动态
	 */
	public static String dynamicRetransmit = "https://api.crm-app.example:9999/service/android/dynamic/retransmit.do";
	/**
	 * 动态点赞列表
	 */
	public static String dynamicUpList = "https://api.crm-app.example:9999/service/android/dynamic/dynUpList.do";
	/**
	 * 动态收藏
	 */
	public static String dynamicFav = "https://api.crm-app.example:9999/service/android/dynamic/favDyn.do";
	/**
	 * 删除动态
	 */
	public static String dynamicDelete = "https://api.crm-app.example:9999/service/android/dynamic/delDyn.do";
	/**
	 * 动态回复列表
	 */
	public static String dynamicReplyList = "https://api.crm-app.example:9999/service/android/dynamic/dynReplyList.do";
	
	/**
	 * Customer detail in the dynamic style, through the dynCustView action under customer. It sits
	 * alongside contactDynView (dynContactview) and chanceDynView (dynChanceview). The
	 * capitalisation differs across the three, so each must be copied exactly rather than derived
	 * from a pattern.
	 */
	public static String customerDynView = "https://api.crm-app.example:9999/service/android/customer/dynCustView.do";
	/**
	 * 查看联系人详情记录
	 */
	public static String contactDynView = "https://api.crm-app.example:9999/service/android/contact/dynContactview.do";
	/**
	 * 我的回复列表
	 */
	public static String dynamicMyReplyList = "https://api.crm-app.example:9999/service/android/dynamic/myReplyDynamicList.do";
	/**
	 * 回复我的    系统列表
	 */
	public static String systipsReplyMyDynamicList = "https://api.crm-app.example:9999/service/android/systips/replyMyDynamicList.do";
	
	/**
	 * 人员详情
	 */
	public static String userGetByUserId = "https://api.crm-app.example:9999/service/android/user/getUserByUserId.do";
	/**
	 * 动态 @
	 */
	public static String departWithUserIds = "https://api.crm-app.example:9999/service/android/depart/departWithUserIds.do";
	/**
	 * 个推 获取CID
	 */
	public static String getuiGetCid = "https://api.crm-app.example:9999/service/android/getui/getCID.do";
	/**
	 * Lists batch numbers for payment plans under proceedsplan. The contract module has its own
	 * batchNoListForDeliveryPlan, assigned to contractBatchNoListForDeliveryPlan further down, for
	 * delivery plans.
	 */
	public static String proceedsPlanBatchNoList = "https://api.crm-app.example:9999/service/android/proceedsplan/batchNoList.do";
	/**
	 * 新增回款计划
	 */
	public static String proceedsPlanSave = "https://api.crm-app.example:9999/service/android/proceedsplan/save.do";
	/**
	 * 新增交货 计划
	 */
	public static String contractSaveDeliveryPlan = "https://api.crm-app.example:9999/service/android/contract/saveDeliveryPlan.do";
	/**
	 * 新增交货记录
	 */
	public static String contractSaveDeliveryRecord = "https://api.crm-app.example:9999/service/android/contract/saveDeliveryRecord.do";
	/**
	 * 修改交货计划
	 */
	public static String contractUpdateDeliveryPlan = "https://api.crm-app.example:9999/service/android/contract/updateDeliveryPlan.do";
	/**
	 * 修改交货记录
	 */
	public static String contractUpdateDeliveryRecord = "https://api.crm-app.example:9999/service/android/contract/updateDeliveryRecord.do";
	
	/**
	 * 回款计划  列表
	 */
	public static String proceedsPlanList = "https://api.crm-app.example:9999/service/android/proceedsplan/list.do";
	/**
	 * 回款计划 订单列表
	 */
	public static String proceedsPlanListByOrderId = "https://api.crm-app.example:9999/service/android/proceedsplan/listByOrderId.do";
	/**
	 * 回款计划 协助列表
	 */
	public static String proceedsPlanChildUserList = "https://api.crm-app.example:9999/service/android/proceedsplan/childUserPlanlist.do";
	
	/**
	 * 交货计划-- 详情
	 */
	public static String contractViewDeliveryPlan = "https://api.crm-app.example:9999/service/android/contract/viewDeliveryPlan.do";
	/**
	 * 交货记录-- 详情
	 */
	public static String contractViewDeliveryRecord = "https://api.crm-app.example:9999/service/android/contract/viewDeliveryRecord.do";
	
	/**
	 * 回款计划 详情
	 */
	public static String proceedsPlanView = "https://api.crm-app.example:9999/service/android/proceedsplan/view.do";
	/**
	 * 回款计划- 详情修改
	 */
	public static String proceedsPlanUpdate = "https://api.crm-app.example:9999/service/android/proceedsplan/update.do";
	/**
	 * 回款计划-详情  删除
	 */
	public static String proceedsPlanDelete = "https://api.crm-app.example:9999/service/android/proceedsplan/delete.do";
	/**
	 * 合同 - 删除交货计划 交货记录
	 */
	public static String contractDeleteDelivery = "https://api.crm-app.example:9999/service/android/contract/deleteDelivery.do";
	/**
	 * 回款记录 -保存
	 */
	public static String proceedsRecordSave = "https://api.crm-app.example:9999/service/android/proceedsrecord/save.do";
	/**
	 * 回款记录 --列表
	 */
	public static String proceedsRecordList = "https://api.crm-app.example:9999/service/android/proceedsrecord/list.do";
	/**
	 * 回款记录 --根据订单查询
	 */
	public static String proceedsRecordListByOrderId = "https://api.crm-app.example:9999/service/android/proceedsrecord/listByOrderId.do";
	/**
	 * 回款记录  协助列表
	 */
	public static String proceedsRecordChildUserList = "https://api.crm-app.example:9999/service/android/proceedsrecord/childUserRecordlist.do";
	/**
	 * 回款记录  详情页面
	 */
	public static String proceedsRecordView = "https://api.crm-app.example:9999/service/android/proceedsrecord/view.do";
	/**
	 * Edits a payment record. It sits between proceedsRecordView and proceedsRecordDelete, all
	 * under proceedsrecord, mirroring the view, update and delete trio of proceedsPlan above.
	 */
	public static String proceedsRecordUpdate = "https://api.crm-app.example:9999/service/android/proceedsrecord/update.do";
	/**
	 * 回款记录 删除
	 */
	public static String proceedsRecordDelete = "https://api.crm-app.example:9999/service/android/proceedsrecord/delete.do";
	/***
	 * 字典分类
	 */
	public static String sysDictTypeList = "https://api.crm-app.example:9999/service/android/sysdict/typelist.do";
	/**
	 * 字典查询
	 */
	public static String sysDictQueryByCode = "https://api.crm-app.example:9999/service/android/sysdict/queryByCode.do";
	/**
	 * Points at the separate scheduleType module's list.do, not at schedule/typelist.do, which is
	 * held by scheduleTypeList. The two fields are easy to confuse by name, but they reach
	 * different modules.
	 */
	public static String scheduleTypeListAll = "https://api.crm-app.example:9999/service/android/scheduleType/list.do";
	/**
	 * 方式查询  列表
	 */
	public static String measureList = "https://api.crm-app.example:9999/service/android/measure/list.do";
	/**
	 * 方式查询  添加
	 */
	public static String measureAdd = "https://api.crm-app.example:9999/service/android/measure/add.do";
	/**
	 * 方式查询  更新
	 */
	public static String measureUpdate = "https://api.crm-app.example:9999/service/android/measure/update.do";
	/**
	 * 方式查询  删除
	 */
	public static String measureDelete = "https://api.crm-app.example:9999/service/android/measure/del.do";
	/**
	 * Adds a schedule type in the scheduleType module. Together with the update and del fields
	 * just below, it follows the measure module's add, update and del action names rather than the
	 * save and delete names many other modules use.
	 */
	public static String scheduleTypeAdd = "https://api.crm-app.example:9999/service/android/scheduleType/add.do";
	
	/**
	 * The update action of the scheduleType trio. It sits in the same module as
	 * scheduleTypeListAll and scheduleTypeUpdateDefault.
	 */
	public static String scheduleTypeUpdate = "https://api.crm-app.example:9999/service/android/scheduleType/update.do";
	/**
	 * Deletes a schedule type. The action is spelled del.do, as in measureDelete, not delete.do,
	 * so the path cannot be built by swapping a verb into another module's pattern.
	 */
	public static String scheduleTypeDelete = "https://api.crm-app.example:9999/service/android/scheduleType/del.do";
	/**
	 * Opens a group of five chanceStage fields for list, save, delete, update and orderby. This
	 * list.do lives in the chanceStage module and is distinct from chanceStageList, which points
	 * at chance/chancestagelist.do.
	 */
	public static String chanceStageListAll = "https://api.crm-app.example:9999/service/android/chanceStage/list.do";
	/**
	 * Saves an opportunity stage. In this module creation uses save.do, while the scheduleType
	 * module uses add.do.
	 */
	public static String chanceStageSave = "https://api.crm-app.example:9999/service/android/chanceStage/save.do";
	/**
	 * Deletes an opportunity stage through delete.do, in contrast to the del.do spelling of the
	 * scheduleType and measure modules.
	 */
	public static String chanceStageDelete = "https://api.crm-app.example:9999/service/android/chanceStage/delete.do";
	/**
	 * Updates an opportunity stage. It is separate from chanceStageUpdateDefault further down,
	 * which targets the updateDefault action in the same module.
	 */
	public static String chanceStageUpdate = "https://api.crm-app.example:9999/service/android/chanceStage/update.do";
	/**
	 * A reordering action spelled orderby in lower case. The sysDict equivalent below is spelled
	 * orderBy, and because URL paths are case-sensitive each spelling must match its own module's
	 * action.
	 */
	public static String chanceStageOrderBy = "https://api.crm-app.example:9999/service/android/chanceStage/orderby.do";
	/**
	 * Lists customer value entries under custvalue. The field custValueListCopy further down holds
	 * an identical string, while customerCustValueList near the top points at
	 * customer/custvaluelist.do instead.
	 */
	public static String custValueList = "https://api.crm-app.example:9999/service/android/custvalue/list.do";
	/**
	 * Creates a customer value entry, using save.do like the chanceStage group above.
	 */
	public static String custValueSave = "https://api.crm-app.example:9999/service/android/custvalue/save.do";
	/**
	 * Deletes a customer value entry through delete.do in the custvalue module.
	 */
	public static String custValueDelete = "https://api.crm-app.example:9999/service/android/custvalue/delete.do";
	/**
	 * Edits a customer value entry. Setting the default entry is a separate action held in
	 * custValueUpdateDefault.
	 */
	public static String custValueUpdate = "https://api.crm-app.example:9999/service/android/custvalue/update.do";
	/**
	 * Reorders customer value entries with the lower-case orderby action, matching
	 * chanceStageOrderBy's spelling rather than sysDictOrderBy's.
	 */
	public static String custValueOrderBy = "https://api.crm-app.example:9999/service/android/custvalue/orderby.do";
	/**
	 * Saves a system dictionary entry. It begins the sysdict group of save, delete, update and
	 * orderBy that pairs with sysDictList, sysDictTypeList and sysDictQueryByCode above.
	 */
	public static String sysDictSave = "https://api.crm-app.example:9999/service/android/sysdict/save.do";
	/**
	 * Deletes a dictionary entry through sysdict/delete.do.
	 */
	public static String sysDictDelete = "https://api.crm-app.example:9999/service/android/sysdict/delete.do";
	/**
	 * Edits a dictionary entry. Marking a default is a different action, held in
	 * sysDictUpdateDefault.
	 */
	public static String sysDictUpdate = "https://api.crm-app.example:9999/service/android/sysdict/update.do";
	/**
	 * Reorders dictionary entries. Here the action is spelled orderBy with a capital B, unlike the
	 * orderby of chanceStage and custvalue, so a copy from those fields would not match this one.
	 */
	public static String sysDictOrderBy = "https://api.crm-app.example:9999/service/android/sysdict/orderBy.do";
	
	/**
	 * Customer record list, customerrecord_list.do under customer. It follows the same underscore
	 * form as the contact module's contactrecord_list held by contactRecordList.
	 */
	public static String customerRecordList = "https://api.crm-app.example:9999/service/android/customer/customerrecord_list.do";
	/**
	 * A customer statistics action, customerStaticNum.do, in the customer module. The statistics
	 * addresses under customerManage and report are separate actions.
	 */
	public static String customerStaticNum = "https://api.crm-app.example:9999/service/android/customer/customerStaticNum.do";
	/**
	 * 客户分值 列表
	 */
	public static String custValueListCopy = "https://api.crm-app.example:9999/service/android/custvalue/list.do";
	/**
	 * 更新 客户分值
	 */
	public static String customerUpdateCustValue = "https://api.crm-app.example:9999/service/android/customer/updateCustValue.do";
	/**
	 * 客户 添加动态记录
	 */
	public static String customerDynamicSave = "https://api.crm-app.example:9999/service/android/customer/customerDynamicSave.do";
	/**
	 * 更新客户负责人
	 */
	public static String customerUpdateCustomerUser = "https://api.crm-app.example:9999/service/android/customer/updateCustomerUser.do";
	/**
	 * 客户类型和客户分值默认值
	 */
	public static String customerCustTypeValueDefault = "https://api.crm-app.example:9999/service/android/customer/getCustTypeAndCustValueDefault.do";
	/**
	 * 商机阶段和商机来源默认值
	 */
	public static String chanceStageSourceDefault = "https://api.crm-app.example:9999/service/android/chance/getChanceStageAndChanceSourceDefault.do";
	
	/**
	 * 日程类型默认值
	 */
	public static String scheduleTypeDefault = "https://api.crm-app.example:9999/service/android/schedule/getScheduleTypeDefault.do";
	/**
	 * Fetches default values for a new payment record. It is one of several default actions:
	 * customerCustTypeValueDefault, chanceStageSourceDefault, scheduleTypeDefault, this one,
	 * proceedsPlanDefault and contractDeliveryPlanDefault. Each uses a get…Default action in its
	 * own module.
	 */
	public static String proceedsRecordDefault = "https://api.crm-app.example:9999/service/android/proceedsrecord/getProceedsRecordDefault.do";
	/**
	 * The payment-plan counterpart of proceedsRecordDefault above, under proceedsplan instead of
	 * proceedsrecord.
	 */
	public static String proceedsPlanDefault = "https://api.crm-app.example:9999/service/android/proceedsplan/getProceedsPlanDefault.do";
	
	/**
	 * Lists customer address audits through getCustAddrAuditList. It belongs with
	 * customerHasAuditAddr, customerAddrAuditView and customerSaveAddrAudit below, all in the
	 * customer module.
	 */
	public static String customerAddrAuditList = "https://api.crm-app.example:9999/service/android/customer/getCustAddrAuditList.do";
	/**
	 * 获取商机详情
	 */
	public static String chanceViewById = "https://api.crm-app.example:9999/service/android/chance/viewById.do";
	/**
	 * 设置默认
	 */
	public static String custValueUpdateDefault = "https://api.crm-app.example:9999/service/android/custvalue/updateDefault.do";
	/**
	 * Marks an opportunity stage as default. It shares the updateDefault action name with the
	 * custvalue, scheduleType and sysdict fields around it, each in its own module.
	 */
	public static String chanceStageUpdateDefault = "https://api.crm-app.example:9999/service/android/chanceStage/updateDefault.do";
	/**
	 * The scheduleType module's updateDefault action, separate from scheduleTypeUpdate two groups
	 * above.
	 */
	public static String scheduleTypeUpdateDefault = "https://api.crm-app.example:9999/service/android/scheduleType/updateDefault.do";
	/**
	 * The sysdict module's updateDefault action. This module uses the same action name as
	 * chanceStage and custvalue.
	 */
	public static String sysDictUpdateDefault = "https://api.crm-app.example:9999/service/android/sysdict/updateDefault.do";
	/**
	 * Queries the customer module's hasAuditAddr action. It sits beside the address-audit list,
	 * view and save fields that make up the rest of that group.
	 */
	public static String customerHasAuditAddr = "https://api.crm-app.example:9999/service/android/customer/hasAuditAddr.do";
	/**
	 * Views one customer address audit through custAddrAuditView.do.
	 */
	public static String customerAddrAuditView = "https://api.crm-app.example:9999/service/android/customer/custAddrAuditView.do";
	/**
	 * Submits a customer address audit through saveCustAddrAudit.do, the save step of the audit
	 * group above.
	 */
	public static String customerSaveAddrAudit = "https://api.crm-app.example:9999/service/android/customer/saveCustAddrAudit.do";
	
	/**
	 * Product detail under product/productView.do. It differs from the product list and query
	 * actions earlier, such as catalogTree, queryBykey and searchByBarCode, which return product
	 * sets.
	 */
	public static String productView = "https://api.crm-app.example:9999/service/android/product/productView.do";
	
	/**
	 * 客户管理--统计
	 */
	public static String customerManageSearchIndex = "https://api.crm-app.example:9999/service/android/customerManage/searchIndex_V260.do";
	
	/**
	 * 公告 接收人
	 */
	public static String afficheUserList = "https://api.crm-app.example:9999/service/android/affiche/afficheUserList.do";
	
	/**
	 * Begins a form-field set for customers. customerFormField and customerUpdateFormField point
	 * at customerFormField.do and updateFormField.do, and customerFormFieldValue sits between
	 * them. The contact and chance modules repeat the same trio further down.
	 */
	public static String customerFormField = "https://api.crm-app.example:9999/service/android/customer/customerFormField.do";
	/**
	 * 客户表单 赋值
	 */
	public static String customerFormFieldValue = "https://api.crm-app.example:9999/service/android/customer/customerFormFieldValue.do";
	
	/**
	 * The updateFormField action in the customer module. The contact and chance modules each have
	 * an action with the same name, so the module segment alone tells the three apart.
	 */
	public static String customerUpdateFormField = "https://api.crm-app.example:9999/service/android/customer/updateFormField.do";
	
	/**
	 * Contact form-field definition, contactFormField.do. It mirrors customerFormField for the
	 * contact module.
	 */
	public static String contactFormField = "https://api.crm-app.example:9999/service/android/contact/contactFormField.do";
	/**
	 * The contact module's updateFormField. It matches the customer and chance fields of the same
	 * action name but lives under contact.
	 */
	public static String contactUpdateFormField = "https://api.crm-app.example:9999/service/android/contact/updateFormField.do";
	/**
	 * 联系人表单 赋值
	 */
	public static String contactFormFieldValue = "https://api.crm-app.example:9999/service/android/contact/contactFormFieldValue.do";
	/**
	 * 产品表单 赋值
	 */
	public static String productFormFieldValue = "https://api.crm-app.example:9999/service/android/product/productFormFieldValue.do";
	
	
	/**
	 * Opportunity form-field definition under chance, the third module with a FormField,
	 * FormFieldValue and updateFormField trio. The product module here has only
	 * productFormFieldValue.
	 */
	public static String chanceFormField = "https://api.crm-app.example:9999/service/android/chance/chanceFormField.do";
	/**
	 * 商机 表单 赋值
	 */
	public static String chanceFormFieldValue = "https://api.crm-app.example:9999/service/android/chance/chanceFormFieldValue.do";
	/**
	 * The chance module's updateFormField action, completing the chance form-field trio.
	 */
	public static String chanceUpdateFormField = "https://api.crm-app.example:9999/service/android/chance/updateFormField.do";
	
	/**
	 * Opens the report group; this field points at report/index.do. The following fields add
	 * either a single action under report or a sub-module path such as report/chance/.
	 */
	public static String reportIndex = "https://api.crm-app.example:9999/service/android/report/index.do";
	/**
	 * The report address for opportunity stage conversion sits one level deeper, under
	 * report/chance/, with the action spelled chanceStageConver.do. The spelling must be copied
	 * exactly.
	 */
	public static String reportChanceStageConvert = "https://api.crm-app.example:9999/service/android/report/chance/chanceStageConver.do";
	/**
	 * Customer report, report/customer.do, directly under report with no sub-module.
	 */
	public static String reportCustomer = "https://api.crm-app.example:9999/service/android/report/customer.do";
	/**
	 * Order report, report/order.do. The yearly per-user order figures use report/order/ as a
	 * sub-module, held in reportYearOrderUserStatic.
	 */
	public static String reportOrder = "https://api.crm-app.example:9999/service/android/report/order.do";
	/**
	 * Visit report, report/visit.do, with no deeper sub-path.
	 */
	public static String reportVisit = "https://api.crm-app.example:9999/service/android/report/visit.do";
	/**
	 * Payment report, report/proceeds.do. The yearly per-user payment figures live under
	 * report/proceeds/, held in reportYearProceedsUserStatic.
	 */
	public static String reportProceeds = "https://api.crm-app.example:9999/service/android/report/proceeds.do";
	/**
	 * Opportunity report, report/chance.do. Unlike the other chance reports, which sit under the
	 * report/chance/ sub-path, this action sits one level up.
	 */
	public static String reportChance = "https://api.crm-app.example:9999/service/android/report/chance.do";
	
	
	/**
	 * Lists contract batch numbers for delivery plans. It is the contract module's counterpart to
	 * proceedsPlanBatchNoList and pairs with contractDeliveryPlanDefault just below.
	 */
	public static String contractBatchNoListForDeliveryPlan = "https://api.crm-app.example:9999/service/android/contract/batchNoListForDeliveryPlan.do";
	/**
	 * Default values for a new delivery plan through getDeliveryPlanDefault.do. It follows the
	 * same get…Default naming as the proceeds and customer default actions above.
	 */
	public static String contractDeliveryPlanDefault = "https://api.crm-app.example:9999/service/android/contract/getDeliveryPlanDefault.do";
	/**
	 * Opportunity loss statistics under report/chance/, beside the stage-conversion report.
	 */
	public static String reportChanceLostStatic = "https://api.crm-app.example:9999/service/android/report/chance/chanceLostStatic.do";
	/**
	 * Loss-reason statistics, chanceLostReasonStatic.do, also under report/chance/.
	 */
	public static String reportChanceLostReasonStatic = "https://api.crm-app.example:9999/service/android/report/chance/chanceLostReasonStatic.do";
	/**
	 * Monthly deal-date statistics, chanceDealDateMonthStatic.do, in the report/chance/ sub-path.
	 */
	public static String reportChanceDealDateMonthStatic = "https://api.crm-app.example:9999/service/android/report/chance/chanceDealDateMonthStatic.do";
	/**
	 * Opportunity forecast. The action is simply forecast.do under report/chance/, without the
	 * Static suffix its neighbours carry.
	 */
	public static String reportChanceForecast = "https://api.crm-app.example:9999/service/android/report/chance/forecast.do";
	/**
	 * Yearly order statistics per user under the report/order/ sub-path, a level below
	 * reportOrder.
	 */
	public static String reportYearOrderUserStatic = "https://api.crm-app.example:9999/service/android/report/order/yearOrderUserStatic.do";
	/**
	 * Yearly payment statistics per user under report/proceeds/, the last report field, one level
	 * below reportProceeds.
	 */
	public static String reportYearProceedsUserStatic = "https://api.crm-app.example:9999/service/android/report/proceeds/yearProceedsUserStatic.do";
	
	
	/**
	 * 用户更新列表
	 */
	public static String userUpdateList = "https://api.crm-app.example:9999/service/android/user/userupdatelist.do";
	/**
	 * 联系人详情查看
	 */
	public static String contactViewById = "https://api.crm-app.example:9999/service/android/contact/viewById.do";
	
	/**
	 * 退货 列表
	 */
	public static String orderTuihuoList = "https://api.crm-app.example:9999/service/android/order/tuihuolist.do";
	
	/**
	 * 发货单列表
	 */
	public static String orderFahuoList = "https://api.crm-app.example:9999/service/android/order/fahuolist.do";
	
}
