/*
 * Turns method arguments into form-style name/value pairs and posts them to server endpoints for
 * customers, contacts, chances, orders, proceeds, schedules, attendance, work reports and leads.
 * Every method is static and makes one call to ApiClient.postRequest, returning whatever String
 * that call gives back without parsing it. Except for postRawParams, each method builds a new
 * ArrayList of BasicNameValuePair on each call, so nothing is shared between calls. A few methods
 * first serialize an entity (Custom, Contact, Schedule) into a JSONObject and send its text as a
 * single form value. The key each argument fills is decided by the add calls, not by the parameter
 * name, and some methods catch every exception and return null instead.
 */
package com.zenmeza.cn.net;

import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomAddressModifyBean;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.entity.SignPointBean;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and is never instantiated by the shown code. Every request depends only on its
 * arguments and on the ApiUrls constants, so calls do not affect one another through this class.
 */
public class ApiRequests {
    // 日历查日程列表
    public static String queryScheduleByDate(String userId, String dataString) throws Exception {
        // Sends the date text under the key dateString (the parameter is spelled dataString) to
        // visitPlanAfterList. The date is not parsed or checked here, so its format must match
        // what the server expects.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("dateString", dataString));

        return ApiClient.postRequest(ApiUrls.visitPlanAfterList, params);
    }

    // 日历查询日程摘要
    public static String querySchedueSummaryByDate(String userId, String dataString) throws Exception {
        // Uses the same two keys as queryScheduleByDate and only changes the endpoint to
        // visitPlanAfterMonthList. A change to the key names has to be repeated in all three
        // calendar methods.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("dateString", dataString));

        return ApiClient.postRequest(ApiUrls.visitPlanAfterMonthList, params);
    }

    // 日历查询日程详情
    public static String queryScheduleDetailByDate(String userId, String dataString) throws Exception {
        // Uses the same userId/dateString pair again, this time posted to monthVisitCount. Nothing
        // in the request marks whether a day or a month is meant; the endpoint alone decides.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("dateString", dataString));

        return ApiClient.postRequest(ApiUrls.monthVisitCount, params);
    }

    // 向指定地址提交userId
    public static String postUserIdToUrl(String url, String userId) {
        // This method has no throws clause but still calls postRequest, so postRequest declares no
        // checked exception. The throws clauses on its neighbours therefore only add a catch
        // obligation for their callers.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(url, params);
    }

    // 获取用户数据
    public static String fetchUserData(String userId) {
        // A single userId pair posted to userUpdateList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.userUpdateList, params);
    }

    // 联系人项目经历查询
    public static String fetchContactDetail(String userId, String contactId) {
        // Sends the contact together with the current user to chanceContactList, which returns
        // that contact's entries from the chance side.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contactId", contactId));

        return ApiClient.postRequest(ApiUrls.chanceContactList, params);
    }

    // 保存联系人记录
    public static String saveContactRecord(String userId, String fieldList, String channel, String contactId) {
        // fieldList must already be serialized JSON text, because it is placed unchanged under the
        // key jsonStr. The contactId pair is added last; the order of the pairs only changes their
        // order in the request body.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("jsonStr", fieldList));
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("contactId", contactId));

        return ApiClient.postRequest(ApiUrls.contactRecordSave, params);
    }

    // 保存客户信息
    public static String saveCustomer(String url, Custom cus, String userId) throws IOException {
        // The entity's own userId goes inside customerJson. The userId parameter of this method is
        // sent separately under the key channel. The url is supplied by the caller, so the same
        // body can be posted to different save endpoints.
        List<NameValuePair> params = new ArrayList<>();
        JSONObject jSON = new JSONObject();
        try {
            // Each string field goes through nullToEmpty so that a missing value is written as an
            // empty string. Passing null to org.json's put would remove the key from the object
            // instead.
            jSON.put("custName", StringUtil.nullToEmpty(cus.getCustName()));
            jSON.put("custType", StringUtil.nullToEmpty(cus.getCustType()));
            jSON.put("custAddr", StringUtil.nullToEmpty(cus.getCustAddr()));
            // The + "" concatenation turns whatever getLongitude returns into text before the null
            // check, so coordinates reach the server as strings. Latitude on the next line is
            // handled the same way.
            jSON.put("longitude", StringUtil.nullToEmpty(cus.getLongitude() + ""));
            jSON.put("latitude", StringUtil.nullToEmpty(cus.getLatitude() + ""));
            jSON.put("custState", StringUtil.nullToEmpty(cus.getCustState()));
            jSON.put("custMemo", StringUtil.nullToEmpty(cus.getCustMemo()));
            jSON.put("userId", StringUtil.nullToEmpty(cus.getUserId()));
            jSON.put("compId", StringUtil.nullToEmpty(cus.getCompId()));
            jSON.put("custPhone", StringUtil.nullToEmpty(cus.getCustPhone()));
            // The entity's getCity value is stored under the key cityName, not city.
            jSON.put("cityName", StringUtil.nullToEmpty(cus.getCity()));
            jSON.put("custValue", StringUtil.nullToEmpty(cus.getCustValue()));
            jSON.put("province", StringUtil.nullToEmpty(cus.getProvince()));
            jSON.put("fax", StringUtil.nullToEmpty(cus.getFax()));
            jSON.put("url", StringUtil.nullToEmpty(cus.getUrl()));
            jSON.put("postCode", StringUtil.nullToEmpty(cus.getPostCode()));
            jSON.put("industry", StringUtil.nullToEmpty(cus.getIndustry()));
            jSON.put("exUserId", StringUtil.nullToEmpty(cus.getExUserId()));
            jSON.put("industry", StringUtil.nullToEmpty(cus.getIndustry()));
            // The expand forms are converted by FormUtils.toJsonArray and nested under
            // fieldItemJson, so they travel inside customerJson rather than as separate form
            // pairs.
            jSON.put("fieldItemJson", FormUtils.toJsonArray(cus.getExpandForms()));
        } catch (JSONException e) {
            // If a put throws JSONException, the puts after it are skipped and only the stack
            // trace is printed. The request below is still sent, carrying the keys written before
            // the failure.
            e.printStackTrace();
        }
        // contactId travels as its own form pair outside the JSON and goes through nullToEmpty
        // like the JSON fields.
        params.add(new BasicNameValuePair("contactId", StringUtil.nullToEmpty(cus.getContactId())));
        params.add(new BasicNameValuePair("customerJson", jSON.toString()));
        // The channel key receives the userId argument. This method sends no separate userId form
        // pair.
        params.add(new BasicNameValuePair("channel", userId));

        return ApiClient.postRequest(url, params);
    }

    // 修改客户提交服务器
    public static String updateCustomer(String url, Custom customer, String userId) throws IOException {
        // Unlike saveCustomer, this puts custId and memo inside the JSON and sends the userId
        // argument under its own userId key. It sends no contactId or channel pair, and the caller
        // chooses the url.
        List<NameValuePair> params = new ArrayList<>();
        JSONObject jSON = new JSONObject();
        try {
            jSON.put("custName", StringUtil.nullToEmpty(customer.getCustName()));// 名称
            jSON.put("custType", StringUtil.nullToEmpty(customer.getCustType()));// 类型
            jSON.put("custMemo", StringUtil.nullToEmpty(customer.getCustMemo()));// 备注
            jSON.put("custPhone", StringUtil.nullToEmpty(customer.getCustPhone()));// 电话
            jSON.put("custValue", StringUtil.nullToEmpty(customer.getCustValue()));// 价值
            // custId inside the JSON identifies the record being changed. When the entity has no
            // id, an empty string is sent for it.
            jSON.put("custId", StringUtil.nullToEmpty(customer.getCustId()));// 客户id
            jSON.put("province", StringUtil.nullToEmpty(customer.getProvince()));// 省
            jSON.put("fax", StringUtil.nullToEmpty(customer.getFax()));// 传真
            jSON.put("url", StringUtil.nullToEmpty(customer.getUrl()));// 网址
            jSON.put("postCode", StringUtil.nullToEmpty(customer.getPostCode()));// 邮编
            jSON.put("industry", StringUtil.nullToEmpty(customer.getIndustry()));// 行业
            jSON.put("custAddr", StringUtil.nullToEmpty(customer.getCustAddr()));// 地址
            jSON.put("longitude", StringUtil.nullToEmpty(customer.getLongitude() + ""));// 经度
            jSON.put("latitude", StringUtil.nullToEmpty(customer.getLatitude() + ""));// 纬度
            // The city is concatenated with "" before nullToEmpty, the same way the coordinates
            // above are.
            jSON.put("cityName", StringUtil.nullToEmpty(customer.getCity() + ""));// 城市
            jSON.put("exUserId", StringUtil.nullToEmpty(customer.getExUserId()));// 所属人
            jSON.put("memo", StringUtil.nullToEmpty(customer.getMemo()));// 备注
            jSON.put("industry", StringUtil.nullToEmpty(customer.getIndustry()));// 所属行业
            jSON.put("fieldItemJson", FormUtils.toJsonArray(customer.getExpandForms()));// 扩展字段
        } catch (JSONException e) {
            // A JSONException stops filling at the failing key. The object built so far is still
            // serialized and posted.
            e.printStackTrace();
        }
        // toString flattens the whole object, including the nested fieldItemJson array, into one
        // form value under customerJson.
        params.add(new BasicNameValuePair("customerJson", jSON.toString()));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(url, params);
    }

    // 添加联系人
    public static String addContact(Contact contact, String channel, String userId) throws IOException {
        // Serializes the contact into contactJson and posts it to contactSave together with
        // channel and userId. The userId argument is separate from the entity's userId written
        // inside the JSON, and the two can differ.
        List<NameValuePair> params = new ArrayList<>();
        JSONObject jSON = new JSONObject();
        try {
            jSON.put("realName", StringUtil.nullToEmpty(contact.getRealName()));
            jSON.put("compName", StringUtil.nullToEmpty(contact.getCompName()));
            // custId is stored as returned, without nullToEmpty. If the getter yields null,
            // org.json removes the key instead of writing an empty string.
            jSON.put("custId", contact.getCustId());
            jSON.put("qq", StringUtil.nullToEmpty(contact.getQq()));
            jSON.put("post", StringUtil.nullToEmpty(contact.getPost()));
            jSON.put("depart", StringUtil.nullToEmpty(contact.getDepart()));
            jSON.put("contactAddr", StringUtil.nullToEmpty(contact.getContactAddr()));
            jSON.put("tele", StringUtil.nullToEmpty(contact.getTele()));
            jSON.put("phone", StringUtil.nullToEmpty(contact.getPhone()));
            jSON.put("email", StringUtil.nullToEmpty(contact.getEmail()));
            jSON.put("contactMemo", StringUtil.nullToEmpty(contact.getContactMemo()));
            jSON.put("userId", StringUtil.nullToEmpty(contact.getUserId()));
            jSON.put("sex", StringUtil.nullToEmpty(contact.getSex()));
            jSON.put("birthday", StringUtil.nullToEmpty(contact.getBirthday()));
            // Extra form fields are nested as an array under fieldItemJson, as in the customer
            // methods.
            jSON.put("fieldItemJson", FormUtils.toJsonArray(contact.getExpandForms()));
        } catch (JSONException e) {
            // On a JSONException the later keys are missing but the contact is still posted.
            e.printStackTrace();
        }
        params.add(new BasicNameValuePair("contactJson", jSON.toString()));
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.contactSave, params);
    }

    // 修改联系人提交到服务器
    public static String updateContact(Contact contact) throws IOException {
        // Builds the same JSON as addContact plus contactId and posts it alone under contactJson
        // to contactEdit. No channel or userId form pairs are sent, so the user reaches the server
        // only through the JSON's userId field.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject jSON = new JSONObject();

        try {
            // contactId, like custId below it, is put without nullToEmpty. A null value leaves
            // that key out of the JSON.
            jSON.put("contactId", contact.getContactId());
            jSON.put("realName", StringUtil.nullToEmpty(contact.getRealName()));
            jSON.put("compName", StringUtil.nullToEmpty(contact.getCompName()));
            jSON.put("custId", contact.getCustId());
            jSON.put("qq", StringUtil.nullToEmpty(contact.getQq()));
            jSON.put("post", StringUtil.nullToEmpty(contact.getPost()));
            jSON.put("depart", StringUtil.nullToEmpty(contact.getDepart()));
            jSON.put("contactAddr", StringUtil.nullToEmpty(contact.getContactAddr()));
            jSON.put("tele", StringUtil.nullToEmpty(contact.getTele()));
            jSON.put("phone", StringUtil.nullToEmpty(contact.getPhone()));
            jSON.put("email", StringUtil.nullToEmpty(contact.getEmail()));
            jSON.put("contactMemo", StringUtil.nullToEmpty(contact.getContactMemo()));
            jSON.put("userId", StringUtil.nullToEmpty(contact.getUserId()));
            jSON.put("sex", StringUtil.nullToEmpty(contact.getSex()));
            jSON.put("birthday", StringUtil.nullToEmpty(contact.getBirthday()));
            jSON.put("fieldItemJson", FormUtils.toJsonArray(contact.getExpandForms()));
        } catch (JSONException e) {
            // Printing the stack trace is the only handling; the partially filled contact is still
            // sent.
            e.printStackTrace();
        }
        params.add(new BasicNameValuePair("contactJson", jSON.toString()));

        return ApiClient.postRequest(ApiUrls.contactEdit, params);
    }

    // 核对服务器验证码
    public static String checkVerifyCode(String url, String verifyCode, String userId) throws IOException {
        // The verification code goes out under the key code, paired with userId, to the caller's
        // url. This method does not check the code's length or characters.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", verifyCode));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(url, params);
    }

    // 按日期查询拜访计划
    public static String queryVisitPlan(String url, String userId, String visitplanDate) throws Exception {
        // The date travels under visitplanDate with a lowercase p, while the parameter name uses
        // camel case.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("visitplanDate", visitplanDate));

        return ApiClient.postRequest(url, params);
    }

    // 拜访记录访问到达
    public static String recordVisitArrival(String UserId, String toLocation, String custId, String toLon, String toLat) throws Exception {
        // The keys are tolocation, tolongitude and tolatitude, all lowercase, and the server
        // matches these exact strings. The coordinates arrive here already as text, so the caller
        // decides their precision and format.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", UserId));
        params.add(new BasicNameValuePair("tolocation", toLocation));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("tolongitude", toLon));
        params.add(new BasicNameValuePair("tolatitude", toLat));

        return ApiClient.postRequest(ApiUrls.visitRecordSignTo, params);
    }

    // 查询服务器客户到达状态
    public static String queryCustomerVisitStatus(String userId, String custId) throws Exception {
        // Posts the user and customer pair to visitRecordEntry. Arrival and departure calls use
        // the same custId, so the same id must be passed to all three.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));

        return ApiClient.postRequest(ApiUrls.visitRecordEntry, params);
    }

    // 提交服务器访问离开结果
    public static String recordVisitDeparture(String UserId, String custId, String visitRecordId, String outLocation,
                                              String outLon, String outLat) throws Exception {
        // Mirrors recordVisitArrival with out-prefixed lowercase keys and adds visitrecordId to
        // name the visit record being closed. The arguments are read in the order userId, custId,
        // visitRecordId, location, longitude, latitude, while the pairs are added in a different
        // order.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", UserId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("outlocation", outLocation));
        params.add(new BasicNameValuePair("visitrecordId", visitRecordId));
        params.add(new BasicNameValuePair("outlongitude", outLon));
        params.add(new BasicNameValuePair("outlatitude", outLat));

        return ApiClient.postRequest(ApiUrls.visitRecordSignOut, params);
    }

    /**
     * Posts userId and custId to any url the caller supplies. Several detail endpoints can share
     * this one helper.
     */
    public static String queryCustomerDetailByUser(String url, String userId, String custId) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));

        return ApiClient.postRequest(url, params);
    }

    // 保存客户扩展字段
    public static String saveCustomerExtra(String url, String formValue, String userId, String custId) throws IOException {
        // formValue must already be JSON text; it is sent under the key json next to custId and
        // userId, to the caller's url.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("json", formValue));

        return ApiClient.postRequest(url, params);
    }

    // 分页查询客户扩展字段
    public static String queryCustomerPage(String url, String custDefFormId, String custId, int additional) throws IOException {
        // The custDefFormId argument is sent under the key userId. The int additional becomes
        // pageNo through String.valueOf; for example, 3 becomes "3".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("userId", custDefFormId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(additional)));

        return ApiClient.postRequest(url, params);
    }

    // 保存访问记录摘要
    public static String saveVisitSummary(
            String summaryContent, String userId, String custId, String visitrecordId, String visCusFormId,
            String imageString, String voicePath, String voiceSize, String followTime, String remindId,
            String voiceDuration, String channel, String mp3Path, String dynImgThumb, String customerUserIds, String tempSave) throws IOException {
        // Takes sixteen String parameters by position, so the compiler cannot catch two adjacent
        // arguments given in the wrong order. Callers must follow the declared order exactly.
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("visitrecordId", visitrecordId));
        // summaryId takes the value passed as visCusFormId.
        params.add(new BasicNameValuePair("summaryId", visCusFormId));
        params.add(new BasicNameValuePair("summaryContent", summaryContent)); // 摘要内容
        params.add(new BasicNameValuePair("imageString", imageString));       // 摘要图片路径
        // The key dynthumb carries the dynImgThumb argument.
        params.add(new BasicNameValuePair("dynthumb", dynImgThumb));          // 动态缩略图
        params.add(new BasicNameValuePair("voicePath", voicePath));           // 语音路径
        // mp3path is sent in addition to voicePath; both paths go out as given, even when one of
        // them is empty.
        params.add(new BasicNameValuePair("mp3path", mp3Path));
        params.add(new BasicNameValuePair("voiceSize", voiceSize));           // 语音大小
        params.add(new BasicNameValuePair("voiceDuration", voiceDuration));   // 语音时间
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("customerUserIds", customerUserIds));
        // followTime and remindId are the only values normalized here: anything isNotEmpty
        // rejects, null included, is replaced by an empty string. The other fields go out exactly
        // as passed.
        params.add(new BasicNameValuePair("followTime", StringUtil.isNotEmpty(followTime) ? followTime : ""));// 提醒时间
        params.add(new BasicNameValuePair("remindId", StringUtil.isNotEmpty(remindId) ? remindId : ""));
        // tempSave is sent verbatim, so the server reads whatever flag text the caller chose.
        params.add(new BasicNameValuePair("tempSave", tempSave));             // 暂存标志位

        return ApiClient.postRequest(ApiUrls.visitSummaryAdd, params);
    }

    // 根据关键字模糊搜索客户名称
    public static String searchByKeyword(String url, String userId, String custName) throws IOException {
        // The custName argument is sent under queryString, not custName, to the caller's url,
        // paired with userId.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("queryString", custName));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(url, params);
    }

    // 查询部门列表
    public static String queryUserItems(String userId) {
        // A single userId pair posted to departList.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.departList, params);
    }

    // 查询部门下用户列表
    public static String queryDepartment(String departId) {
        // Sends only departId and no userId, so the departments the server returns for this call
        // do not depend on who is asking.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("departId", departId));

        return ApiClient.postRequest(ApiUrls.userUserList, params);
    }

    // 获取产品目录树
    public static String queryCatalogPage(String userId, String parentId, String catalogType) {
        // parentId is sent under catalogId and catalogType under pageNo, both as the strings
        // given.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("catalogId", parentId));
        params.add(new BasicNameValuePair("pageNo", catalogType));

        return ApiClient.postRequest(ApiUrls.productCatalogTree, params);
    }

    // 查询产品分类下的所有产品(分页)
    public static String queryCatalogItems(String userId, String catalogId, int pageNo) {
        // Page size is fixed at 10 here, while the keyword searches below use 20. The int pageNo
        // is converted with String.valueOf, so page 2 goes out as "2".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("catalogId", catalogId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize", "10"));

        return ApiClient.postRequest(ApiUrls.productListByCatalogId, params);

    }

    // 分类页下模糊查询产品
    public static String searchCatalogItems(String userId, String catalogId, String queryString, int pageNo) {
        // Keeps the catalog scope of queryCatalogItems, adds queryString and asks for 20 items per
        // page instead of 10.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("catalogId", catalogId));
        params.add(new BasicNameValuePair("queryString", queryString));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize", "20"));

        return ApiClient.postRequest(ApiUrls.productQueryByKey, params);
    }

    // 模糊查询
    public static String searchItems(String userId, String parentId, String queryString, int pageNo) {
        // Posts to knowledgeQueryByKey rather than a product endpoint, with a fixed page size of
        // 20.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("queryString", queryString));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize", "20"));

        return ApiClient.postRequest(ApiUrls.knowledgeQueryByKey, params);
    }

    // 条型码查询产品信息
    public static String queryGoodsByBarCode(String userId, String barCode) {
        // The barcode string is sent exactly as passed; this method does not trim it or check its
        // format.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("barCode", barCode));

        return ApiClient.postRequest(ApiUrls.productSearchByBarCode, params);
    }

    // 查询产品
    public static String searchGoods(String userId, String queryString) {
        // Sends no pageNo or pageSize pair, only userId and queryString, to
        // productQueryLimitByKeyForContract.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("queryString", queryString));

        return ApiClient.postRequest(ApiUrls.productQueryLimitByKeyForContract, params);
    }

    // 条型码查询竞品信息
    public static String queryStockByBarCode(String userId, String barCode) {
        // Sends the same two keys as queryGoodsByBarCode; only the endpoint differs,
        // competeSearchByBarCode.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("barCode", barCode));

        return ApiClient.postRequest(ApiUrls.competeSearchByBarCode, params);
    }

    public static String saveGoodsJson(String userId, String jsonStr) {
        // jsonStr must be prepared JSON text; it is posted unchanged to orderSave.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("jsonStr", jsonStr));

        return ApiClient.postRequest(ApiUrls.orderSave, params);
    }

    // 保存合同信息
    public static String saveContract(String userId, String contractInfo) {
        // contractInfo travels under contractJson to contractSave, next to userId.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contractJson", contractInfo));

        return ApiClient.postRequest(ApiUrls.contractSave, params);
    }

    // 更新订单合同信息
    public static String saveOrderContract(String orderId, String userId, String jsonStr) {
        // The arguments are posted by position: the first, orderId, goes out under userId and the
        // second, userId, under orderId. The contract JSON follows under contractJson.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", orderId));
        params.add(new BasicNameValuePair("orderId", userId));
        params.add(new BasicNameValuePair("contractJson", jsonStr));

        return ApiClient.postRequest(ApiUrls.contractUpdate, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 更新订单状态
    ///////////////////////////////////////////////////////////////////////////
    public static String updateOrderState(String orderId, String orderState) {
        // Sends no userId, only orderState and orderId, to contractUpdateState; the state value is
        // not checked here.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("orderState", orderState));
        params.add(new BasicNameValuePair("orderId", orderId));

        return ApiClient.postRequest(ApiUrls.contractUpdateState, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存用户订购记录信息
    ///////////////////////////////////////////////////////////////////////////
    public static String saveOrderJson(String userId, String orderId, String cargo) {
        // The cargo argument is the JSON text and travels under jsonStr to orderUpdate, next to
        // orderId.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("jsonStr", cargo));

        return ApiClient.postRequest(ApiUrls.orderUpdate, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询推广记录
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCustomerOrders(String userId, String custId) {
        // Posts to exhibitList without a page number, so paging, if any, is left to the server.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));

        return ApiClient.postRequest(ApiUrls.exhibitList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分页查询推广记录
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCustomerRecords(String userId, String custId, int pageNo) {
        // The paged form of queryCustomerOrders: it adds pageNo as text from the int, e.g. 1
        // becomes "1", and posts to exhibitHistory.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));

        return ApiClient.postRequest(ApiUrls.exhibitHistory, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询陈列日期查询推广
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCustomerFormByDate(String userId, String custId, String custdefformId, String formDate) {
        // custdefformId is sent as formDefId and formDate as dateStr, to exhibitView.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("formDefId", custdefformId));
        params.add(new BasicNameValuePair("dateStr", formDate));

        return ApiClient.postRequest(ApiUrls.exhibitView, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存推广表单
    ///////////////////////////////////////////////////////////////////////////
    public static String saveCustomerForm(
            String userId, String custId, String custdefformId, String jsonStr) {
        // The filled form is posted under fieldListJsonStr, which the competing-product save
        // further down also uses, but this one targets exhibitSubmit and carries formDefId.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("formDefId", custdefformId));
        params.add(new BasicNameValuePair("fieldListJsonStr", jsonStr));

        return ApiClient.postRequest(ApiUrls.exhibitSubmit, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 名称，条形码，查询竞品列表
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCompetitorsExcluding(String userId, String keyStr) {
        // keyStr is sent as exclCompeteIds. How several ids are joined inside that single string
        // is left to the caller.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("exclCompeteIds", keyStr));

        return ApiClient.postRequest(ApiUrls.competeNoSubmitList, params);
    }

    /**
     * A single userId pair posted to competeList.
     */
    public static String queryCompetitors(String userid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userid));

        return ApiClient.postRequest(ApiUrls.competeList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询竞品信息历史记录列表
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCompeteRecords(String userId, String custId, String pageNo2, String formDefId) {
        // formDefId is sent as competeId. pageNo2 is already text, and the page size is fixed at
        // 20.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("competeId", formDefId));
        params.add(new BasicNameValuePair("pageNo", pageNo2));
        params.add(new BasicNameValuePair("pageSize", "20"));

        return ApiClient.postRequest(ApiUrls.competeHistory, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分页查询竞品信息历史记录
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCompeteRecordsPaged(String userId, String custId, String pageNo2, String formDefId2) {
        // Uses the same five keys as queryCompeteRecords, added in a different order and posted to
        // competeActiveHistory.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("pageNo", pageNo2));
        params.add(new BasicNameValuePair("competeId", formDefId2));
        params.add(new BasicNameValuePair("pageSize", "20"));

        return ApiClient.postRequest(ApiUrls.competeActiveHistory, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询竞品细节
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCompeteList(String userid) {
        // A single userId pair posted to competeView.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userid));

        return ApiClient.postRequest(ApiUrls.competeView, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存竞品信息
    ///////////////////////////////////////////////////////////////////////////
    public static String saveCustomerFieldList(
            String userId, String custId, String jsonStr) {
        // Shares the fieldListJsonStr key with saveCustomerForm but posts without formDefId to
        // competeSubmit.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("fieldListJsonStr", jsonStr));

        return ApiClient.postRequest(ApiUrls.competeSubmit, params);
    }

    /**
     * companyCode becomes compCode, password becomes userPwd, the userId argument becomes channel
     * and IMSI becomes version. The request is posted to login.
     */
    public static String loginWithCompanyCode(
            String companyCode, String phoneNum, String password, String deviceId, String userId,
            String IMSI) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("compCode", companyCode));
        params.add(new BasicNameValuePair("phone", phoneNum));
        params.add(new BasicNameValuePair("userPwd", password));
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("channel", userId));
        params.add(new BasicNameValuePair("version", IMSI));

        return ApiClient.postRequest(ApiUrls.login, params);
    }

    /**
     * Uses the same fields as loginWithCompanyCode without compCode, posted to login2 instead.
     */
    public static String login(String phoneNum, String password, String deviceId, String userId,
                               String IMSI) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", phoneNum));
        params.add(new BasicNameValuePair("userPwd", password));
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("channel", userId));
        params.add(new BasicNameValuePair("version", IMSI));

        return ApiClient.postRequest(ApiUrls.login2, params);
    }

    /**
     * Adds accessToken to the company-code login fields and posts all seven values to mainLogin.
     */
    public static String loginWithAccessToken(
            String companyCode, String phoneNum, String password, String deviceId, String userId,
            String IMSI, String accessToken) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("compCode", companyCode));
        params.add(new BasicNameValuePair("phone", phoneNum));
        params.add(new BasicNameValuePair("userPwd", password));
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("channel", userId));
        params.add(new BasicNameValuePair("version", IMSI));
        params.add(new BasicNameValuePair("accessToken", accessToken));

        return ApiClient.postRequest(ApiUrls.mainLogin, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分页查询秘书留言
    ///////////////////////////////////////////////////////////////////////////
    public static String queryMessagePage(String userId, int pageNo) {
        // Page size is fixed at 20 and the int page number is converted with String.valueOf before
        // posting to secretOrderMyJoinList.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize", "20"));

        return ApiClient.postRequest(ApiUrls.secretOrderMyJoinList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分页查询秘书约请
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCreatedPage(String userId, int pageNo) {
        // The user goes out under createUserId rather than userId, which selects the entries this
        // user created.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("createUserId", userId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize", "20"));

        return ApiClient.postRequest(ApiUrls.secretOrderMyCreateList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询秘书订单信息
    ///////////////////////////////////////////////////////////////////////////
    public static String queryOrderDetail(String userId, String soId) {
        // Posts the soId with the user to secretOrderDetail.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("soId", soId));

        return ApiClient.postRequest(ApiUrls.secretOrderDetail, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 创建秘书订单记录
    ///////////////////////////////////////////////////////////////////////////
    public static String saveSecretOrder(String userId, String jsonStr) {
        // The user is sent under createUser and the order body under secretorderJson (lowercase
        // o), to secretOrderSave.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("createUser", userId));
        params.add(new BasicNameValuePair("secretorderJson", jsonStr));

        return ApiClient.postRequest(ApiUrls.secretOrderSave, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 更新加入/拒绝秘书消息信息
    ///////////////////////////////////////////////////////////////////////////
    public static String updateSoStatusWithMemo(String userId, String soId, String state, String memo) {
        // Sends state and memo together to secretOrderJoin. The memo is passed as given, so a null
        // memo still adds a pair.
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("soId", soId));
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("memo", memo));

        return ApiClient.postRequest(ApiUrls.secretOrderJoin, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 更新加入/同意秘书消息信息
    ///////////////////////////////////////////////////////////////////////////
    public static String updateSoState(String userId, String soId, String state) {
        // Sends the same keys as updateSoStatusWithMemo minus memo, but to secretOrderUserList.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("soId", soId));
        params.add(new BasicNameValuePair("state", state));

        return ApiClient.postRequest(ApiUrls.secretOrderUserList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 到达秘书约请
    ///////////////////////////////////////////////////////////////////////////
    public static String recordSoLocation(String userId, String memo, double lat, double lon, String address) {
        // The memo argument fills the soId key. The double coordinates are turned into text on the
        // next lines.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("soId", memo));
        // lat + "" uses Java's double-to-text conversion: 39.9 becomes "39.9", and magnitudes
        // below 0.001 switch to E notation, e.g. 0.0001 becomes "1.0E-4".
        params.add(new BasicNameValuePair("latitude", lat + ""));
        params.add(new BasicNameValuePair("longitude", lon + ""));
        params.add(new BasicNameValuePair("location", address));

        return ApiClient.postRequest(ApiUrls.secretOrderSign, params);
    }

    public static String queryPhotoThumbs(String userId, String userImgPath) {
        // The userImgPath argument goes out as minPhoto and is posted to userUpdate.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("minPhoto", userImgPath));

        return ApiClient.postRequest(ApiUrls.userUpdate, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 联系人选择客户列表
    //////////////////////////////////////////////////////////////////////////
    public static String queryTypeList(String userId, String custId) throws Exception {
        // The custId argument is sent under the key type, to customerList.
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("type", custId));

        return ApiClient.postRequest(ApiUrls.customerList, params);
    }

    /**
     * 客户项目经历查询
     */
    public static String queryCustomerInfo(String userId, String type) {
        // The type argument fills custId, posted to contactCustomerContactList.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", type));

        return ApiClient.postRequest(ApiUrls.contactCustomerContactList, params);
    }

    /**
     * 查询联系人列表，可排除指定客户
     */
    public static String queryNotEqualCustomers(String userId, String type) throws Exception {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("userId", userId));
        // notEqCustId is added only for a non-null, non-empty value. For example, null or "" sends
        // just userId, while "42" sends userId and notEqCustId=42.
        if (type != null && type.length() > 0) {
            params.add(new BasicNameValuePair("notEqCustId", type));
        }

        return ApiClient.postRequest(ApiUrls.contactCustomerContactListNotEqCustId, params);
    }

    /**
     * 将已有联系人添加到客户
     */
    public static String queryContactsByIds(String contactIds, String custId) throws Exception {
        // contactIds is one string holding all ids; it is posted with custId to
        // contactAddCustByExists.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("contactIds", contactIds));
        params.add(new BasicNameValuePair("custId", custId));

        return ApiClient.postRequest(ApiUrls.contactAddCustByExists, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 删除服务器联系人
    ///////////////////////////////////////////////////////////////////////////
    public static String queryContactById(Integer id) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        // toString on the Integer needs a non-null id: a null throws NullPointerException before
        // any request is made, and 5 is sent as "5". The endpoint is contactDelete.
        params.add(new BasicNameValuePair("contactId", id.toString()));

        return ApiClient.postRequest(ApiUrls.contactDelete, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 删除其它项目经历
    ///////////////////////////////////////////////////////////////////////////
    public static String queryContactChance(String id, String dataId) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        // id is already a String, so toString returns the same text, but a null id still throws
        // NullPointerException here. The request goes to chanceContactRemove.
        params.add(new BasicNameValuePair("contactId", id.toString()));
        params.add(new BasicNameValuePair("chanceId", dataId));

        return ApiClient.postRequest(ApiUrls.chanceContactRemove, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 推广详情
    ///////////////////////////////////////////////////////////////////////////
    public static String queryPromoteDetail(String id) throws Exception {
        // Sends promoteId alone, with no userId, to promateInfo.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("promoteId", id));

        return ApiClient.postRequest(ApiUrls.promateInfo, params);
    }

    public static String postUserCustomerToUrl(String url, String userId, String token) throws Exception {
        // The token argument is sent under custId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", token));

        return ApiClient.postRequest(url, params);
    }

    public static String postUserDateToUrl(String url, String userId, String dataString) throws Exception {
        // The date text goes under date, to the caller's url.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("date", dataString));

        return ApiClient.postRequest(url, params);
    }

    public static String postOrderUserPage(String url, String userId, String orderUserId, String pageNo, String custId) throws Exception {
        // Adds userId, pageNo, orderUserId and custId in that order, while the arguments arrive as
        // userId, orderUserId, pageNo, custId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", pageNo));
        params.add(new BasicNameValuePair("orderUserId", orderUserId));
        params.add(new BasicNameValuePair("custId", custId));

        return ApiClient.postRequest(url, params);
    }

    // 查询客户信息
    public static String postUserPageCustomer(String url, String pCnt, String userId, String pSize) throws Exception {
        // pCnt fills userId, the userId argument fills pageNo and pSize fills custId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", pCnt));
        params.add(new BasicNameValuePair("pageNo", userId));
        params.add(new BasicNameValuePair("custId", pSize));

        return ApiClient.postRequest(url, params);
    }

    // 查询机会信息
    public static String postUserChancePage(String url, String userId, String chanceId, String pageNo, String custId) throws Exception {
        // Uses the same shape as postOrderUserPage with chanceId in place of orderUserId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", pageNo));
        params.add(new BasicNameValuePair("chanceId", chanceId));
        params.add(new BasicNameValuePair("custId", custId));

        return ApiClient.postRequest(url, params);
    }

    // 查询附近客户
    public static String postNearbyCustomers(String url, String curLon, String curLat,
                                             String region, String userId, String token) throws Exception {
        // region is sent as meter and token as cityName. The coordinates arrive as strings, so
        // their precision is set by the caller.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("longitude", curLon));
        params.add(new BasicNameValuePair("latitude", curLat));
        params.add(new BasicNameValuePair("meter", region));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("cityName", token));

        return ApiClient.postRequest(url, params);
    }

    // 按排序方式和名称查询客户信息
    public static String fetchCustomerSortedByName(
            String url, String cusId, String cusName, String token) {
        // Starts as null, so any exception from building or posting is swallowed and the method
        // returns null. Callers must treat null as a failed request.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // cusId fills userId, cusName fills orderBy and token fills custName.
            params.add(new BasicNameValuePair("userId", cusId));
            params.add(new BasicNameValuePair("orderBy", cusName));
            params.add(new BasicNameValuePair("custName", token));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String queryUserCustomers(String userId) {
        // A single userId pair posted to contactList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.contactList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询页面联系人历史记录
    ///////////////////////////////////////////////////////////////////////////
    public static String queryContactPage(String userId, String contactId, String pageNo) {
        // pageNo is already text and goes out unchanged to contactRecordList.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contactId", contactId));
        params.add(new BasicNameValuePair("pageNo", pageNo));

        return ApiClient.postRequest(ApiUrls.contactRecordList, params);
    }

    public static String queryContactRecords(String userId, String contactId) {
        // Posts userId and contactId to contactViewAuthority.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contactId", contactId));

        return ApiClient.postRequest(ApiUrls.contactViewAuthority, params);
    }

    public static String queryContactVisits(String useId, String contactId) {
        // The parameter named useId is sent under userId, to contactScheduleList.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", useId));
        params.add(new BasicNameValuePair("contactId", contactId));

        return ApiClient.postRequest(ApiUrls.contactScheduleList, params);
    }

    // 推广上传文件
    public static String uploadPromoteFile(
            String url, String userId, String promoteId, String filename, String type) {
        // Posts only the file name and type as form values; this request carries no file contents.
        // Any exception yields null.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("promoteId", promoteId));
            params.add(new BasicNameValuePair("userId", userId));
            params.add(new BasicNameValuePair("filename", filename));
            params.add(new BasicNameValuePair("type", type));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String deletePromote(String url, String userId, String promoteId) {
        // Returns null instead of throwing if anything fails while building or posting.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("promoteId", promoteId));
            params.add(new BasicNameValuePair("userId", userId));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String deletePromoteImage(String url, String userId, String imgId) {
        // Sends the image id under imgId with userId. It returns null on any exception, like the
        // other try-wrapped helpers.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("imgId", imgId));
            params.add(new BasicNameValuePair("userId", userId));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String saveExecutionText(String url, String promoteId, String execTxt) {
        // Sends no userId, only promoteId and execTxt, to the caller's url.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("promoteId", promoteId));
            params.add(new BasicNameValuePair("execTxt", execTxt));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String queryVisitDate(String url, String custId, String visitDate, String userId) {
        // Sends custId, visitDate and userId in that order; any exception turns into a null
        // result.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("custId", custId));
            params.add(new BasicNameValuePair("visitDate", visitDate));
            params.add(new BasicNameValuePair("userId", userId));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String saveCustomerStore(String url, String page, String cusId, String type) {
        // page fills custStoreJson, cusId fills userId and type fills custId.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("custStoreJson", page));
            params.add(new BasicNameValuePair("userId", cusId));
            params.add(new BasicNameValuePair("custId", type));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String queryTypePage(String url, String id, String status, String type) {
        // id fills userId, status fills typeId and type fills pageNo.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", id));
            params.add(new BasicNameValuePair("typeId", status));
            params.add(new BasicNameValuePair("pageNo", type));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String saveFormJson(String url, String columnTitle, String type) {
        // columnTitle fills userId and type fills jsonStr.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", columnTitle));
            params.add(new BasicNameValuePair("jsonStr", type));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String saveColor(String url, String type, String state) {
        // type fills userId and state fills color, to the caller's url.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", type));
            params.add(new BasicNameValuePair("color", state));

            result = ApiClient.postRequest(url, params);
        } catch (Exception e) {
        }
        return result;
    }

    public static String queryPromoteList(String userId) {
        // Wrapped like the url-taking helpers, so a failure returns null; the endpoint is
        // contactListNoCust.
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", userId));

            result = ApiClient.postRequest(ApiUrls.contactListNoCust, params);
        } catch (Exception e) {
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 通过分页查询客户库存
    ///////////////////////////////////////////////////////////////////////////
    public static String queryProductPage(String userId, String custId, int pageNo, String pageSize) {
        // The pageSize argument is sent as proId, while the pageSize key itself is fixed at "10".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("proId", pageSize));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize", "10"));

        return ApiClient.postRequest(ApiUrls.custStoreHistory, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据类型分页查询机会列表
    ///////////////////////////////////////////////////////////////////////////
    public static String queryByTypePage(String userId, int pno, String ptype) {
        // pno becomes pageNo through String.valueOf and ptype becomes type, for chanceList.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pno)));
        params.add(new BasicNameValuePair("type", ptype));

        return ApiClient.postRequest(ApiUrls.chanceList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据客户Id分页查询机会
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCustomerPageSized(String userId, String pageno, int pageno2, int pageSize) {
        // pageno fills custId, pageno2 fills pageNo and the int pageSize fills pageSize. For
        // example, ("u", "7", 2, 15) sends custId=7, pageNo=2, pageSize=15.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", pageno));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageno2)));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        return ApiClient.postRequest(ApiUrls.customerChanceListNew, params);
    }

    public static String queryChanceCustomer(String userId, String entityId, String dataId) {
        // entityId is sent as chanceId and dataId as custId, to contactChanceContactList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", entityId));
        params.add(new BasicNameValuePair("custId", dataId));

        return ApiClient.postRequest(ApiUrls.contactChanceContactList, params);
    }

    public static String queryChanceDetail(String userId, String entityId) {
        // Posts userId and chanceId to chanceContactListByChance.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", entityId));

        return ApiClient.postRequest(ApiUrls.chanceContactListByChance, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存机会联系人
    ///////////////////////////////////////////////////////////////////////////
    public static String assignChanceContacts(String entityId, String seq, String jsonStr) {
        // entityId fills userId, seq fills chanceId and jsonStr fills contactIds.
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("userId", entityId));
        params.add(new BasicNameValuePair("chanceId", seq));
        params.add(new BasicNameValuePair("contactIds", jsonStr));

        return ApiClient.postRequest(ApiUrls.chanceContactSave, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存产品信息
    ///////////////////////////////////////////////////////////////////////////
    public static String saveChanceProducts(String entityId, String json) {
        // Sends no userId, only chanceId and the product JSON.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("chanceId", entityId));
        params.add(new BasicNameValuePair("chanceProductJson", json));

        return ApiClient.postRequest(ApiUrls.chanceProductSave, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 更新产品信息
    ///////////////////////////////////////////////////////////////////////////
    public static String updateChanceProducts(String jsonStr, String entityId, String json) {
        // The record id travels under the key Id, with a capital I; the jsonStr argument holds
        // that id, not JSON.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("Id", jsonStr));
        params.add(new BasicNameValuePair("chanceId", entityId));
        params.add(new BasicNameValuePair("chanceProductJson", json));

        return ApiClient.postRequest(ApiUrls.chanceProductUpdate, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 删除机会产品
    ///////////////////////////////////////////////////////////////////////////
    public static String removeChanceProduct(String id, String dataId, String chanceId) {
        // id fills Id, dataId fills chanceId and chanceId fills proId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Id", id));
        params.add(new BasicNameValuePair("chanceId", dataId));
        params.add(new BasicNameValuePair("proId", chanceId));

        return ApiClient.postRequest(ApiUrls.chanceProductDelete, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询机会产品数据
    ///////////////////////////////////////////////////////////////////////////
    public static String queryChanceStatus(String userId, String entityId) {
        // Posts userId and chanceId to chanceProductList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", entityId));

        return ApiClient.postRequest(ApiUrls.chanceProductList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询机会进程
    ///////////////////////////////////////////////////////////////////////////
    public static String queryChanceProgress(String userId, String entityId) {
        // Posts userId and chanceId to chanceScheduleList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", entityId));

        return ApiClient.postRequest(ApiUrls.chanceScheduleList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存机会到服务器
    ///////////////////////////////////////////////////////////////////////////
    public static String saveChanceJson(String userId, String jsonStr, String sb) {
        // sb is sent as channel, to chanceSaveNew.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("jsonStr", jsonStr));
        params.add(new BasicNameValuePair("channel", sb));

        return ApiClient.postRequest(ApiUrls.chanceSaveNew, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 提交服务器更改机会
    ///////////////////////////////////////////////////////////////////////////
    public static String updateChanceJson(String userId, String jsonStr, String imageUrl) {
        // imageUrl is sent as channel; the chance body goes under jsonStr to chanceUpdate.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("jsonStr", jsonStr));
        params.add(new BasicNameValuePair("channel", imageUrl));

        return ApiClient.postRequest(ApiUrls.chanceUpdate, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 更新机会阶段
    ///////////////////////////////////////////////////////////////////////////
    public static String saveChanceStage(
            String entityId, String seq, String jsonStr, String userId, String imageUrl, String sb) {
        // seq fills stage, jsonStr fills dealDate, imageUrl fills stageDisplay and sb fills
        // channel.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("chanceId", entityId));
        params.add(new BasicNameValuePair("stage", seq));
        params.add(new BasicNameValuePair("dealDate", jsonStr));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("stageDisplay", imageUrl));
        params.add(new BasicNameValuePair("channel", sb));

        return ApiClient.postRequest(ApiUrls.chanceUpdateStage, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存机会跟进记录
    ///////////////////////////////////////////////////////////////////////////
    public static String saveChanceUsers(String userId, String jsonStr, String channel, String chanceUserIds) {
        // chanceUserIds is one string, posted with the record JSON to chanceRecordSave.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("jsonStr", jsonStr));
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("chanceUserIds", chanceUserIds));

        return ApiClient.postRequest(ApiUrls.chanceRecordSave, params);
    }

    /**
     * pageNo is text and goes out unchanged to chanceRecordList.
     */
    public static String queryChanceFollowUps(String userId, String entityId, String pageNo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", entityId));
        params.add(new BasicNameValuePair("pageNo", pageNo));
        return ApiClient.postRequest(ApiUrls.chanceRecordList, params);
    }

    /**
     * Mirrors queryChanceFollowUps but keys the request by custId, for customerRecordList.
     */
    public static String queryCustomerFollowUps(String userId, String entityId, String pageNo) {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", entityId));
        params.add(new BasicNameValuePair("pageNo", pageNo));

        return ApiClient.postRequest(ApiUrls.customerRecordList, params);
    }

    /**
     * A single userId pair posted to custValueListCopy.
     */
    public static String queryFollowUpSummary(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.custValueListCopy, params);
    }

    // 更新客户价值
    public static String saveCustomerValue(String entityId, String userId, String chanceTag, String last, String value) {
        // The arguments are posted by position: entityId as custId, userId as custValue, chanceTag
        // as custValueDisplay, last as userId and value as channel.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("custId", entityId));
        params.add(new BasicNameValuePair("custValue", userId));
        params.add(new BasicNameValuePair("custValueDisplay", chanceTag));
        params.add(new BasicNameValuePair("userId", last));
        params.add(new BasicNameValuePair("channel", value));

        return ApiClient.postRequest(ApiUrls.customerUpdateCustValue, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 机会界面列表数据
    ///////////////////////////////////////////////////////////////////////////
    public static String queryStagePage(String userId, int pageNo, String custId, String pageSize) {
        // String.valueOf on the String custId keeps non-null text as it is but turns null into the
        // four letters "null". The pageSize argument fills dateValue, and the page size key is
        // fixed at 10.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("stage", String.valueOf(custId)));
        params.add(new BasicNameValuePair("dateValue", pageSize));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize", "10"));

        return ApiClient.postRequest(ApiUrls.chanceQueryChildByStage, params);
    }

    /**
     * mtype becomes pageNo and cacheId becomes type.
     */
    public static String queryTypeRecords(String userId, int mtype, String cacheId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(mtype)));
        params.add(new BasicNameValuePair("type", cacheId));

        return ApiClient.postRequest(ApiUrls.customerManageAllMyAuditList, params);
    }

    /**
     * id fills relationId and sb fills relationType, to customerManageUpdateSystipsState.
     */
    public static String queryRelationRecords(String userId, String id, String sb) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("relationId", id));
        params.add(new BasicNameValuePair("relationType", sb));

        return ApiClient.postRequest(ApiUrls.customerManageUpdateSystipsState, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询用户消息
    ///////////////////////////////////////////////////////////////////////////
    public static String queryUserPage(String userId, int pno) {
        // The int pno becomes pageNo, to afficheList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pno)));

        return ApiClient.postRequest(ApiUrls.afficheList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 模糊查询消息
    ///////////////////////////////////////////////////////////////////////////
    public static String searchUserPage(String userId, int int1, String name) {
        // int1 becomes pageNo and name becomes keywords.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(int1)));
        params.add(new BasicNameValuePair("keywords", name));

        return ApiClient.postRequest(ApiUrls.afficheSearch, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询消息ID返同的消息
    ///////////////////////////////////////////////////////////////////////////
    public static String queryAfficheDetail(String userId, String id) {
        // The id goes out as afficheId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("afficheId", id));

        return ApiClient.postRequest(ApiUrls.afficheView, params);
    }

    /**
     * A single userId pair posted to storehouseList.
     */
    public static String queryAfficheList(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.storehouseList, params);
    }

    /**
     * The state argument fills pageNo and pager fills state, to orderMyAuditList.
     */
    public static String queryAllStatePage(String userId, String state, String pager) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", state));
        params.add(new BasicNameValuePair("state", pager));

        return ApiClient.postRequest(ApiUrls.orderMyAuditList, params);
    }

    /**
     * id fills type, dateString fills pageNo and searchType fills isContainChild; year, month and
     * day go out as given.
     */
    public static String queryReportByDate(
            String userId, String searchUserId, String id, String year, String month, String day, String dateString,
            String searchType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("searchUserId", searchUserId));
        params.add(new BasicNameValuePair("type", id));
        params.add(new BasicNameValuePair("year", year));
        params.add(new BasicNameValuePair("month", month));
        params.add(new BasicNameValuePair("day", day));
        params.add(new BasicNameValuePair("pageNo", dateString));
        params.add(new BasicNameValuePair("isContainChild", searchType));

        return ApiClient.postRequest(ApiUrls.todayProceedsRecordList, params);
    }

    /**
     * The custId argument fills pageNo, to thisMonthProceedsRecordList.
     */
    public static String queryReportPage(String userId, String searchUserId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("searchUserId", searchUserId));
        params.add(new BasicNameValuePair("pageNo", custId));

        return ApiClient.postRequest(ApiUrls.thisMonthProceedsRecordList, params);
    }

    /**
     * Sends the same keys in the same order to the same endpoint as queryAllStatePage, so both
     * return the same result for equal arguments.
     */
    public static String queryStatePage(String userId, String state, String pager) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", state));
        params.add(new BasicNameValuePair("state", pager));

        return ApiClient.postRequest(ApiUrls.orderMyAuditList, params);
    }

    /**
     * Uses the same key mapping as queryStatePage but posts to orderMyList.
     */
    public static String queryStatePageAm(String userId, String state, String pager) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", state));
        params.add(new BasicNameValuePair("state", pager));

        return ApiClient.postRequest(ApiUrls.orderMyList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询用户合同消息
    ///////////////////////////////////////////////////////////////////////////
    public static String queryStatePageAn(String userId, String state, String pager) {
        // Uses the same state/pager mapping again, posted to contractMyList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", state));
        params.add(new BasicNameValuePair("state", pager));

        return ApiClient.postRequest(ApiUrls.contractMyList, params);
    }

    /**
     * keyWord goes out under keyword (lowercase w), to orderMySearchList.
     */
    public static String searchByKeywordAC(String userId, String keyWord) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("keyword", keyWord));

        return ApiClient.postRequest(ApiUrls.orderMySearchList, params);
    }

    /**
     * Maps by position: dateStr to userId, userId to searchUserId, tagInit to type, strLen to
     * year, listType to month, isDutu to day, searchType to pageNo and type to isContainChild.
     */
    public static String queryReportByDateAv(String dateStr, String userId, String tagInit, String strLen, String listType, String isDutu,
                                             String searchType, String type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", dateStr));
        params.add(new BasicNameValuePair("searchUserId", userId));
        params.add(new BasicNameValuePair("type", tagInit));
        params.add(new BasicNameValuePair("year", strLen));
        params.add(new BasicNameValuePair("month", listType));
        params.add(new BasicNameValuePair("day", isDutu));
        params.add(new BasicNameValuePair("pageNo", searchType));
        params.add(new BasicNameValuePair("isContainChild", type));

        return ApiClient.postRequest(ApiUrls.todayOrderList, params);
    }

    /**
     * The isContainChild argument fills pageNo, to thisMonthOrderList.
     */
    public static String queryReportSearch(String userId, String searchUserId, String isContainChild) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("searchUserId", searchUserId));
        params.add(new BasicNameValuePair("pageNo", isContainChild));

        return ApiClient.postRequest(ApiUrls.thisMonthOrderList, params);
    }

    /**
     * remindId is sent as orderId, to orderView.
     */
    public static String queryOrderRecord(String userId, String remindId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("orderId", remindId));

        return ApiClient.postRequest(ApiUrls.orderView, params);
    }

    /**
     * The first argument fills userId and the second fills orderId, to contractView.
     */
    public static String queryOrderHistory(String orderId, String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", orderId));
        params.add(new BasicNameValuePair("orderId", userId));

        return ApiClient.postRequest(ApiUrls.contractView, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询配送进度
    ///////////////////////////////////////////////////////////////////////////
    public static String queryOrderPage(String custId, String pageNo, String userId) {
        // custId fills userId, pageNo fills orderId and userId fills pageNo.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", custId));
        params.add(new BasicNameValuePair("orderId", pageNo));
        params.add(new BasicNameValuePair("pageNo", userId));

        return ApiClient.postRequest(ApiUrls.contractListDeliveryPlan, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询配送记录列表
    ///////////////////////////////////////////////////////////////////////////
    public static String queryOrderPageAlt(String custId, String pageNo, String strStage) {
        // Uses the same mapping as queryOrderPage with strStage as pageNo, to
        // contractListDeliveryRecord.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", custId));
        params.add(new BasicNameValuePair("orderId", pageNo));
        params.add(new BasicNameValuePair("pageNo", strStage));

        return ApiClient.postRequest(ApiUrls.contractListDeliveryRecord, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 按日期查询客户动态
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCustomerDateRecords(String id, String userId, String itemId) {
        // id fills custId, userId fills dateStr and itemId fills userId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("custId", id));
        params.add(new BasicNameValuePair("dateStr", userId));
        params.add(new BasicNameValuePair("userId", itemId));

        return ApiClient.postRequest(ApiUrls.visitSummaryCompeteList, params);
    }

    /**
     * Uses the same three-key mapping as queryCustomerDateRecords, posted to
     * visitSummaryCompeteActiveList.
     */
    public static String queryCustomerDateSummary(String dataId, String userId, String custId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("custId", dataId));
        params.add(new BasicNameValuePair("dateStr", userId));
        params.add(new BasicNameValuePair("userId", custId));

        return ApiClient.postRequest(ApiUrls.visitSummaryCompeteActiveList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据名称查询产品信息
    ///////////////////////////////////////////////////////////////////////////
    public static String queryGoodsByName(String userId, String proId) {
        // proId is sent as goodName.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("goodName", proId));

        return ApiClient.postRequest(ApiUrls.promateGoodList, params);
    }

    /**
     * promoteData is JSON text posted unchanged under promoteData.
     */
    public static String savePromoteData(String userId, String promoteData) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("promoteData", promoteData));

        return ApiClient.postRequest(ApiUrls.promateSave, params);
    }

    /**
     * promoteId is added before promoteData, although the parameters list it last.
     */
    public static String updatePromoteData(String userId, String promoteData, String promoteId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("promoteId", promoteId));
        params.add(new BasicNameValuePair("promoteData", promoteData));
        return ApiClient.postRequest(ApiUrls.promateUpdate, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据客户Id查询推广
    ///////////////////////////////////////////////////////////////////////////
    public static String queryCustomerStatePage(String custId, String userId, String pageNo2, String page) {
        // custId fills userId, userId fills custId, pageNo2 fills state and page fills pageNo.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", custId));
        params.add(new BasicNameValuePair("custId", userId));
        params.add(new BasicNameValuePair("state", pageNo2));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest(ApiUrls.promateMyList, params);
    }

    /**
     * state and pageNo go out as given, to promateMyAuditList.
     */
    public static String queryStateList(String userId, String state, String pageNo) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("pageNo", pageNo));

        return ApiClient.postRequest(ApiUrls.promateMyAuditList, params);
    }

    /**
     * A single userId pair posted to promateChildUserList.
     */
    public static String queryUserSummary(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.promateChildUserList, params);
    }

    /**
     * Same single pair as queryUserSummary, posted to promateChildUserListCopy.
     */
    public static String queryUserStatus(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.promateChildUserListCopy, params);
    }

    /**
     * Posts userId and promoteId to promateView.
     */
    public static String queryPromoteStatus(String userId, String promoteId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("promoteId", promoteId));

        return ApiClient.postRequest(ApiUrls.promateView, params);
    }

    /**
     * custId fills userId, custName fills custId and promoteId fills keyword.
     */
    public static String searchCustomerKeyword(String custId, String custName, String promoteId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", custId));
        params.add(new BasicNameValuePair("custId", custName));
        params.add(new BasicNameValuePair("keyword", promoteId));

        return ApiClient.postRequest(ApiUrls.promateByKeyword, params);
    }

    /**
     * A single userId pair posted to departChildUserNum.
     */
    public static String queryUserProfile(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.departChildUserNum, params);
    }

    /**
     * One key, chukuId, and no userId.
     */
    public static String queryStockOutDetail(String mId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("chukuId", mId));

        return ApiClient.postRequest(ApiUrls.orderChukuDetail, params);
    }

    /**
     * One key, fahuoId, and no userId; the orderId argument fills it.
     */
    public static String queryDeliveryDetail(String orderId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fahuoId", orderId));

        return ApiClient.postRequest(ApiUrls.orderFahuoDetail, params);
    }

    /**
     * One key, tuihuoId; the contractId argument fills it.
     */
    public static String queryReturnDetail(String contractId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tuihuoId", contractId));

        return ApiClient.postRequest(ApiUrls.orderTuihuoDetail, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分页查询我的推送消息
    ///////////////////////////////////////////////////////////////////////////
    public static String queryPagedList(String userId, String pageNo) {
        // pageNo is text, posted to systemMsgList.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", pageNo));

        return ApiClient.postRequest(ApiUrls.systemMsgList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 设置消息状态已读
    ///////////////////////////////////////////////////////////////////////////
    public static String readPushMessage(String userId, String msgId) {
        // msgId goes out as pushMsgId, to systemMsgView.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pushMsgId", msgId));

        return ApiClient.postRequest(ApiUrls.systemMsgView, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询日程月份提醒
    ///////////////////////////////////////////////////////////////////////////
    public static String queryMonthRecords(String date, String userId) {
        // The key year_month uses an underscore; the date text must already be in the year-month
        // form the server reads.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("year_month", date));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.scheduleDateList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询日程提醒
    ///////////////////////////////////////////////////////////////////////////
    public static String queryDateRecords(String dateStr, String userIdQueue) {
        // userIdQueue is sent as userId, with date first.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("date", dateStr));
        params.add(new BasicNameValuePair("userId", userIdQueue));

        return ApiClient.postRequest(ApiUrls.scheduleList, params);
    }

    /**
     * A single userId pair posted to scheduleMonthList.
     */
    public static String queryMyList(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.scheduleMonthList, params);
    }

    /**
     * keyword is added before userId and pageNo, to scheduleQueryByKeyword.
     */
    public static String searchByKeywordPage(String keyWord, String userId, String pageNo) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("keyword", keyWord));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", pageNo));

        return ApiClient.postRequest(ApiUrls.scheduleQueryByKeyword, params);
    }

    /**
     * A single userId pair posted to scheduleTypeList.
     */
    public static String queryUserRecords(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.scheduleTypeList, params);
    }

    /**
     * A single userId pair posted to scheduleRemindList.
     */
    public static String queryUserItemsList(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.scheduleRemindList, params);
    }

    /**
     * Posts an empty parameter list: scheduleRemindDayList is called with no user or other filter.
     */
    public static String queryDefaultList() {
        List<NameValuePair> params = new ArrayList<>();
        return ApiClient.postRequest(ApiUrls.scheduleRemindDayList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存日程数据
    ///////////////////////////////////////////////////////////////////////////
    public static String saveSchedule(String userId, Schedule schedules, String condition, String image) {
        // The userId argument goes inside the JSON, image is stored as mp3path and condition as
        // scheduleUserStr. The whole object is then sent as a single scheduleJson value.
        List<NameValuePair> params = new ArrayList<>();
        JSONObject jSON = new JSONObject();

        try {
            // nullToEmpty keeps every key present with an empty string when the value is missing.
            jSON.put("userId", StringUtil.nullToEmpty(userId));
            jSON.put("mp3path", StringUtil.nullToEmpty(image));
            jSON.put("content", StringUtil.nullToEmpty(schedules.getContent()));
            jSON.put("contentAttach", StringUtil.nullToEmpty(schedules.getContentAttach()));
            jSON.put("scheduleTypeId", StringUtil.nullToEmpty(schedules.getScheduleTypeId()));
            jSON.put("startTime", StringUtil.nullToEmpty(schedules.getStartTime()));
            jSON.put("endTime", StringUtil.nullToEmpty(schedules.getEndTime()));
            jSON.put("relationType", StringUtil.nullToEmpty(schedules.getRelationType()));
            jSON.put("relationId", StringUtil.nullToEmpty(schedules.getRelationId()));
            jSON.put("remindDayId", StringUtil.nullToEmpty(schedules.getRemindDayId()));
            jSON.put("remindId", StringUtil.nullToEmpty(schedules.getRemindId()));
            jSON.put("scheduleUserStr", StringUtil.nullToEmpty(condition));
            jSON.put("voiceDuration", StringUtil.nullToEmpty(schedules.getVoiceDuration()));

        } catch (Exception e) {
            // The catch covers every Exception, not only JSONException. With a null schedules
            // argument, userId and mp3path are written, getContent then throws, and the two-key
            // JSON is still posted.
            e.printStackTrace();
        }

        // scheduleJson is the only form pair; no separate userId pair is sent.
        params.add(new BasicNameValuePair("scheduleJson", jSON.toString()));

        return ApiClient.postRequest(ApiUrls.scheduleSave, params);
    }

    /**
     * Builds the same JSON as saveSchedule plus scheduleId as the first key, posted to
     * scheduleUpdate.
     */
    public static String updateSchedule(String userId, Schedule schedule, String condition, String image) {
        List<NameValuePair> params = new ArrayList<>();
        JSONObject jSON = new JSONObject();

        try {
            // A missing scheduleId is written as an empty string rather than left out.
            jSON.put("scheduleId", StringUtil.nullToEmpty(schedule.getScheduleId()));
            jSON.put("userId", StringUtil.nullToEmpty(userId));
            jSON.put("mp3path", StringUtil.nullToEmpty(image));
            jSON.put("content", StringUtil.nullToEmpty(schedule.getContent()));
            jSON.put("contentAttach", StringUtil.nullToEmpty(schedule.getContentAttach()));
            jSON.put("scheduleTypeId", StringUtil.nullToEmpty(schedule.getScheduleTypeId()));
            jSON.put("startTime", StringUtil.nullToEmpty(schedule.getStartTime()));
            jSON.put("endTime", StringUtil.nullToEmpty(schedule.getEndTime()));
            jSON.put("relationType", StringUtil.nullToEmpty(schedule.getRelationType()));
            jSON.put("relationId", StringUtil.nullToEmpty(schedule.getRelationId()));
            jSON.put("remindDayId", StringUtil.nullToEmpty(schedule.getRemindDayId()));
            jSON.put("remindId", StringUtil.nullToEmpty(schedule.getRemindId()));
            jSON.put("scheduleUserStr", StringUtil.nullToEmpty(condition));
            jSON.put("voiceDuration", StringUtil.nullToEmpty(schedule.getVoiceDuration()));

        } catch (Exception e) {
            // If schedule is null, getScheduleId throws at the first put, so the object stays
            // empty and "{}" is posted as scheduleJson.
            e.printStackTrace();
        }

        params.add(new BasicNameValuePair("scheduleJson", jSON.toString()));

        return ApiClient.postRequest(ApiUrls.scheduleUpdate, params);
    }

    /**
     * A single userId pair posted to customerCustValueList.
     */
    public static String queryUserSchedules(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.customerCustValueList, params);
    }

    /**
     * entityName fills favoriteType and email fills relationId. The endpoint used is the
     * favoriteDelete constant.
     */
    public static String addFavorite(String userId, String entityName, String email) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("favoriteType", entityName));
        params.add(new BasicNameValuePair("relationId", email));

        return ApiClient.postRequest(ApiUrls.favoriteDelete, params);
    }

    /**
     * Posts the same three keys as addFavorite, to the favoriteSave constant; email fills
     * favoriteType and emailStatus fills relationId.
     */
    public static String removeFavorite(String userId, String email, String emailStatus) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("favoriteType", email));
        params.add(new BasicNameValuePair("relationId", emailStatus));

        return ApiClient.postRequest(ApiUrls.favoriteSave, params);
    }

    /**
     * dateName fills favoriteType, to favoriteList.
     */
    public static String queryFavorites(String userId, String dateName) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("favoriteType", dateName));

        return ApiClient.postRequest(ApiUrls.favoriteList, params);
    }

    /**
     * Posts scheduleId with userId to scheduleDelete.
     */
    public static String querySchedule(String userId, String scheduleId) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("scheduleId", scheduleId));

        return ApiClient.postRequest(ApiUrls.scheduleDelete, params);
    }

    /**
     * remindId fills scheduleId and comment fills tipsId, to scheduleView.
     */
    public static String saveScheduleTips(String userId, String remindId, String comment) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("scheduleId", remindId));
        params.add(new BasicNameValuePair("tipsId", comment));

        return ApiClient.postRequest(ApiUrls.scheduleView, params);
    }

    /**
     * The page size is fixed at 20 and the argument i is the page number text.
     */
    public static String queryPagedNotices(String userId, String i) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageSize", "20"));
        params.add(new BasicNameValuePair("pageNo", i));

        return ApiClient.postRequest(ApiUrls.productQueryLimitList, params);
    }

    /**
     * Uses the same paging as queryPagedNotices but posts to productQueryLimitListForContract.
     */
    public static String queryPagedNews(String userId, String pageNo) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageSize", "20"));
        params.add(new BasicNameValuePair("pageNo", pageNo));

        return ApiClient.postRequest(ApiUrls.productQueryLimitListForContract, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 保存考勤签到
    ///////////////////////////////////////////////////////////////////////////
    public static String saveAttendSign(String userId, String phone, String dateStr) {
        // phone fills the key Imsi (capital I) and dateStr fills attendsignJson, so the JSON body
        // travels in the parameter named dateStr.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("Imsi", phone));
        params.add(new BasicNameValuePair("attendsignJson", dateStr));

        return ApiClient.postRequest(ApiUrls.attendSignSave, params);
    }

    /**
     * val is the device id, posted to attendSignBindDevice.
     */
    public static String bindAttendDevice(String userId, String val) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("deviceId", val));

        return ApiClient.postRequest(ApiUrls.attendSignBindDevice, params);
    }

    /**
     * Posts the same two keys as bindAttendDevice, to attendSignIsBind.
     */
    public static String unbindDevice(String userId, String val) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("deviceId", val));

        return ApiClient.postRequest(ApiUrls.attendSignIsBind, params);
    }

    /**
     * cusId fills dynamicJson.
     */
    public static String saveDynamic(String userId, String cusId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("dynamicJson", cusId));

        return ApiClient.postRequest(ApiUrls.dynamicSave, params);
    }

    /**
     * commentId fills replyJson and dynId is added before it.
     */
    public static String saveDynamicReply(String userId, String commentId, String dynId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("dynId", dynId));
        params.add(new BasicNameValuePair("replyJson", commentId));

        return ApiClient.postRequest(ApiUrls.dynamicSaveReply, params);
    }

    /**
     * Sends only dynId, to dynamicUpList.
     */
    public static String queryDynamicDetail(String val) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dynId", val));
        return ApiClient.postRequest(ApiUrls.dynamicUpList, params);
    }

    /**
     * Posts userId and custId to customerDynView.
     */
    public static String queryCustomerDynamics(String userId, String id) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", id));

        return ApiClient.postRequest(ApiUrls.customerDynView, params);
    }

    /**
     * Posts userId and contactId to contactDynView.
     */
    public static String queryContactDynamics(String userId, String id) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contactId", id));

        return ApiClient.postRequest(ApiUrls.contactDynView, params);
    }

    /**
     * Posts userId and chanceId to chanceDynView.
     */
    public static String queryChanceDynamics(String userId, String id) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", id));

        return ApiClient.postRequest(ApiUrls.chanceDynView, params);
    }

    /**
     * userId fills departIds and id fills userId, to departWithUserIds.
     */
    public static String queryDepartDynamics(String userId, String id) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("departIds", userId));
        params.add(new BasicNameValuePair("userId", id));

        return ApiClient.postRequest(ApiUrls.departWithUserIds, params);
    }

    /**
     * mId fills userId and obj fills orderId, to proceedsPlanBatchNoList.
     */
    public static String queryOrderDynamics(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("orderId", obj));

        return ApiClient.postRequest(ApiUrls.proceedsPlanBatchNoList, params);
    }

    /**
     * Uses the same two keys as queryOrderDynamics, posted to contractBatchNoListForDeliveryPlan.
     */
    public static String queryOrderSnapshot(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("orderId", obj));

        return ApiClient.postRequest(ApiUrls.contractBatchNoListForDeliveryPlan, params);
    }

    /**
     * Posts userId and a dictionary code to sysDictListAll; queryCodeItemAlt sends the same
     * request.
     */
    public static String queryCodeItem(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("code", obj));

        return ApiClient.postRequest(ApiUrls.sysDictListAll, params);
    }

    /**
     * The key is proceedsplanJson with a lowercase p.
     */
    public static String saveProceedsPlan(String userId, String proceedsPlanJson) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("proceedsplanJson", proceedsPlanJson));

        return ApiClient.postRequest(ApiUrls.proceedsPlanSave, params);
    }

    /**
     * obj is the plan JSON under deliveryPlanJson.
     */
    public static String saveDeliveryPlan(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("deliveryPlanJson", obj));

        return ApiClient.postRequest(ApiUrls.contractSaveDeliveryPlan, params);
    }

    /**
     * obj is the record JSON under deliveryRecordJson.
     */
    public static String saveDeliveryRecord(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("deliveryRecordJson", obj));

        return ApiClient.postRequest(ApiUrls.contractSaveDeliveryRecord, params);
    }

    /**
     * Sends deliveryId instead of userId, so the target plan is chosen by that id alone.
     */
    public static String updateDeliveryPlan(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deliveryId", mId));
        params.add(new BasicNameValuePair("deliveryPlanJson", obj));

        return ApiClient.postRequest(ApiUrls.contractUpdateDeliveryPlan, params);
    }

    /**
     * Uses deliveryId like updateDeliveryPlan, with the record JSON.
     */
    public static String updateDeliveryRecord(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deliveryId", mId));
        params.add(new BasicNameValuePair("deliveryRecordJson", obj));

        return ApiClient.postRequest(ApiUrls.contractUpdateDeliveryRecord, params);
    }

    /**
     * proceedsPlanId fills userId and userId fills planId.
     */
    public static String updateProceedsPlan(String proceedsPlanId, String userId, String proceedsPlanJson) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", proceedsPlanId));
        params.add(new BasicNameValuePair("planId", userId));
        params.add(new BasicNameValuePair("proceedsplanJson", proceedsPlanJson));

        return ApiClient.postRequest(ApiUrls.proceedsPlanUpdate, params);
    }

    /**
     * Sends the same keys and endpoint as queryCodeItem.
     */
    public static String queryCodeItemAlt(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("code", obj));

        return ApiClient.postRequest(ApiUrls.sysDictListAll, params);
    }

    /**
     * The key ProceedsRecordJson starts with a capital P, unlike proceedsplanJson.
     */
    public static String saveProceedsRecord(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("ProceedsRecordJson", obj));

        return ApiClient.postRequest(ApiUrls.proceedsRecordSave, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据订单ID查询回款计划
    ///////////////////////////////////////////////////////////////////////////
    public static String queryOrderRecordPage(String orderId, String code, int pageNo) {
        // orderId fills userId, code fills orderId and pageNo becomes text.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", orderId));
        params.add(new BasicNameValuePair("orderId", code));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));

        return ApiClient.postRequest(ApiUrls.proceedsPlanListByOrderId, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据订单ID查询回款计划
    ///////////////////////////////////////////////////////////////////////////
    public static String queryOrderRecordPageAlt(String orderId, String code, int pageNo) {
        // Uses the same mapping as queryOrderRecordPage, posted to proceedsPlanList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", orderId));
        params.add(new BasicNameValuePair("orderId", code));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));

        return ApiClient.postRequest(ApiUrls.proceedsPlanList, params);
    }

    /**
     * Shares proceedsPlanList with queryOrderRecordPageAlt but filters by searchDateType and
     * dateValue instead of orderId; mtype is the page number.
     */
    public static String queryRecordsByDate(String mId, int mtype, String searchDateType, String dateValue) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("searchDateType", searchDateType));
        params.add(new BasicNameValuePair("dateValue", dateValue));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(mtype)));

        return ApiClient.postRequest(ApiUrls.proceedsPlanList, params);
    }

    /**
     * mtype becomes pageNo, to proceedsPlanChildUserList.
     */
    public static String queryPagedItems(String mId, int mtype) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(mtype)));

        return ApiClient.postRequest(ApiUrls.proceedsPlanChildUserList, params);
    }

    /**
     * Adds the date filters to the queryPagedItems request, on the same endpoint.
     */
    public static String queryRecordsByDateAlt(String mId, int mtype, String searchDateType, String dateValue) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("searchDateType", searchDateType));
        params.add(new BasicNameValuePair("dateValue", dateValue));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(mtype)));

        return ApiClient.postRequest(ApiUrls.proceedsPlanChildUserList, params);
    }

    /**
     * planId is added before userId, to proceedsPlanView.
     */
    public static String queryPlanDetail(String userId, String mId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("planId", mId));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.proceedsPlanView, params);
    }

    /**
     * obj fills deliveryId and mId fills userId.
     */
    public static String queryDeliveryDetailById(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deliveryId", obj));
        params.add(new BasicNameValuePair("userId", mId));

        return ApiClient.postRequest(ApiUrls.contractViewDeliveryPlan, params);
    }

    /**
     * Uses the same mapping as queryDeliveryDetailById, posted to contractViewDeliveryRecord.
     */
    public static String queryDeliveryRecords(String mId, String obj) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deliveryId", obj));
        params.add(new BasicNameValuePair("userId", mId));

        return ApiClient.postRequest(ApiUrls.contractViewDeliveryRecord, params);
    }

    /**
     * Posts only planId, to proceedsPlanDelete.
     */
    public static String queryPlan(String orderId2) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("planId", orderId2));

        return ApiClient.postRequest(ApiUrls.proceedsPlanDelete, params);
    }

    /**
     * Posts only deliveryId, to contractDeleteDelivery.
     */
    public static String queryDelivery(String workId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deliveryId", workId));

        return ApiClient.postRequest(ApiUrls.contractDeleteDelivery, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据订单ID查询回款记录
    ///////////////////////////////////////////////////////////////////////////
    public static String queryOrderDeliveries(String orderId, String code, int pageNo) {
        // orderId fills userId and code fills orderId, to proceedsRecordListByOrderId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", orderId));
        params.add(new BasicNameValuePair("orderId", code));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));

        return ApiClient.postRequest(ApiUrls.proceedsRecordListByOrderId, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据订单ID查询回款记录
    ///////////////////////////////////////////////////////////////////////////
    public static String queryOrderDeliveriesAlt(String orderId, String code, int pageNo) {
        // Uses the same mapping as queryOrderDeliveries, posted to proceedsRecordList.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", orderId));
        params.add(new BasicNameValuePair("orderId", code));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));

        return ApiClient.postRequest(ApiUrls.proceedsRecordList, params);
    }

    /**
     * Uses date filters instead of orderId on proceedsRecordList; mtype is the page number.
     */
    public static String queryDeliveriesByDate(String mId, int mtype, String searchDateType, String dateValue) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("searchDateType", searchDateType));
        params.add(new BasicNameValuePair("dateValue", dateValue));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(mtype)));

        return ApiClient.postRequest(ApiUrls.proceedsRecordList, params);
    }

    /**
     * The int page number becomes text, to proceedsRecordChildUserList.
     */
    public static String queryDeliveryPage(String userId, int pageNo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));

        return ApiClient.postRequest(ApiUrls.proceedsRecordChildUserList, params);
    }

    /**
     * Adds the date filters to the child-user list request.
     */
    public static String queryDeliveryPageByDate(String mId, int mtype, String searchDateType, String dateValue) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", mId));
        params.add(new BasicNameValuePair("searchDateType", searchDateType));
        params.add(new BasicNameValuePair("dateValue", dateValue));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(mtype)));

        return ApiClient.postRequest(ApiUrls.proceedsRecordChildUserList, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据记录Id查询单条记录
    ///////////////////////////////////////////////////////////////////////////
    public static String queryRecordDetail(String userId, String mId) {
        // recordId is added before userId, to proceedsRecordView.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recordId", mId));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.proceedsRecordView, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 提交服务器，按记录Id更新
    ///////////////////////////////////////////////////////////////////////////
    public static String updateProceedsRecord(String userId, String mId, String ProceedsRecordJson) {
        // The record JSON goes under the capital-P key ProceedsRecordJson.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("recordId", mId));
        params.add(new BasicNameValuePair("ProceedsRecordJson", ProceedsRecordJson));

        return ApiClient.postRequest(ApiUrls.proceedsRecordUpdate, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 根据记录Id删除服务器信息
    ///////////////////////////////////////////////////////////////////////////
    public static String queryRecord(String recordId) {
        // Posts only recordId, to proceedsRecordDelete.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("recordId", recordId));

        return ApiClient.postRequest(ApiUrls.proceedsRecordDelete, params);
    }

    /**
     * A single userId pair posted to custValueList.
     */
    public static String queryUserRecordsAll(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.custValueList, params);
    }

    /**
     * userId fills custvalueId and custId fills userId, to custValueDelete.
     */
    public static String queryCustValue(String userId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("custvalueId", userId));
        params.add(new BasicNameValuePair("userId", custId));

        return ApiClient.postRequest(ApiUrls.custValueDelete, params);
    }

    /**
     * userId fills chanceStageId and custId fills userId, to chanceStageDelete.
     */
    public static String queryChanceStage(String userId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("chanceStageId", userId));
        params.add(new BasicNameValuePair("userId", custId));

        return ApiClient.postRequest(ApiUrls.chanceStageDelete, params);
    }

    /**
     * userId fills scheduleTypeId and custId fills userId, to scheduleTypeDelete.
     */
    public static String queryScheduleType(String userId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("scheduleTypeId", userId));
        params.add(new BasicNameValuePair("userId", custId));

        return ApiClient.postRequest(ApiUrls.scheduleTypeDelete, params);
    }

    /**
     * userId fills measureId and custId fills userId, to measureDelete.
     */
    public static String queryMeasure(String userId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("measureId", userId));
        params.add(new BasicNameValuePair("userId", custId));

        return ApiClient.postRequest(ApiUrls.measureDelete, params);
    }

    /**
     * The code is passed in, unlike queryRecordLabels, which fixes it.
     */
    public static String queryByCode(String userId, String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("code", code));

        return ApiClient.postRequest(ApiUrls.sysDictQueryByCode, params);
    }

    /**
     * A single userId pair posted to chanceStageListAll.
     */
    public static String queryDictItems(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.chanceStageListAll, params);
    }

    /**
     * A single userId pair posted to scheduleTypeListAll.
     */
    public static String queryDictGroup(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.scheduleTypeListAll, params);
    }

    /**
     * A single userId pair posted to measureList.
     */
    public static String queryDictOption(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.measureList, params);
    }

    /**
     * userId fills dictId, sysDefault fills userId, defaultVal fills key and type fills code, to
     * sysDictDelete.
     */
    public static String saveDictItem(String userId, String sysDefault, String defaultVal, String type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dictId", userId));
        params.add(new BasicNameValuePair("userId", sysDefault));
        params.add(new BasicNameValuePair("key", defaultVal));
        params.add(new BasicNameValuePair("code", type));

        return ApiClient.postRequest(ApiUrls.sysDictDelete, params);
    }

    /**
     * The argument is the JSON text for dictJson, to sysDictOrderBy.
     */
    public static String saveDictJson(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dictJson", userId));

        return ApiClient.postRequest(ApiUrls.sysDictOrderBy, params);
    }

    /**
     * The argument fills custvalueJson, to custValueOrderBy.
     */
    public static String saveCustValueJson(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("custvalueJson", userId));

        return ApiClient.postRequest(ApiUrls.custValueOrderBy, params);
    }

    /**
     * The argument fills chancestageJson, to chanceStageOrderBy.
     */
    public static String saveChanceStageJson(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("chancestageJson", userId));

        return ApiClient.postRequest(ApiUrls.chanceStageOrderBy, params);
    }

    /**
     * dictId fills code and scale fills text.
     */
    public static String saveDictName(String userId, String dictId, String dictName, String scale) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("code", dictId));
        params.add(new BasicNameValuePair("dictName", dictName));
        params.add(new BasicNameValuePair("text", scale));

        return ApiClient.postRequest(ApiUrls.sysDictSave, params);
    }

    /**
     * Posts to a literal address instead of an ApiUrls constant, so a host change must be made in
     * these strings as well.
     */
    public static String clearCustValueDefault(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/custvalue/clearDefault.do", params);
    }

    /**
     * Posts the same single userId pair, to a literal address.
     */
    public static String clearScheduleTypeDefault(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/scheduleType/clearDefault.do", params);
    }

    /**
     * Adds code so that only one dictionary type is affected.
     */
    public static String clearSysDictDefault(String userId, String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("code", code));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/sysdict/clearDefault.do", params);
    }

    /**
     * scale is sent as text with no range check here.
     */
    public static String saveCustValue(String userId, String custvalueName, String scale) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custvalueName", custvalueName));
        params.add(new BasicNameValuePair("scale", scale));

        return ApiClient.postRequest(ApiUrls.custValueSave, params);
    }

    /**
     * percentage goes out as the string given.
     */
    public static String addChanceStage(String userId, String chanceStageName, String percentage) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceStageName", chanceStageName));
        params.add(new BasicNameValuePair("percentage", percentage));

        return ApiClient.postRequest(ApiUrls.chanceStageSave, params);
    }

    /**
     * color is text in whatever form the caller supplies.
     */
    public static String addScheduleType(String userId, String scheduleTypeName, String color) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("scheduleTypeName", scheduleTypeName));
        params.add(new BasicNameValuePair("color", color));

        return ApiClient.postRequest(ApiUrls.scheduleTypeAdd, params);
    }

    /**
     * baseMeasureConvert is sent as text; no numeric parsing happens here.
     */
    public static String addMeasure(String userId, String measureName, String baseMeasureId, String baseMeasureConvert) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("measureName", measureName));
        params.add(new BasicNameValuePair("baseMeasureId", baseMeasureId));
        params.add(new BasicNameValuePair("baseMeasureConvert", baseMeasureConvert));

        return ApiClient.postRequest(ApiUrls.measureAdd, params);
    }

    /**
     * searchInfo fills custvalueId.
     */
    public static String updateCustValue(String userId, String custvalueName, String searchInfo, String scale) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custvalueName", custvalueName));
        params.add(new BasicNameValuePair("custvalueId", searchInfo));
        params.add(new BasicNameValuePair("scale", scale));

        return ApiClient.postRequest(ApiUrls.custValueUpdate, params);
    }

    /**
     * searchInfo fills chanceStageId.
     */
    public static String updateChanceStage(String userId, String chanceStageName, String searchInfo, String percentage) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceStageName", chanceStageName));
        params.add(new BasicNameValuePair("chanceStageId", searchInfo));
        params.add(new BasicNameValuePair("percentage", percentage));

        return ApiClient.postRequest(ApiUrls.chanceStageUpdate, params);
    }

    /**
     * searchInfo fills scheduleTypeId.
     */
    public static String updateScheduleType(String userId, String scheduleTypeName, String searchInfo, String color) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("scheduleTypeName", scheduleTypeName));
        params.add(new BasicNameValuePair("scheduleTypeId", searchInfo));
        params.add(new BasicNameValuePair("color", color));

        return ApiClient.postRequest(ApiUrls.scheduleTypeUpdate, params);
    }

    /**
     * searchInfo fills measureId and is added second.
     */
    public static String updateMeasure(String userId, String searchInfo, String measureName, String baseMeasureId, String baseMeasureConvert) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("measureId", searchInfo));
        params.add(new BasicNameValuePair("measureName", measureName));
        params.add(new BasicNameValuePair("baseMeasureId", baseMeasureId));
        params.add(new BasicNameValuePair("baseMeasureConvert", baseMeasureConvert));

        return ApiClient.postRequest(ApiUrls.measureUpdate, params);
    }

    /**
     * searchInfo fills dictId, chanceStageName fills text and searchInfo2 fills originTypeName; no
     * userId is sent.
     */
    public static String updateDictItem(String searchInfo, String chanceStageName, String searchInfo2) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dictId", searchInfo));
        params.add(new BasicNameValuePair("text", chanceStageName));
        params.add(new BasicNameValuePair("originTypeName", searchInfo2));

        return ApiClient.postRequest(ApiUrls.sysDictUpdate, params);
    }

    /**
     * value fills userId, to sysDictTypeList.
     */
    public static String queryDictList(String value) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", value));

        return ApiClient.postRequest(ApiUrls.sysDictTypeList, params);
    }

    /**
     * cusId fills customerUserIds, to customerDynamicSave.
     */
    public static String saveCustomerUsers(String userId, String custId, String jsonStr, String channel, String cusId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("jsonStr", jsonStr));
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("customerUserIds", cusId));

        return ApiClient.postRequest(ApiUrls.customerDynamicSave, params);
    }

    /**
     * Posts userId, custId and exUserId to customerUpdateCustomerUser.
     */
    public static String saveCustomerExUser(String userId, String custId, String exUserId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("exUserId", exUserId));

        return ApiClient.postRequest(ApiUrls.customerUpdateCustomerUser, params);
    }

    /**
     * A single userId pair posted to customerCustTypeValueDefault.
     */
    public static String queryUserItemsC(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.customerCustTypeValueDefault, params);
    }

    /**
     * A single userId pair posted to chanceStageSourceDefault.
     */
    public static String queryUserItemsD(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.chanceStageSourceDefault, params);
    }

    /**
     * type fills custId, with no userId, to customerAddrAuditList.
     */
    public static String queryCustomerInfoById(String type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("custId", type));

        return ApiClient.postRequest(ApiUrls.customerAddrAuditList, params);
    }

    /**
     * A single userId pair posted to scheduleTypeDefault.
     */
    public static String queryUserInfoE(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.scheduleTypeDefault, params);
    }

    /**
     * A single userId pair posted to proceedsPlanDefault.
     */
    public static String queryUserInfoG(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        return ApiClient.postRequest(ApiUrls.proceedsPlanDefault, params);
    }

    /**
     * A single userId pair posted to proceedsRecordDefault.
     */
    public static String queryUserInfoF(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.proceedsRecordDefault, params);
    }

    /**
     * custId fills chanceId, to chanceViewById.
     */
    public static String queryChanceSummary(String userId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", custId));

        return ApiClient.postRequest(ApiUrls.chanceViewById, params);
    }

    /**
     * naviInfo fills dictId, to sysDictUpdateDefault.
     */
    public static String queryDictDetail(String userId, String naviInfo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("dictId", naviInfo));

        return ApiClient.postRequest(ApiUrls.sysDictUpdateDefault, params);
    }

    /**
     * naviInfo fills custvalueId, to custValueUpdateDefault.
     */
    public static String queryCustValueDetail(String userId, String naviInfo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custvalueId", naviInfo));

        return ApiClient.postRequest(ApiUrls.custValueUpdateDefault, params);
    }

    /**
     * naviInfo fills chanceStageId, to chanceStageUpdateDefault.
     */
    public static String queryChanceStageDetail(String userId, String naviInfo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceStageId", naviInfo));

        return ApiClient.postRequest(ApiUrls.chanceStageUpdateDefault, params);
    }

    /**
     * naviInfo fills scheduleTypeId, to scheduleTypeUpdateDefault.
     */
    public static String queryScheduleTypeDetail(String userId, String naviInfo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("scheduleTypeId", naviInfo));

        return ApiClient.postRequest(ApiUrls.scheduleTypeUpdateDefault, params);
    }

    /**
     * cda is the url; info fills userId, cnt fills custId and myid fills pageNo, with the page
     * size fixed at 10.
     */
    public static String queryCustomerPageTen(String cda, String info, String cnt, String myid) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", info));
        params.add(new BasicNameValuePair("custId", cnt));
        params.add(new BasicNameValuePair("pageNo", myid));
        params.add(new BasicNameValuePair("pageSize", "10"));

        return ApiClient.postRequest(cda, params);
    }

    /**
     * auditId is added before userId, to customerAddrAuditView.
     */
    public static String queryAuditDetail(String auditId, String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auditId", auditId));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.customerAddrAuditView, params);
    }

    /**
     * Numeric-looking getters are joined with "" to make text, while auditTxt, newAddress,
     * newCityName and newProvince are passed as returned. A null cam throws NullPointerException
     * before any request is made.
     */
    public static String saveCustomerAddressModify(CustomAddressModifyBean cam) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auditId", "" + cam.getAuditId()));
        // auditUser, not createuser, fills the userId key; createuser is sent separately below.
        params.add(new BasicNameValuePair("userId", cam.getAuditUser() + ""));
        params.add(new BasicNameValuePair("auditTxt", cam.getAuditTxt()));
        params.add(new BasicNameValuePair("state", cam.getState() + ""));
        params.add(new BasicNameValuePair("custId", cam.getCustId() + ""));
        params.add(new BasicNameValuePair("newLongitude", cam.getNewLongitude() + ""));
        params.add(new BasicNameValuePair("newLatitude", cam.getNewLatitude() + ""));
        params.add(new BasicNameValuePair("newAddress", cam.getNewAddress()));
        params.add(new BasicNameValuePair("newCityName", cam.getNewCityName()));
        params.add(new BasicNameValuePair("createuser", cam.getCreateuser() + ""));
        params.add(new BasicNameValuePair("newProvince", cam.getNewProvince()));

        return ApiClient.postRequest(ApiUrls.customerSaveAddrAudit, params);
    }

    /**
     * Sends only proId, to productView.
     */
    public static String queryProductDetail(String proId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("proId", proId));

        return ApiClient.postRequest(ApiUrls.productView, params);
    }

    /**
     * A single userId pair posted to customerManageSearchIndex.
     */
    public static String queryUserProducts(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.customerManageSearchIndex, params);
    }

    /**
     * A single userId pair posted to customerFormField.
     */
    public static String queryUserStock(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.customerFormField, params);
    }

    /**
     * Posts userId and custId to customerFormFieldValue.
     */
    public static String queryCustomerStock(String userId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));

        return ApiClient.postRequest(ApiUrls.customerFormFieldValue, params);
    }

    /**
     * custId fills userId and custId2 fills custId, to customerUpdateFormField.
     */
    public static String queryCustomerSales(String custId, String custId2) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", custId));
        params.add(new BasicNameValuePair("custId", custId2));

        return ApiClient.postRequest(ApiUrls.customerUpdateFormField, params);
    }

    /**
     * A single userId pair posted to contactFormField.
     */
    public static String queryContactFormFields(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.contactFormField, params);
    }

    /**
     * custId fills contactId, to contactFormFieldValue.
     */
    public static String queryContactNotes(String userId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contactId", custId));

        return ApiClient.postRequest(ApiUrls.contactFormFieldValue, params);
    }

    /**
     * custId fills contactId, to contactUpdateFormField.
     */
    public static String queryContactTasks(String userId, String custId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contactId", custId));

        return ApiClient.postRequest(ApiUrls.contactUpdateFormField, params);
    }

    /**
     * Posts userId and proId to productFormFieldValue.
     */
    public static String queryProductStock(String userId, String proId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("proId", proId));

        return ApiClient.postRequest(ApiUrls.productFormFieldValue, params);
    }

    /**
     * A single userId pair posted to chanceFormField.
     */
    public static String queryUserTargets(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.chanceFormField, params);
    }

    /**
     * autoId fills chanceId, to chanceFormFieldValue.
     */
    public static String queryChanceTargets(String userId, String autoId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", autoId));

        return ApiClient.postRequest(ApiUrls.chanceFormFieldValue, params);
    }

    /**
     * autoId fills chanceId, to chanceUpdateFormField.
     */
    public static String queryChanceRecords(String userId, String autoId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", autoId));

        return ApiClient.postRequest(ApiUrls.chanceUpdateFormField, params);
    }

    /**
     * A single userId pair posted to reportIndex.
     */
    public static String queryUserCalendar(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.reportIndex, params);
    }

    /**
     * A single userId pair posted to contractDeliveryPlanDefault.
     */
    public static String queryUserSettings(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.contractDeliveryPlanDefault, params);
    }

    /**
     * autoId fills contactId, to contactViewById.
     */
    public static String queryContactHistory(String userId, String autoId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contactId", autoId));

        return ApiClient.postRequest(ApiUrls.contactViewById, params);
    }

    /**
     * key fills orderId, to orderTuihuoList.
     */
    public static String queryOrderLog(String userId, String key) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("orderId", key));

        return ApiClient.postRequest(ApiUrls.orderTuihuoList, params);
    }

    /**
     * key fills orderId, to orderFahuoList.
     */
    public static String queryOrderNotes(String userId, String key) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("orderId", key));

        return ApiClient.postRequest(ApiUrls.orderFahuoList, params);
    }

    /**
     * A single userId pair posted to chanceStageList.
     */
    public static String queryUserBrief(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest(ApiUrls.chanceStageList, params);
    }

    // 查询跟进记录标签，第二个参数不参与请求
    public static String queryRecordLabels(String userId, String key) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        // The dictionary code is fixed to recordLabel, so this method cannot fetch any other code;
        // queryByCode takes the code as an argument instead.
        params.add(new BasicNameValuePair("code", "recordLabel"));

        return ApiClient.postRequest(ApiUrls.sysDictList, params);
    }

    /**
     * key is the page number, sent to a literal address.
     */
    public static String queryRemindSchedules(String userId, String key) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", key));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/schedule/remindScheduleList.do", params);
    }

    /**
     * key is the page number, sent to a literal address.
     */
    public static String queryJoinedSchedules(String userId, String key) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", key));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/schedule/joinScheduleList.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryChanceStages(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chanceStage/list.do", params);
    }

    /**
     * key fills chanceStageId.
     */
    public static String deleteChanceStage(String userId, String key) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceStageId", key));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chanceStage/delete.do", params);
    }

    /**
     * rate is sent as percentage text.
     */
    public static String updateChanceStageItem(String userId,String id, String name, String rate) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceStageId", id));
        params.add(new BasicNameValuePair("chanceStageName", name));
        params.add(new BasicNameValuePair("percentage", rate));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chanceStage/update.do", params);
    }

    /**
     * Sends the same name and rate keys as the update, without an id.
     */
    public static String createChanceStage(String userId,String name, String rate) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceStageName", name));
        params.add(new BasicNameValuePair("percentage", rate));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chanceStage/save.do", params);
    }

    /**
     * stageId fills userId and userId fills chanceStageId. deleteIds travels under removeIds in
     * the same request as the items JSON.
     */
    public static String saveChanceStageItems(String stageId,String userId, String itemsJson,String deleteIds) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", stageId));
        params.add(new BasicNameValuePair("chanceStageId", userId));
        params.add(new BasicNameValuePair("chanceStageItemJson", itemsJson));
        params.add(new BasicNameValuePair("removeIds", deleteIds));
        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chanceStage/saveStageItem.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryMenuList(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/user/menuList.do", params);
    }

    /**
     * The type is fixed to "0" and no user is sent.
     */
    public static String queryIndexImage() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "0"));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/phoneIndexImg/getOneImg.do", params);
    }

    /**
     * currStageId fills chanceId and targetStageId fills chanceStageId.
     */
    public static String queryChanceStageEditorData(String userId,String currStageId, String targetStageId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", currStageId));
        params.add(new BasicNameValuePair("chanceStageId", targetStageId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chanceStage/dataForChanceStageEditor.do", params);
    }

    /**
     * Uses the same mapping as queryChanceStageEditorData, on a different address.
     */
    public static String queryChanceStageEditorCommonData(String userId,String currStageId, String targetStageId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", currStageId));
        params.add(new BasicNameValuePair("chanceStageId", targetStageId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chanceStage/dataForChanceStageEditorForCommon.do", params);
    }

    /**
     * closeReason is sent as given with channel.
     */
    public static String closeChance(String userId,String chanceId,String closeReason,String channel) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", chanceId));
        params.add(new BasicNameValuePair("closeReason", closeReason));
        params.add(new BasicNameValuePair("channel", channel));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/closeChance.do", params);
    }

    /**
     * targetStage fills chanceStageId and items fills itemIds.
     */
    public static String changeChanceStage(String userId,String chanceId,String targetStage,String items, String channel) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", chanceId));
        params.add(new BasicNameValuePair("chanceStageId", targetStage));
        params.add(new BasicNameValuePair("itemIds", items));
        params.add(new BasicNameValuePair("channel", channel));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/changeChanceStage.do", params);
    }

    /**
     * yearMonth goes under year_month with an underscore.
     */
    public static String queryAttendDateList(String userId,String yearMonth) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("year_month", yearMonth));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/datelist.do", params);
    }

    /**
     * day goes under dateStr.
     */
    public static String queryAttendDayList(String userId,String day) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("dateStr", day));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/daylist.do", params);
    }

    /**
     * Posts userId and chanceId to a literal address.
     */
    public static String queryDynChanceView(String userId,String chanceId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", chanceId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/dynChanceview.do", params);
    }

    /**
     * Adds nothing; the caller builds the whole list and its order, and passes it straight to
     * reportChanceForecast.
     */
    public static String postRawParams( List<NameValuePair> data) {
        return ApiClient.postRequest(ApiUrls.reportChanceForecast, data);
    }

    /**
     * exId fills exUserId and updateType fills type.
     */
    public static String updateChanceFollower(String userId,String chanceId,String exId,String updateType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", chanceId));
        params.add(new BasicNameValuePair("exUserId", exId));
        params.add(new BasicNameValuePair("type", updateType));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/update_genjinren.do", params);
    }

    /**
     * Posts userId and chanceId to a literal address.
     */
    public static String queryChanceApprovals(String userId,String chanceId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("chanceId", chanceId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/chanceShList.do", params);
    }

    /**
     * The int page becomes pageNo through String.valueOf.
     */
    public static String queryOrderRemindList(String userId,int page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(page)));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/systips/orderRemindList.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryOpenSeaList(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/custOpenSea/list.do", params);
    }

    /**
     * customerId fills custId, together with openSeaId.
     */
    public static String pickOpenSeaCustomer(String userId, String customerId, String openSeaId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", customerId));
        params.add(new BasicNameValuePair("openSeaId", openSeaId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/custOpenSea/pickCustOpenSea.do", params);
    }

    /**
     * Uses the same keys as pickOpenSeaCustomer, on a different address.
     */
    public static String moveToOpenSea(String userId, String customerId, String openSeaId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", customerId));
        params.add(new BasicNameValuePair("openSeaId", openSeaId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/custOpenSea/moveToCustOpenSea.do", params);
    }

    /**
     * type fills workType and is added before userId.
     */
    public static String queryDailyWorkReports(String type,String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("workType", type));
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/getdaylist.do", params);
    }

    /**
     * type fills workType; page is the page number text.
     */
    public static String queryWorkReports(String userId,String type,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("workType", type));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/list.do", params);
    }

    /**
     * Adds date under dateStr to the workType and page pair.
     */
    public static String queryChildWorkReports(String userId,String type,String page,String date) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("workType", type));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("dateStr", date));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/subChildList.do", params);
    }

    /**
     * Uses the same three keys as queryWorkReports, on a different address.
     */
    public static String queryChildWorkReportList(String userId,String type,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("workType", type));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/childlist.do", params);
    }

    /**
     * page fills pageNo.
     */
    public static String queryTempWorkReports(String userId,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/templist.do", params);
    }

    /**
     * month fills queryMonth, not month.
     */
    public static String queryWorkReportsByMonth(String userId,String page,String year,String month) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("year", year));
        params.add(new BasicNameValuePair("queryMonth", month));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/query.do", params);
    }

    /**
     * page fills pageNo.
     */
    public static String queryUnreadWorkReports(String userId,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/toRead.do", params);
    }

    /**
     * Uses the same two keys as queryUnreadWorkReports, on a different address.
     */
    public static String queryReadWorkReports(String userId,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/hasRead.do", params);
    }

    /**
     * type fills workId.
     */
    public static String saveWorkReport(String userId,String json,String channel,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("workReportJson", json));
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("workId", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/save.do", params);
    }

    /**
     * Uses the same mapping as saveWorkReport, posted to the tempsave address.
     */
    public static String saveTempWorkReport(String userId,String json,String channel,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("workReportJson", json));
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("workId", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/tempsave.do", params);
    }

    /**
     * type is sent as given.
     */
    public static String queryWorkReportFormFields(String userId,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("type", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/workReportFormField.do", params);
    }

    /**
     * type fills mark and content fills markContent.
     */
    public static String submitWorkReportMark(String userId,String type,String content,String workId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("mark", type));
        params.add(new BasicNameValuePair("markContent", content));
        params.add(new BasicNameValuePair("workId", workId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/submmtMark.do", params);
    }

    /**
     * isAll fills isContainChild. startDate and endDate are text in the caller's format.
     */
    public static String queryCustomerNumList(String userId,String startDate,String endDate,String isAll,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isAll));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/custNumList.do", params);
    }

    /**
     * Uses the same five keys as queryCustomerNumList, on a different address.
     */
    public static String queryCustomerRecordList(String userId,String startDate,String endDate,String isAll,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isAll));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/dynamic/custRecordlist.do", params);
    }

    /**
     * id fills workId.
     */
    public static String queryWorkReportView(String userId,String id,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("workId", id));
        params.add(new BasicNameValuePair("type", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/view.do", params);
    }

    /**
     * isAll fills isContainChild.
     */
    public static String queryOrderStatistics(String userId,String startDate,String endDate,String isAll,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isAll));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/order/orderStatic.do", params);
    }

    /**
     * Uses the same date range and paging keys as queryOrderStatistics.
     */
    public static String queryProceedsStatistics(String userId,String startDate,String endDate,String isAll,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isAll));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/proceedsrecord/proceedsStatic.do", params);
    }

    /**
     * isContainNoFollow fills isFollow.
     */
    public static String queryChanceRecordStatistics(String userId,String startDate,String endDate,String isAll,String isContainNoFollow,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isAll));
        params.add(new BasicNameValuePair("isFollow", isContainNoFollow));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/dynamic/chanceRecordNumStatic.do", params);
    }

    /**
     * Uses the same mapping as queryChanceRecordStatistics, on the chance address.
     */
    public static String queryChanceStatistics(String userId,String startDate,String endDate,String isAll,String isContainNoFollow,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isAll));
        params.add(new BasicNameValuePair("isFollow", isContainNoFollow));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/chanceNumStatic.do", params);
    }

    /**
     * type is added last.
     */
    public static String queryWorkReportNumList(String userId,String startDate,String endDate,String isAll,String page,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isAll));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("type", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/workReportNumList.do", params);
    }

    /**
     * isAll fills isContainChild.
     */
    public static String queryVisitNumList(String userId,String startDate,String endDate,String isAll,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isAll));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/visitNumList.do", params);
    }

    /**
     * customerId fills custId, added first.
     */
    public static String queryVisitNumHistory(String customerId,String userId,String startDate,String endDate,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("custId", customerId));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("pageNo", page));
        return ApiClient.postRequest("https://crm-api.example:9999/service/android/visitrecord/visitNumHistory.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryScheduleChildUsers(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/schedule/childuserlist.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryAttendChildUsers(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/childuserlist.do", params);
    }

    /**
     * userId fills workId and type fills type; no user key is sent.
     */
    public static String deleteTempWorkReport(String userId,String type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("workId", userId));
        params.add(new BasicNameValuePair("type", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/delTempWorkReport.do", params);
    }

    /**
     * str fills custName.
     */
    public static String searchCustomerByName(String userId,String str,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custName", str));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/fuzzySearch.do", params);
    }

    /**
     * startTime and endTime are sent as given text.
     */
    public static String checkWorkReportExists(String userId,String type,String startTime,String endTime) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("startTime", startTime));
        params.add(new BasicNameValuePair("endTime", endTime));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/isExists.do", params);
    }

    /**
     * page fills pageNo.
     */
    public static String queryMyMarkedWorkReports(String userId, String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/myMarkedWorkReport.do", params);
    }

    /**
     * id fills openSeaId and key fills custName.
     */
    public static String queryCustomersInOpenSea(String userId,String id,String key,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("openSeaId", id));
        params.add(new BasicNameValuePair("custName", key));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/custOpenSea/custListBycustOpenSeaId.do", params);
    }

    /**
     * dateStr is added after pageNo.
     */
    public static String queryAllChildAttend(String userId,String page,String dateStr) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("dateStr", dateStr));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/allChildList.do", params);
    }

    /**
     * yearMonth goes under year_month.
     */
    public static String queryChildAttendDates(String userId,String yearMonth) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("year_month", yearMonth));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/childDateList.do", params);
    }

    /**
     * month fills queryMonth.
     */
    public static String queryChildWorkReportStats(String userId,String page,String year,String month) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("year", year));
        params.add(new BasicNameValuePair("queryMonth", month));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/childQuery.do", params);
    }

    /**
     * page fills pageNo.
     */
    public static String queryConfirmedProceeds(String userId,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/proceedsrecord/proceedsRecordConfirmedList.do", params);
    }

    /**
     * Uses the same two keys as queryConfirmedProceeds, on a different address.
     */
    public static String queryUnconfirmedProceeds(String userId,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/proceedsrecord/proceedsRecordNoConfirmList.do", params);
    }

    /**
     * page fills pageNo.
     */
    public static String queryProceedsForSystips(String userId,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/proceedsrecord/proceedsRecordListForSystips.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryProceedsRemind(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getProceedsRecordRemind.do", params);
    }

    /**
     * Sends only orderId.
     */
    public static String queryOrderAuditHistory(String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderId", id));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/order/historyAuditList.do", params);
    }

    /**
     * addId fills nextAuditor, content fills auditTxt and storeId fills storehouseId.
     */
    public static String saveOrderAudit(String userId,String addId,String orderId,String state,String content, String storeId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("nextAuditor", addId));
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("auditTxt", content));
        params.add(new BasicNameValuePair("storehouseId", storeId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/order/saveOrderAuditNew.do", params);
    }

    /**
     * orderId fills recordId.
     */
    public static String confirmProceeds(String userId,String orderId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("recordId", orderId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/proceedsrecord/caiWuConfirm.do", params);
    }

    /**
     * Uses the same mapping as saveOrderAudit without storehouseId, on the contract address.
     */
    public static String saveContractAudit(String userId,String addId,String orderId,String state,String content) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("nextAuditor", addId));
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("auditTxt", content));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/contract/saveContractAuditNew.do", params);
    }

    /**
     * remindId fills relationId.
     */
    public static String updateProceedsSystipsState(String userId,String remindId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("relationId", remindId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/systips/updateProceedsRecordSystipsState.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryDepartList(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/depart/caiWuDetailDepartList.do", params);
    }

    /**
     * id fills departId.
     */
    public static String queryDepartUsers(String userId,String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("departId", id));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/user/detaildepartUserList.do", params);
    }

    /**
     * departId is added second as searchDepartId even though it is the last parameter, and month
     * fills queryMonth.
     */
    public static String queryOrderReport(String userId,String page,String searchUserId,String queryType,String year,String month,String departId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("searchDepartId", departId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("searchUserId", searchUserId));
        params.add(new BasicNameValuePair("queryType", queryType));
        params.add(new BasicNameValuePair("year", year));
        params.add(new BasicNameValuePair("queryMonth", month));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/order/caiWuOrderList.do", params);
    }

    /**
     * Uses the same seven-key mapping as queryOrderReport, on the proceeds-plan address.
     */
    public static String queryProceedsPlanReport(String userId,String page,String searchUserId,String queryType,String year,String month,String departId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("searchDepartId", departId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("searchUserId", searchUserId));
        params.add(new BasicNameValuePair("queryType", queryType));
        params.add(new BasicNameValuePair("year", year));
        params.add(new BasicNameValuePair("queryMonth", month));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/proceedsplan/caiWuProceedsPlanList.do", params);
    }

    /**
     * Uses the same seven-key mapping again, on the proceeds-record address.
     */
    public static String queryProceedsRecordReport(String userId,String page,String searchUserId,String queryType,String year,String month,String departId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("searchDepartId", departId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("searchUserId", searchUserId));
        params.add(new BasicNameValuePair("queryType", queryType));
        params.add(new BasicNameValuePair("year", year));
        params.add(new BasicNameValuePair("queryMonth", month));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/proceedsrecord/caiWuProceedsRecordList.do", params);
    }

    /**
     * page fills pageNo.
     */
    public static String queryProceedsPlanTips(String userId,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/systips/proceedsPlanSysTipsList.do", params);
    }

    /**
     * auditTxt fills auditOpinion and addId fills nextAuditor.
     */
    public static String savePromoteAudit(String userId,String id,String state,String auditTxt, String addId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("promoteId", id));
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("auditOpinion", auditTxt));
        params.add(new BasicNameValuePair("nextAuditor", addId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/promate/saveAuditPromateNew.do", params);
    }

    /**
     * Sends only promoteId.
     */
    public static String queryPromoteAuditHistory(String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("promoteId", id));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/promate/historyAuditList.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryContractFormFields(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/contract/contractFormField.do", params);
    }

    /**
     * id fills orderId.
     */
    public static String updateContractFormFields(String userId,String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("orderId", id));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/contract/contractUpdateFormField.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryOrderFormFields(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/order/orderFormField.do", params);
    }

    /**
     * id fills orderId.
     */
    public static String updateOrderFormFields(String userId,String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("orderId", id));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/order/orderUpdateFormField.do", params);
    }

    /**
     * page fills pageNo.
     */
    public static String queryFinanceCustomers(String userId,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/caiWuCustlist.do", params);
    }

    /**
     * Sends no page number; the date range and isContainChild select the rows.
     */
    public static String queryUnsubmittedWorkReportStats(String userId,String startDate,String endDate,String isContainChild) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isContainChild));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/workreport/noSummitWorkreportStatic.do", params);
    }

    /**
     * Uses the same four keys as queryUnsubmittedWorkReportStats, on the attendance address.
     */
    public static String queryUnsubmittedAttendStats(String userId,String startDate,String endDate,String isContainChild) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isContainChild));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/noSummitAttendSignStatic.do", params);
    }

    /**
     * Adds pageNo to the four attendance statistics keys.
     */
    public static String queryAttendSubmitStats(String userId,String startDate,String endDate,String isContainChild,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("startDate", startDate));
        params.add(new BasicNameValuePair("endDate", endDate));
        params.add(new BasicNameValuePair("isContainChild", isContainChild));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/summitAttendSignStatic.do", params);
    }

    /**
     * The type is fixed to "0", as in queryIndexImage, but posted to a different address.
     */
    public static String queryIndexImageList() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "0"));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/phoneIndexImg/imgList.do", params);
    }

    /**
     * sortby fills sortBy with a capital B; all eleven values go out as the strings given.
     */
    public static String queryLeads(String userId,String pageNo,String pageSize,String category,String province,String city,String companyName,
                                    String sortby,String longitude,String latitude,String minDis) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", pageNo));
        params.add(new BasicNameValuePair("pageSize", pageSize));
        params.add(new BasicNameValuePair("category", category));
        params.add(new BasicNameValuePair("province", province));
        params.add(new BasicNameValuePair("city", city));
        params.add(new BasicNameValuePair("companyName", companyName));
        params.add(new BasicNameValuePair("sortBy", sortby));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("minDis", minDis));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/lead/getLeads.do", params);
    }

    /**
     * Posts userId and leadId to a literal address.
     */
    public static String favoriteLead(String userId,String leadId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("leadId", leadId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/lead/leadFav.do", params);
    }

    /**
     * Uses the same keys as favoriteLead, on the cancel address.
     */
    public static String cancelLeadFavorite(String userId,String leadId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("leadId", leadId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/lead/cancelLeadFav.do", params);
    }

    /**
     * Posts userId and leadId to a literal address.
     */
    public static String queryLeadDetail(String userId,String leadId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("leadId", leadId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/lead/leadView.do", params);
    }

    /**
     * companyName narrows the favorites by name.
     */
    public static String queryLeadFavorites(String userId,String pageNo,String companyName) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", pageNo));
        params.add(new BasicNameValuePair("companyName", companyName));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/lead/leadFavList.do", params);
    }

    /**
     * channel is sent with leadId.
     */
    public static String convertLeadToCustomer(String userId,String leadId,String channel) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("leadId", leadId));
        params.add(new BasicNameValuePair("channel", channel));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/lead/toCustomer.do", params);
    }

    /**
     * Uses the same keys as queryLeadDetail, on a different address.
     */
    public static String queryLeadDetailNova(String userId,String leadId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("leadId", leadId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/lead/novaLeaView.do", params);
    }

    /**
     * Sends no userId, only category and pageNo.
     */
    public static String queryLeadCategories(String category,String pageNo) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", category));
        params.add(new BasicNameValuePair("pageNo", pageNo));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/lead/getCategory.do", params);
    }

    /**
     * type fills custType, value fills custValueStr, address fills custAddr, ownerId fills
     * exUserId, the date range fills createDateBegin and createDateEnd, and dateType fills
     * searchType.
     */
    public static String advancedSearchCustomer(String userId,String custName,String type,String value, String address,
                                                String ownerId,String industry,String dateStart,String dateEnd,String orderby,String dateType) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custName", custName));
        params.add(new BasicNameValuePair("custType", type));
        params.add(new BasicNameValuePair("custValueStr", value));
        params.add(new BasicNameValuePair("custAddr", address));
        params.add(new BasicNameValuePair("exUserId", ownerId));
        params.add(new BasicNameValuePair("industry", industry));
        params.add(new BasicNameValuePair("createDateBegin", dateStart));
        params.add(new BasicNameValuePair("createDateEnd", dateEnd));
        params.add(new BasicNameValuePair("orderby", orderby));
        params.add(new BasicNameValuePair("searchType", dateType));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/advancedSearch.do", params);
    }

    /**
     * name fills realName, company fills compName, department fills depart, and the date range
     * fills createTimeBegin and createTimeEnd.
     */
    public static String advancedSearchContact(String userId,String name,String phone,String company,
                                               String department,String  post,String sex,String dateStart,String dateEnd, String orderby) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("realName", name));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("compName", company));
        params.add(new BasicNameValuePair("depart", department));
        params.add(new BasicNameValuePair("post", post));
        params.add(new BasicNameValuePair("sex", sex));
        params.add(new BasicNameValuePair("createTimeBegin", dateStart));
        params.add(new BasicNameValuePair("createTimeEnd", dateEnd));
        params.add(new BasicNameValuePair("orderby", orderby));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/contact/advancedSearch.do", params);
    }

    /**
     * Uses the same ten-key mapping as advancedSearchContact, on the all-child address.
     */
    public static String advancedSearchContactAllChildren(String userId,String name,String phone,String company,
                                                          String department,String post,String sex,String dateStart,String dateEnd, String orderby) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("realName", name));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("compName", company));
        params.add(new BasicNameValuePair("depart", department));
        params.add(new BasicNameValuePair("post", post));
        params.add(new BasicNameValuePair("sex", sex));
        params.add(new BasicNameValuePair("createTimeBegin", dateStart));
        params.add(new BasicNameValuePair("createTimeEnd", dateEnd));
        params.add(new BasicNameValuePair("orderby", orderby));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/contact/allChildAdvancedSearch.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryFollowRangeList(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/getFollowRangeList.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryTimerRemind(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getTimerRemind.do", params);
    }

    /**
     * page fills pageNo.
     */
    public static String queryNoFollowReminds(String userId,String page) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/systips/noFollowRemindList.do", params);
    }

    public static String queryNoFollowCustomers(String userId,String range) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        // When range equals the literal 从未跟进, the range pair is left out; any other value, null
        // included, is sent as range.
        if(!"从未跟进".equals(range)){
            params.add(new BasicNameValuePair("range", range));
        }

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/noFollowCustomer.do", params);
    }

    public static String queryNoFollowContacts(String userId,String range) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        // Uses the same range rule as queryNoFollowCustomers.
        if(!"从未跟进".equals(range)){
            params.add(new BasicNameValuePair("range", range));
        }

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/contact/noFollowContact.do", params);
    }

    public static String queryNoFollowChances(String userId,String range) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        // Uses the same range rule again, for the chance address.
        if(!"从未跟进".equals(range)){
            params.add(new BasicNameValuePair("range", range));
        }

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/noFollowChance.do", params);
    }

    public static String advancedSearchChance(String userId, String custId, String name, String amountA, String amountB,
                                              String source, String stage, String ownerId, String note,
                                              String orderBy, String page, String timeType, String dateType,
                                              String startDate, String endDate) {
        // dateType fills searchType, timeType fills dateValue, amountA and amountB fill
        // dealMoneyMin and dealMoneyMax, source fills chanceResourceStr and stage fills stageStr.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("chanceName", name));
        params.add(new BasicNameValuePair("dealMoneyMin", amountA));
        params.add(new BasicNameValuePair("dealMoneyMax", amountB));
        params.add(new BasicNameValuePair("chanceResourceStr", source));
        params.add(new BasicNameValuePair("stageStr", stage));
        params.add(new BasicNameValuePair("exUserId", ownerId));
        params.add(new BasicNameValuePair("memo", note));
        params.add(new BasicNameValuePair("searchType", dateType));
        params.add(new BasicNameValuePair("orderby", orderBy));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("dateValue", timeType));
        params.add(new BasicNameValuePair("createTimeBegin", startDate));
        params.add(new BasicNameValuePair("createTimeEnd", endDate));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/advancedSearch.do", params);
    }

    public static String advancedSearchChanceAllChildren(String userId, String ownerId, String name, String amountA, String amountB,
                                                         String source, String stage, String owner, String note,
                                                         String orderBy, String page, String timeType,
                                                         String startDate, String endDate) {
        // ownerId fills custId and owner fills exUserId; no searchType pair is sent.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", ownerId));
        params.add(new BasicNameValuePair("chanceName", name));
        params.add(new BasicNameValuePair("dealMoneyMin", amountA));
        params.add(new BasicNameValuePair("dealMoneyMax", amountB));
        params.add(new BasicNameValuePair("chanceResourceStr", source));
        params.add(new BasicNameValuePair("stageStr", stage));
        params.add(new BasicNameValuePair("exUserId", owner));
        params.add(new BasicNameValuePair("memo", note));
        params.add(new BasicNameValuePair("orderby", orderBy));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("dateValue", timeType));
        params.add(new BasicNameValuePair("createTimeBegin", startDate));
        params.add(new BasicNameValuePair("createTimeEnd", endDate));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/allChildAdvancedSearch.do", params);
    }

    public static String advancedSearchCustomerAllChildren(String userId, String custName, String custType,
                                                           String custValueStr, String custAddr, String exUserId, String industry,
                                                           String createDateBegin, String createDateEnd, String orderBy, String searchType) {
        // Uses the same keys as advancedSearchCustomer, added in the same order, on the all-child
        // address.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custName", custName));
        params.add(new BasicNameValuePair("custType", custType));
        params.add(new BasicNameValuePair("custValueStr", custValueStr));
        params.add(new BasicNameValuePair("custAddr", custAddr));
        params.add(new BasicNameValuePair("exUserId", exUserId));
        params.add(new BasicNameValuePair("industry", industry));
        params.add(new BasicNameValuePair("createDateBegin", createDateBegin));
        params.add(new BasicNameValuePair("createDateEnd", createDateEnd));
        params.add(new BasicNameValuePair("orderby", orderBy));
        params.add(new BasicNameValuePair("searchType", searchType));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/allChildAdvancedSearch.do", params);
    }

    public static String drillDownChanceFunnel(String userId, String custId,String name,
                                               String amountA,String amountB,String source, String stage,String stageAll,
                                               String ownerId, String note, String page,String timeType,String startDate,
                                               String endDate, String dateType) {
        // stage fills stage and stageAll fills stageStr, so both the single stage and the stage
        // list are sent.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("chanceName", name));
        params.add(new BasicNameValuePair("dealMoneyMin", amountA));
        params.add(new BasicNameValuePair("dealMoneyMax", amountB));
        params.add(new BasicNameValuePair("chanceResourceStr", source));
        params.add(new BasicNameValuePair("stage", stage));
        params.add(new BasicNameValuePair("exUserId", ownerId));
        params.add(new BasicNameValuePair("memo", note));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("dateValue", timeType));
        params.add(new BasicNameValuePair("createTimeBegin", startDate));
        params.add(new BasicNameValuePair("createTimeEnd", endDate));
        params.add(new BasicNameValuePair("searchType", dateType));
        params.add(new BasicNameValuePair("stageStr", stageAll));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/funnelDrillDown.do", params);
    }

    public static String drillDownChanceFunnelAllChildren(String userId, String custId,String name,String amountA,
                                                          String amountB,String source, String stage,String stageAll,
                                                          String owner, String note, String page,String timeType,
                                                          String startDate, String endDate) {
        // Uses the same mapping as drillDownChanceFunnel without searchType.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("custId", custId));
        params.add(new BasicNameValuePair("chanceName", name));
        params.add(new BasicNameValuePair("dealMoneyMin", amountA));
        params.add(new BasicNameValuePair("dealMoneyMax", amountB));
        params.add(new BasicNameValuePair("chanceResourceStr", source));
        params.add(new BasicNameValuePair("stage", stage));
        params.add(new BasicNameValuePair("exUserId", owner));
        params.add(new BasicNameValuePair("memo", note));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("dateValue", timeType));
        params.add(new BasicNameValuePair("createTimeBegin", startDate));
        params.add(new BasicNameValuePair("createTimeEnd", endDate));
        params.add(new BasicNameValuePair("stageStr", stageAll));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/chance/allChildFunnelDrillDown.do", params);
    }

    public static String drillDownCustomerFunnel(String userId, String dateType,String customerValue,String customerName,
                                                 String customerType,String valueString,String customerAddress,
                                                 String ownerId, String industry, String startTime,String endTime) {
        // dateType fills searchType and customerValue fills custValue, with valueString under
        // custValueStr.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("searchType", dateType));
        params.add(new BasicNameValuePair("custValue", customerValue));
        params.add(new BasicNameValuePair("custName", customerName));
        params.add(new BasicNameValuePair("custType", customerType));
        params.add(new BasicNameValuePair("custValueStr", valueString));
        params.add(new BasicNameValuePair("custAddr", customerAddress));
        params.add(new BasicNameValuePair("exUserId", ownerId));
        params.add(new BasicNameValuePair("industry", industry));
        params.add(new BasicNameValuePair("createDateBegin", startTime));
        params.add(new BasicNameValuePair("createDateEnd", endTime));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/funnelDrillDown.do", params);
    }

    public static String drillDownCustomerFunnelAllChildren(String userId, String dateType,String customerValue,String customerName,
                                                            String customerType,String valueString,String customerAddress,
                                                            String ownerId, String industry, String startTime,String endTime) {
        // Uses the same eleven keys as drillDownCustomerFunnel, on the all-child address.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("searchType", dateType));
        params.add(new BasicNameValuePair("custValue", customerValue));
        params.add(new BasicNameValuePair("custName", customerName));
        params.add(new BasicNameValuePair("custType", customerType));
        params.add(new BasicNameValuePair("custValueStr", valueString));
        params.add(new BasicNameValuePair("custAddr", customerAddress));
        params.add(new BasicNameValuePair("exUserId", ownerId));
        params.add(new BasicNameValuePair("industry", industry));
        params.add(new BasicNameValuePair("createDateBegin", startTime));
        params.add(new BasicNameValuePair("createDateEnd", endTime));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customer/allChildFunnelDrillDown.do", params);
    }

    public static String queryAfficheTypes(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        // The fixed code affichetype selects the notice types from the dictionary list.
        params.add(new BasicNameValuePair("code", "affichetype"));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/sysdict/list.do", params);
    }

    /**
     * staffIds fills userIds, while departIds keeps its name; path, name and size describe the
     * attached file.
     */
    public static String publishAffiche(String userId,String top,String title,String type,String content,
                                        String viewType,String path,String name,String size,String staffIds,String departIds) {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("top", top));
        params.add(new BasicNameValuePair("afficheTitle", title));
        params.add(new BasicNameValuePair("afficheType", type));
        params.add(new BasicNameValuePair("afficheContent", content));
        params.add(new BasicNameValuePair("viewType", viewType));
        params.add(new BasicNameValuePair("filePath", path));
        params.add(new BasicNameValuePair("fileName", name));
        params.add(new BasicNameValuePair("fileSize", size));
        params.add(new BasicNameValuePair("userIds", staffIds));
        params.add(new BasicNameValuePair("departIds", departIds));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/affiche/pubAffiche.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String querySignPlaces(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/signPlaceList.do", params);
    }

    /**
     * Reads the bean's public fields directly; a null bean throws NullPointerException before any
     * request is made.
     */
    public static String saveSignPlace(String userId, SignPointBean bean) {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("placeName", bean.placeName));
        params.add(new BasicNameValuePair("longitude", bean.longitude));
        params.add(new BasicNameValuePair("latitude", bean.latitude));
        params.add(new BasicNameValuePair("distance", bean.distance));
        params.add(new BasicNameValuePair("address", bean.address));
        params.add(new BasicNameValuePair("province", bean.province));
        params.add(new BasicNameValuePair("city", bean.city));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/saveSignPlace.do", params);
    }

    public static String updateSignPlace(SignPointBean bean) {
        List<NameValuePair> params = new ArrayList<>();

        // asPlaceId is joined with "" to make text.
        params.add(new BasicNameValuePair("asPlaceId", "" + bean.asPlaceId));
        params.add(new BasicNameValuePair("placeName", bean.placeName));
        params.add(new BasicNameValuePair("longitude", bean.longitude));
        params.add(new BasicNameValuePair("latitude", bean.latitude));
        params.add(new BasicNameValuePair("distance", bean.distance));
        params.add(new BasicNameValuePair("address", bean.address));
        params.add(new BasicNameValuePair("province", bean.province));
        params.add(new BasicNameValuePair("city", bean.city));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/updateSignPlace.do", params);
    }

    /**
     * distance is sent as given text.
     */
    public static String saveSignDistance(String userId, String distance) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("distance", distance));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/saveDistance.do", params);
    }

    /**
     * autoId fills asPlaceId.
     */
    public static String deleteSignPlace(String autoId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("asPlaceId", autoId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/deleteSignPlace.do", params);
    }

    /**
     * The coordinates are text supplied by the caller.
     */
    public static String querySignPlaceRange(String userId,String longitude,String latitude) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/getSignPlaceRange.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String querySignDistance(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/attendsign/getDistance.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryDefaultAfficheType(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/affiche/getAfficheTypeDefault.do", params);
    }

    /**
     * Sends only knowledgeId.
     */
    public static String queryKnowledgeDetail(String id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("knowledgeId", id));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/knowledge/view.do", params);
    }

    /**
     * page fills pageNo and type filters the list.
     */
    public static String queryMyAuditListByType(String userId,String page,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("type", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getMyAuditListByType.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryMyAuditCount(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getAllMyAuditCount.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String querySubmitAuditCount(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getAllMySubmitAuditCount.do", params);
    }

    /**
     * Uses the same keys as queryMyAuditListByType, on the submitted-audit address.
     */
    public static String queryMySubmitAuditListByType(String userId,String page,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("type", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getMySubmitAuditListByType.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryMyBusinessCount(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getAllMyBusinessCount.do", params);
    }

    /**
     * Uses the same keys as the audit list, on the business address.
     */
    public static String queryMyBusinessList(String userId,String page,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("type", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getAllMyBusinessList.do", params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryMyWorkRemindCount(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getAllMyWorkRemindCount.do", params);
    }

    /**
     * Uses the same keys as queryMyBusinessList, on the work-remind address.
     */
    public static String queryMyWorkRemindByType(String userId,String page,String type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("pageNo", page));
        params.add(new BasicNameValuePair("type", type));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getAllMyWorkRemindByType.do", params);
    }

    /**
     * Posts userId and dynId to the dynamicView constant.
     */
    public static String queryDynamicComments(String userId,String dynId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("dynId", dynId));

        return ApiClient.postRequest(ApiUrls.dynamicView, params);
    }

    /**
     * A single userId pair posted to a literal address.
     */
    public static String queryMySubmitAuditState(String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));

        return ApiClient.postRequest("https://crm-api.example:9999/service/android/customerManage/getAllMySubmitAuditState.do", params);
    }
}
