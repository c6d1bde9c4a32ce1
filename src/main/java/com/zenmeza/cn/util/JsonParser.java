/*
 * Turns JSON text and org.json objects passed in by callers into the app's entity objects: users,
 * orders with their chuku, fahuo and tuihuo records and product lines, sales, form fields,
 * businesses, contacts, dynamics with their replies and summaries, call results and customer
 * records. Callers reach it through one lazily created instance, though three of the parse methods
 * are static, and the class keeps no other state, so its methods can be called in any order.
 * Public entry points hand nested arrays to private helpers, for example parseOrder to
 * parseChukuList to parseChuku to parseChukuProducts. Most keys are read with getString or getInt,
 * which throw when a key is absent. Each entry point decides whether that failure propagates,
 * becomes null, or leaves a shortened list.
 */
package com.zenmeza.cn.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomSourceDetailEntity;
import com.zenmeza.cn.entity.CustomSourceEntity;
import com.zenmeza.cn.entity.DynFile;
import com.zenmeza.cn.entity.DynImg;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.DynWorkReport;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicAt;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.FormField;
import com.zenmeza.cn.entity.FormFieldItem;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.OrderChuKu;
import com.zenmeza.cn.entity.OrderFaHuo;
import com.zenmeza.cn.entity.OrderTuihuo;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.entity.Sale;
import com.zenmeza.cn.entity.SaleDetail;
import com.zenmeza.cn.entity.Storehouse;
import com.zenmeza.cn.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析Util，单例模式，保证线程安全
 *
 */
public class JsonParser {
    /**
     * Holds the single object handed out by getInstance. It starts null and, once set, is never
     * replaced, because getInstance is the only code that writes it.
     */
    private static JsonParser instance;

    /**
     * Private, so the only way to get an object is getInstance. There are no instance fields to
     * set up, so the constructor does nothing.
     */
    private JsonParser() {
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static synchronized JsonParser getInstance() {
        // The first call builds the instance and later calls return the same one. Because the
        // method is synchronized on the class, two threads that call it at the same moment cannot
        // both see null and each build an object.
        if (instance == null) {
            instance = new JsonParser();
        }
        return instance;
    }

    /**
     * 解析一个JSON集合，转成Users对象集合
     *
     * @param users
     * @return
     */
    public List<User> parseUsers(String users) {
        // The list is created before parsing so it can be returned even after a failure. The catch
        // wraps the whole loop, so a bad element ends parsing and the users already added are
        // kept. For example, in an array of three where the second lacks "phone", the result holds
        // only the first user. Text that is not a JSON array gives an empty list.
        List<User> userList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(users);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                User user = new User();
                // userId is read with getInt and turned into text with + "", so 42 becomes "42". A
                // non-numeric userId makes getInt throw and ends the loop. Every other key here is
                // required as well, because getString throws when the key is absent.
                user.setUserId(obj.getInt("userId") + "");
                user.setUserName(obj.getString("userName"));
                user.setPhone(obj.getString("phone"));
                user.setPost(obj.getString("post"));
                user.setMinPhoto(obj.getString("minPhoto"));
                user.setPinyin(obj.getString("pinyin"));
                user.setDepartName(obj.getString("departName"));
                user.setDepartId(obj.getString("departId"));
                // num is the only other numeric field, so it must be a JSON number or numeric
                // text. Anything else aborts the remaining users.
                user.setNum(obj.getInt("num"));
                user.setUserState(obj.getString("userState"));

                userList.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
        }
        return userList;
    }

    /**
     * 解析一个JSON对象，转成Order对象
     *
     * @param data
     * @return
     */
    public Order parseOrder(String data) {
        // Empty input returns null before any parsing. A parse failure further down also returns
        // null, so callers cannot tell the two cases apart.
        if (StringUtil.isEmpty(data)) {
            return null;
        }
        Order order = null;
        try {
            // Every key read below is required: a missing one throws JSONException, and the catch
            // turns that into a null result rather than a half-filled Order. All values go into
            // locals first and are only then copied onto the order, so the order of the setters
            // has no meaning.
            JSONObject obj = new JSONObject(data);
            order = new Order();

            String orderTitle = obj.getString("orderTitle");
            String orderId = obj.getString("orderId");
            String userId = obj.getString("userId");
            String orderUserName = obj.getString("orderUserName");
            String deliverDate = obj.getString("deliverDate");
            String deliverAddr = obj.getString("deliverAddr");
            String custId = obj.getString("custId");
            String custName = obj.getString("custName");
            String memo = obj.getString("memo");
            String contactPhone = obj.getString("contactPhone");
            String contactUser = obj.getString("contactUser");
            String orderDate = obj.getString("orderDate");
            String sum = obj.getString("sum");
            String orderNo = obj.getString("orderNo");
            String chanceId = obj.getString("chanceId");
            String chanceName = obj.getString("chanceName");
            String stateDisplay = obj.getString("stateDisplay");
            // The authority and count fields are read with getInt, which accepts a JSON number or
            // numeric text. Any other value throws and voids the whole order.
            int updateAuthority = obj.getInt("updateAuthority");
            int planCount = obj.getInt("planCount");
            int recordCount = obj.getInt("recordCount");
            int chukucount = obj.getInt("chukucount");
            int fahuocount = obj.getInt("fahuocount");
            int tuihuocount = obj.getInt("tuihuocount");
            String recordMoney = obj.getString("recordMoney");
            String auditTxt = obj.getString("auditTxt");
            String auditUser = obj.getString("auditUser");
            String auditUserName = obj.getString("auditUserName");
            String auditDate = obj.getString("auditDate");
            int auditState = obj.getInt("auditState");
            String auditStateDisplay = obj.getString("auditStateDisplay");
            String showinventory = obj.getString("showinventory");
            // chukuList must be a real JSON array here, because getJSONArray does not parse array
            // text held in a string. The dynamic parsers further down do the opposite: they read
            // strings and build arrays from them.
            JSONArray chukuArray = obj.getJSONArray("chukuList");
            // fieldItemJson is kept as text and given to Gson at the end. Its entries are
            // therefore bound by Gson's reflective mapping onto DynimacFormBean rather than key by
            // key, as everything else in this class is.
            String fieldItemJson = obj.getString("fieldItemJson");

            order.setPlanCount(planCount);
            order.setRecordCount(recordCount);
            order.setOrderTitle(orderTitle);
            order.setChanceId(chanceId);
            order.setChanceName(chanceName);
            order.setOrderId(orderId);
            order.setUserId(userId);
            order.setOrderUserName(orderUserName);
            order.setDeliverAddr(deliverAddr);
            order.setDeliverDate(deliverDate);
            order.setCustId(custId);
            order.setCustName(custName);
            order.setMemo(memo);
            order.setContactPhone(contactPhone);
            order.setContactUser(contactUser);
            order.setSum(sum);
            order.setTuihuocount(tuihuocount);
            order.setOrderNo(orderNo);
            order.setOrderDate(orderDate);
            order.setState(stateDisplay);
            order.setRecordMoney(recordMoney);
            // parseChukuList throws on the first bad record. That exception reaches this method's
            // catch, so a single malformed chuku record makes the whole order null.
            order.setChukuList(parseChukuList(chukuArray));

            order.setAuditUserName(auditUserName);
            order.setAuditDate(auditDate);
            order.setAuditState(auditState);
            order.setAuditStateDisplay(auditStateDisplay);
            order.setAuditTxt(auditTxt);
            order.setAuditUser(auditUser);
            order.setChukucount(chukucount);
            order.setFahuocount(fahuocount);
            order.setShowinventory(showinventory);
            order.setUpdateAuthority(updateAuthority);

            // Product lines come from orderDetailList, which, like chukuList, must be a real JSON
            // array. parseOrderProducts parses each line and also attaches the measures the line
            // can switch between.
            order.setProductList(parseOrderProducts(obj.getJSONArray("orderDetailList")));

            // The anonymous TypeToken subclass captures the generic type List<DynimacFormBean>. A
            // plain List.class cannot carry the element type, so without it Gson would not know to
            // build DynimacFormBean elements.
            Gson gson = new Gson();
            List<DynimacFormBean> list = gson.fromJson(fieldItemJson, new TypeToken<List<DynimacFormBean>>() {
            }.getType());
            order.setFieldItemJson(list);

        } catch (JSONException e) {
            e.printStackTrace();
            order = null;
        }
        return order;
    }

    /**
     * Maps each element through parseChuku and keeps the array's order. An empty array gives an
     * empty list. The first element that is not an object, or that lacks a key, throws
     * JSONException to the caller, and no partial list comes back.
     */
    private List<OrderChuKu> parseChukuList(JSONArray array) throws JSONException {
        List<OrderChuKu> chukus = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            OrderChuKu chuku = parseChuku(obj);
            chukus.add(chuku);
        }
        return chukus;
    }

    /**
     * 解析一个JSON对象转成OrderChuKu
     *
     * @param obj
     * @return
     * @throws JSONException
     */
    public OrderChuKu parseChuku(JSONObject obj) throws JSONException {
        // Builds one OrderChuKu from a flat JSON object. The record's own id is read from the
        // "rukuId" key and its creator from "rukuCreater" and "rukuCreaterName", while the state
        // keys carry the chuku prefix. The setters store all of them under chuku names. Any
        // missing key throws to the caller.
        OrderChuKu analysisChuKu = new OrderChuKu();
        String chukuId = obj.getString("rukuId");
        String chukuState = obj.getString("chukuState");
        String createDate = obj.getString("createDate");
        String execDate = obj.getString("execDate");
        String chukuStateDisplay = obj.getString("chukuStateDisplay");
        String execUser = obj.getString("execUser");
        String execUserName = obj.getString("execUserName");
        String title = obj.getString("title");
        String rukuCreater = obj.getString("rukuCreater");
        String rukuCreaterName = obj.getString("rukuCreaterName");
        String memo = obj.getString("memo");
        String rukuNo = obj.getString("rukuNo");
        String orderId = obj.getString("orderId");
        String orderNo = obj.getString("orderNo");
        JSONArray proArray = obj.getJSONArray("rukuProList");


        // The storehouse arrives as two flat keys on the record rather than as a nested object, so
        // a Storehouse is assembled here from storehouseId and storehouseName.
        Storehouse storehouse = new Storehouse();
        storehouse.setStorehouseId(obj.getString("storehouseId"));
        storehouse.setStorehouseName(obj.getString("storehouseName"));

        analysisChuKu.setChukuId(chukuId);
        analysisChuKu.setChukuCreaterId(rukuCreater);
        analysisChuKu.setChukuCreaterName(rukuCreaterName);
        analysisChuKu.setChukuMemo(memo);
        analysisChuKu.setChukuNo(rukuNo);
        analysisChuKu.setChukuState(chukuState);
        analysisChuKu.setChukuStateDisplay(chukuStateDisplay);
        analysisChuKu.setCreateDate(createDate);
        analysisChuKu.setExecDate(execDate);
        analysisChuKu.setExecUserId(execUser);
        analysisChuKu.setExecUserName(execUserName);
        analysisChuKu.setTitle(title);
        analysisChuKu.setOrderId(orderId);
        analysisChuKu.setOrderNo(orderNo);
        analysisChuKu.setStorehouse(storehouse);
        // Lines come from rukuProList and go through parseChukuProducts, which keeps the ordered
        // count and the chuku count in separate fields.
        analysisChuKu.setChukuProductList(parseChukuProducts(proArray));
        return analysisChuKu;
    }

    /**
     * 解析一个JSON对象转成OrderFaHuo
     *
     * @param obj
     * @return
     * @throws JSONException
     */
    public OrderFaHuo parseFahuo(JSONObject obj) throws JSONException {
        // Every key is read before any setter runs, so a missing key throws with nothing half
        // built. The JSON keys "memo" and "state" are stored through setFahuoMemo and
        // setFahuoState.
        OrderFaHuo analysisFaHuo = new OrderFaHuo();
        String createrId = obj.getString("createrId");
        String createrName = obj.getString("createrName");
        String createrTime = obj.getString("createrTime");
        String execUser = obj.getString("execUser");
        String execUserName = obj.getString("execUserName");
        String fahuoId = obj.getString("fahuoId");
        String fahuoNo = obj.getString("fahuoNo");
        String fahuoStateDisplay = obj.getString("fahuoStateDisplay");
        String fahuoTime = obj.getString("fahuoTime");
        String memo = obj.getString("memo");
        String state = obj.getString("state");
        String custId = obj.getString("custId");
        String custName = obj.getString("custName");
        String orderId = obj.getString("orderId");
        String orderNo = obj.getString("orderNo");
        String fahuoSum = obj.getString("fahuoSum");
        // fahuoDetailList must be a real JSON array. Its lines are parsed by parseFahuoProducts
        // only after all scalar fields are set.
        JSONArray proArray = obj.getJSONArray("fahuoDetailList");

        analysisFaHuo.setCreaterId(createrId);
        analysisFaHuo.setCreaterName(createrName);
        analysisFaHuo.setCreaterTime(createrTime);
        analysisFaHuo.setExecUser(execUser);
        analysisFaHuo.setExecUserName(execUserName);
        analysisFaHuo.setFahuoId(fahuoId);
        analysisFaHuo.setFahuoMemo(memo);
        analysisFaHuo.setFahuoNo(fahuoNo);
        analysisFaHuo.setFahuoState(state);
        analysisFaHuo.setFahuoStateDisplay(fahuoStateDisplay);
        analysisFaHuo.setFahuoTime(fahuoTime);
        analysisFaHuo.setCustId(custId);
        analysisFaHuo.setCustName(custName);
        analysisFaHuo.setOrderId(orderId);
        analysisFaHuo.setOrderNo(orderNo);
        analysisFaHuo.setFahuoSum(fahuoSum);
        analysisFaHuo.setFahuoDetailList(parseFahuoProducts(proArray));
        return analysisFaHuo;
    }


    /**
     * 解析一个JSON对象转成OrderTuihuo
     *
     * @param obj
     * @return
     * @throws JSONException
     */
    public OrderTuihuo parseTuihuo(JSONObject obj) throws JSONException {
        // Follows the same pattern as parseFahuo: all keys are read first, and any missing one
        // throws. Besides its own fields, the record carries a linked ruku id, number, state and
        // state text, a refund value, and a storehouse given as flat keys.
        OrderTuihuo analysisTuihuo = new OrderTuihuo();
        String createrId = obj.getString("createrId");
        String createrName = obj.getString("createrName");
        String createrTime = obj.getString("createrTime");
        String execUser = obj.getString("execUser");
        String execUserName = obj.getString("execUserName");
        String tuihuoId = obj.getString("tuihuoId");
        String tuihuoNo = obj.getString("tuihuoNo");
        String tuihuoStateDisplay = obj.getString("tuihuoStateDisplay");
        String tuihuoTime = obj.getString("tuihuoTime");
        String memo = obj.getString("memo");
        String state = obj.getString("state");
        String custId = obj.getString("custId");
        String custName = obj.getString("custName");
        String orderId = obj.getString("orderId");
        String orderNo = obj.getString("orderNo");
        String rukuId = obj.getString("rukuId");
        String rukuNo = obj.getString("rukuNo");
        String rukuState = obj.getString("rukuState");
        String rukuStateDisplay = obj.getString("rukuStateDisplay");
        String refund = obj.getString("refund");
        String storehouseId = obj.getString("storehouseId");
        String storehouseName = obj.getString("storehouseName");

        String tuihuoSum = obj.getString("tuihuoSum");
        // tuihuoDetailList must be a real JSON array. It is parsed last, by parseTuihuoProducts.
        JSONArray proArray = obj.getJSONArray("tuihuoDetailList");

        analysisTuihuo.setTuihuoSum(tuihuoSum);
        // As in parseChuku, the storehouse is assembled from the flat storehouseId and
        // storehouseName keys.
        Storehouse storehouse = new Storehouse();
        storehouse.setStorehouseId(storehouseId);
        storehouse.setStorehouseName(storehouseName);
        analysisTuihuo.setStorehouse(storehouse);
        analysisTuihuo.setRefund(refund);
        analysisTuihuo.setRukuStateDisplay(rukuStateDisplay);
        analysisTuihuo.setRukuState(rukuState);
        analysisTuihuo.setRukuNo(rukuNo);
        analysisTuihuo.setRukuId(rukuId);

        analysisTuihuo.setState(state);
        analysisTuihuo.setCreaterId(createrId);
        analysisTuihuo.setCreaterName(createrName);
        analysisTuihuo.setCreaterTime(createrTime);
        analysisTuihuo.setExecUser(execUser);
        analysisTuihuo.setExecUserName(execUserName);
        analysisTuihuo.setTuihuoId(tuihuoId);
        analysisTuihuo.setMemo(memo);
        analysisTuihuo.setTuihuoNo(tuihuoNo);
        analysisTuihuo.setTuihuoTime(tuihuoTime);
        analysisTuihuo.setTuihuoStateDisplay(tuihuoStateDisplay);
        analysisTuihuo.setCustId(custId);
        analysisTuihuo.setCustName(custName);
        analysisTuihuo.setOrderId(orderId);
        analysisTuihuo.setOrderNo(orderNo);
        analysisTuihuo.setTuihuoProductList(parseTuihuoProducts(proArray));
        return analysisTuihuo;
    }

    /**
     * Builds one Product per order line. Each line carries two prices, original and discounted,
     * and two measures, the chosen one and the product's original one. The method decides which
     * price is shown and whether the line counts as preferential, then attaches the list of
     * selectable measures. A missing key throws back to parseOrder.
     */
    private List<Product> parseOrderProducts(JSONArray array) throws JSONException {
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Product pro = new Product();
            JSONObject obj = array.getJSONObject(i);

            String originPrice = obj.getString("originPrice");//原价
            String proId = obj.getString("proId");
            String proName = obj.getString("proName");
            String measureId = obj.getString("measureId");
            String measureName = obj.getString("measureName");
            String origMeasureName = obj.getString("origMeasureName");
            String origMeasureId = obj.getString("origMeasureId");
            String price = obj.getString("price");//折后价
            String origMeasureNum = obj.getString("origMeasureNum");
            String specification = obj.getString("specification");
            String model = obj.getString("model");
            String discountPercent = obj.getString("discountPercent");
            String discountSub = obj.getString("discountSub");
            String inventory = obj.getString("inventory");
            String sum = obj.getString("sum");
            JSONArray measureArray = obj.getJSONArray("productMeasureList");

            pro.setProId(proId);
            pro.setProName(proName);
            // The shown price falls back to the discounted price when originPrice is empty. For
            // example, originPrice "100" with price "90" gives price 100 and inputPrice 90, while
            // an empty originPrice gives 90 for both. What counts as empty is decided by
            // StringUtil.isEmpty.
            pro.setPrice(StringUtil.isEmpty(originPrice) ? price : originPrice);
            pro.setMeasureName(measureName);
            pro.setMeasureId(measureId);
            pro.setOrigMeasureId(origMeasureId);
            // inputPrice always takes the discounted price. inputNum takes origMeasureNum, the
            // quantity in the original measure.
            pro.setInputPrice(price);
            pro.setInputNum(origMeasureNum);
            pro.setOrigMeasureId(origMeasureId);
            pro.setOrigMeasureName(origMeasureName);
            pro.setSpecification(specification);
            pro.setModel(model);
            // The line is flagged "1" when discountSub is non-empty and "0" otherwise;
            // discountPercent plays no part in the flag. So discountSub "5" gives "1" even when
            // discountPercent is empty.
            pro.setIsPreferential(StringUtil.isEmpty(discountSub) ? "0" : "1");
            pro.setDiscountPercent(discountPercent);
            pro.setDiscountSub(discountSub);
            // An empty inventory is stored as "0". Chuku and fahuo lines, by contrast, keep
            // inventory exactly as received.
            pro.setInventory(StringUtil.isEmpty(inventory) ? "0" : inventory);
            pro.setSum(sum);

            // This call must come after setProId, setMeasureId and setMeasureName, because
            // parseMeasureNames copies those three values from pro into the first entry of its
            // list. Called any earlier, it would copy values not yet set.
            List<MeasureName> measureNames = parseMeasureNames(measureArray, pro);

            pro.setMeasureNames(measureNames);
            products.add(pro);
        }
        return products;
    }

    /**
     * Builds one Product per tuihuo line. The price comes from orderPrice, and the two quantities
     * go to tuihuoNum and rukuNum. No discount, inventory or measure list is read, so those fields
     * keep whatever a new Product has. A missing key throws back to parseTuihuo.
     */
    private List<Product> parseTuihuoProducts(JSONArray array) throws JSONException {
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Product pro = new Product();
            String orderPrice = obj.getString("orderPrice");
            String proId = obj.getString("proId");
            String proName = obj.getString("proName");
            String specification = obj.getString("specification");
            String tuihuoNum = obj.getString("tuihuoNum");
            String measureId = obj.getString("measureId");
            String measureName = obj.getString("measureName");
            String model = obj.getString("model");
            String rukuNum = obj.getString("rukuNum");

            pro.setPrice(orderPrice);
            pro.setProId(proId);
            pro.setProName(proName);
            pro.setSpecification(specification);
            pro.setTuihuoNum(tuihuoNum);
            pro.setMeasureId(measureId);
            pro.setMeasureName(measureName);
            pro.setModel(model);
            pro.setRukuNum(rukuNum);

            products.add(pro);
        }
        return products;
    }

    /**
     * Builds one Product per chuku line. orderNum goes to inputNum, where order lines also hold
     * their count, while the chuku quantity from "num" goes to chukuNum. Inventory is stored as
     * sent, without the "0" default used for order lines.
     */
    private List<Product> parseChukuProducts(JSONArray array) throws JSONException {
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Product pro = new Product();
            JSONObject obj = array.getJSONObject(i);
            String proId = obj.getString("proId");
            String proName = obj.getString("proName");
            String measureId = obj.getString("measureId");
            String measureName = obj.getString("measureName");
            String orderNum = obj.getString("orderNum");
            String specification = obj.getString("specification");
            String model = obj.getString("model");
            String inventory = obj.getString("inventory");
            String num = obj.getString("num");
            pro.setProId(proId);
            pro.setProName(proName);
            pro.setMeasureName(measureName);
            pro.setMeasureId(measureId);
            pro.setInputNum(orderNum);
            pro.setSpecification(specification);
            pro.setModel(model);
            pro.setInventory(inventory);
            pro.setChukuNum(num);
            products.add(pro);
        }
        return products;
    }

    /**
     * Builds one Product per fahuo line, much like parseOrderProducts, with three differences. The
     * original measure comes from proMeasureId and proMeasureName. The price comes straight from
     * orderPrice, with no fallback. The fahuo quantity is recorded in fahuoNum. The same
     * discountSub rule sets the preferential flag, and no measure list is attached.
     */
    private List<Product> parseFahuoProducts(JSONArray array) throws JSONException {
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Product pro = new Product();
            JSONObject obj = array.getJSONObject(i);
            String orderPrice = obj.getString("orderPrice");
            String proId = obj.getString("proId");
            String proName = obj.getString("proName");
            String measureId = obj.getString("measureId");
            String measureName = obj.getString("measureName");
            String proMeasureName = obj.getString("proMeasureName");
            String proMeasureId = obj.getString("proMeasureId");
            String orderNum = obj.getString("orderNum");
            String specification = obj.getString("specification");
            String model = obj.getString("model");
            String discountPercent = obj.getString("discountPercent");
            String discountSub = obj.getString("discountSub");
            String inventory = obj.getString("inventory");
            String sum = obj.getString("sum");
            String fahuoNum = obj.getString("fahuoNum");

            pro.setProId(proId);
            pro.setProName(proName);
            pro.setPrice(orderPrice);
            pro.setMeasureName(measureName);
            pro.setMeasureId(measureId);
            pro.setOrigMeasureId(proMeasureId);
            pro.setInputNum(orderNum);
            pro.setOrigMeasureId(proMeasureId);
            pro.setOrigMeasureName(proMeasureName);
            pro.setSpecification(specification);
            pro.setModel(model);
            pro.setIsPreferential(StringUtil.isEmpty(discountSub) ? "0" : "1");
            pro.setFahuoNum(fahuoNum);
            pro.setDiscountPercent(discountPercent);
            pro.setDiscountSub(discountSub);
            pro.setInventory(inventory);
            pro.setSum(sum);
            products.add(pro);
        }
        return products;
    }

    /**
     * Returns the measures a product line may use. The first entry is always the line's current
     * measure, copied from pro with no conversion value set; the array's entries follow in order,
     * each with its baseMeasureConvert text. So an array of two gives three entries and an empty
     * array gives one. Entries are never compared, so a measure that also appears in the array is
     * listed twice.
     */
    private List<MeasureName> parseMeasureNames(JSONArray array, Product pro) throws JSONException {
        List<MeasureName> measures = new ArrayList<>();
        MeasureName mn = new MeasureName();
        mn.setMeasureId(pro.getMeasureId());
        mn.setMeasureName(pro.getMeasureName());
        mn.setProId(pro.getProId());
        measures.add(mn);
        for (int i = 0; i < array.length(); i++) {
            MeasureName measureName = new MeasureName();
            JSONObject obj = array.getJSONObject(i);
            String baseMeasureConvert = obj.getString("baseMeasureConvert");//转化值
            String measureId = obj.getString("measureId");
            String measureName2 = obj.getString("measureName");
            String proId = obj.getString("proId");

            measureName.setBaseMeasureConvert(baseMeasureConvert);
            measureName.setMeasureId(measureId);
            measureName.setMeasureName(measureName2);
            measureName.setProId(proId);
            measures.add(measureName);
        }
        return measures;
    }

    /**
     * 解析一个JSON集合，转成Sale对象集合
     *
     * @param data
     * @return
     */
    public List<Sale> parseSales(String data) {
        // Expects an object whose "salelist" key holds the array; a bare array fails at once. The
        // catch wraps the loop, so a malformed sale ends parsing and the sales before it are
        // returned. Invalid text gives an empty list.
        List<Sale> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.getJSONArray("salelist");
            for (int i = 0; i < array.length(); i++) {
                Sale sale = new Sale();
                JSONObject obj = array.getJSONObject(i);
                String saleId = obj.getString("saleId");
                String createTime = obj.getString("createTime");
                String custId = obj.getString("custId");
                String custName = obj.getString("custName");
                String custAddr = obj.getString("custAddr");
                String sum = obj.getString("sum");
                String saleNo = obj.getString("saleNo");
                String userId = obj.getString("userId");
                String userName = obj.getString("userName");
                // Both sub-lists must be real JSON arrays. Vouchers are kept as raw JSON text by
                // parsePaths, and detail lines are mapped by parseSaleDetails.
                JSONArray saleVoucherListJSON = obj.getJSONArray("saleVoucherList");
                JSONArray saleDetailListJSON = obj.getJSONArray("saleDetailList");

                List<String> pathList = parsePaths(saleVoucherListJSON);
                // 转换销售清单
                List<SaleDetail> saleDetailList = parseSaleDetails(saleDetailListJSON);

                sale.setSaleId(saleId);
                sale.setCreateTime(createTime);
                sale.setCustId(custId);
                sale.setCustName(custName);
                sale.setCustAddr(custAddr);
                sale.setSum(sum);
                sale.setUserId(userId);
                sale.setUserName(userName);
                sale.setSaleNo(saleNo);
                sale.setPathList(pathList);
                sale.setSaleDetailList(saleDetailList);
                list.add(sale);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stores each voucher object as its full JSON text via toString, not as any single field. A
     * voucher {"p":"x"} is therefore kept as the text {"p":"x"}, and readers must parse it again.
     * An element that is not an object makes getJSONObject throw.
     */
    private List<String> parsePaths(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            list.add(obj.toString());
        }
        return list;
    }

    /**
     * Maps each detail line key for key onto a SaleDetail and keeps originPrice and price
     * unchanged. Unlike order lines, no price fallback or preferential flag is computed, and every
     * key is required.
     */
    private List<SaleDetail> parseSaleDetails(JSONArray array) throws JSONException {
        List<SaleDetail> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            SaleDetail sd = new SaleDetail();
            String detailId = obj.getString("detailId");
            String measureId = obj.getString("measureId");
            String measureName = obj.getString("measureName");
            String model = obj.getString("model");
            String num = obj.getString("num");
            String originPrice = obj.getString("originPrice");
            String price = obj.getString("price");
            String proId = obj.getString("proId");
            String proName = obj.getString("proName");
            String saleId = obj.getString("saleId");
            String specification = obj.getString("specification");
            String sum = obj.getString("sum");

            sd.setDetailId(detailId);
            sd.setMeasureId(measureId);
            sd.setMeasureName(measureName);
            sd.setModel(model);
            sd.setNum(num);
            sd.setOriginPrice(originPrice);
            sd.setPrice(price);
            sd.setProId(proId);
            sd.setProName(proName);
            sd.setSaleId(saleId);
            sd.setSpecification(specification);
            sd.setSum(sum);
            list.add(sd);
        }
        return list;
    }

    /**
     * 解析表单字段
     *
     * @param array
     * @return
     */
    public List<FormField> parseFormFields(JSONArray array) {
        // Takes an already parsed array. The catch wraps the loop, so the first malformed field
        // stops parsing and the fields before it are returned. dataType, inputType, required,
        // maxVal and minVal are read with getInt, so each must be a number or numeric text.
        List<FormField> fields = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                FormField field = new FormField();
                String fieldId = obj.getString("fieldId");
                String formDefId = obj.getString("formDefId");
                String label = obj.getString("label");
                int dataType = obj.getInt("dataType");
                int inputType = obj.getInt("inputType");
                String format = obj.getString("format");
                int required = obj.getInt("required");
                int maxVal = obj.getInt("maxVal");
                int minVal = obj.getInt("minVal");
                String fieldVal = obj.getString("fieldVal");
                String positionIndex = obj.getString("positionIndex");
                // formFieldItemList must be a real array, or this field fails. Its items go
                // through parseFormFieldItems, which catches its own errors, so a bad item only
                // shortens this field's item list and the field loop carries on.
                JSONArray array2 = obj.getJSONArray("formFieldItemList");
                List<FormFieldItem> list = parseFormFieldItems(array2);

                field.setFieldId(fieldId);
                field.setFormDefId(formDefId);
                field.setFormat(format);
                field.setDataType(dataType);
                field.setInputType(inputType);
                field.setLabel(label);
                field.setRequired(required);
                field.setMaxVal(maxVal);
                field.setMinVal(minVal);
                field.setFieldVal(fieldVal);
                field.setPositionIndex(positionIndex);
                field.setList(list);

                fields.add(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fields;
    }

    /**
     * Returns the items parsed before the first failure. If the third of four items lacks
     * itemLabel, the list holds two. Errors are printed rather than thrown, so the caller gets a
     * possibly short list with no signal that anything failed.
     */
    private List<FormFieldItem> parseFormFieldItems(JSONArray array) {
        List<FormFieldItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                FormFieldItem item = new FormFieldItem();
                String fieldId = obj.getString("fieldId");
                String formDefId = obj.getString("formDefId");
                String itemId = obj.getString("itemId");
                String itemLabel = obj.getString("itemLabel");

                item.setFieldId(fieldId);
                item.setFormDefId(formDefId);
                item.setItemId(itemId);
                item.setItemLabel(itemLabel);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析多个商机
     *
     * @param array
     * @return
     */
    public List<Business> parseBusinesses(JSONArray array) {
        // Catches any Exception around the loop and keeps the businesses already added. chanceId
        // is read with getLong and stage with getInt, so both must be numeric. The error text also
        // goes to standard output, next to the stack trace.
        List<Business> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Business b = new Business();
                JSONObject obj = array.getJSONObject(i);
                Long chanceId = obj.getLong("chanceId");
                String chanceName = obj.getString("chanceName");
                String custId = obj.getString("custId");
                String dealMoney = obj.getString("dealMoney");
                int stage = obj.getInt("stage");
                String custName = obj.getString("custName");
                String stageDisplay = obj.getString("stageDisplay");

                b.setChanceId(chanceId);
                b.setChanceName(chanceName);
                b.setDealMoney(dealMoney);
                b.setCustId(custId);
                b.setCustName(custName);
                b.setStage(stage);
                b.setStageDisplay(stageDisplay);
                list.add(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("--商机解析---" + e.getLocalizedMessage());
        }
        return list;
    }

    /**
     * 解析一个联系人
     *
     * @param obj
     * @return
     */
    public Contact parseContact(JSONObject obj) throws JSONException {
        // A null object yields null. Otherwise every key is required, and a missing one throws to
        // the caller because this method has no catch. contactId must be numeric, since it is read
        // with getInt.
        Contact contact = null;
        if (obj != null) {
            contact = new Contact();
            String custId = obj.getString("custId");
            int contactId = obj.getInt("contactId");
            String realName = obj.getString("realName");
            String compName = obj.getString("compName");
            String contactMemo = obj.getString("contactMemo");
            String depart = obj.getString("depart");
            String email = obj.getString("email");
            String post = obj.getString("post");
            String qq = obj.getString("qq");
            String userId = obj.getString("userId");
            String tele = obj.getString("tele");
            String contactAddr = obj.getString("contactAddr");
            String pinyin = obj.getString("pinyin");
            String phone = obj.getString("phone");
            String favoriteFlag = obj.getString("favoriteFlag");
            String sex = obj.getString("sex");
            String birthday = obj.getString("birthday");

            contact.setSex(sex);
            contact.setBirthday(birthday);
            contact.setCompName(compName);
            contact.setContactAddr(contactAddr);
            contact.setContactId(contactId);
            contact.setContactMemo(contactMemo);
            contact.setCustId(custId);
            contact.setDepart(depart);
            contact.setEmail(email);
            contact.setPinyin(pinyin);
            contact.setPost(post);
            contact.setQq(qq);
            contact.setRealName(realName);
            contact.setTele(tele);
            contact.setPhone(phone);
            contact.setUserId(userId);
            contact.setFavoriteFlag(favoriteFlag);
        }
        return contact;
    }

    /**
     * Parses a JSON array of dynamics. Each element goes through parseDynamicObject, and elements
     * of type 2 also get their refDynamic filled. Empty input returns an empty list without
     * parsing. One catch surrounds the loop, so a malformed element stops parsing and the dynamics
     * before it are kept.
     */
    public List<Dynamic> parseDynamics(String dynamics) {
        List<Dynamic> dynamicList = new ArrayList<>();
        if (StringUtil.isNotEmpty(dynamics)) {
            try {
                JSONArray array = new JSONArray(dynamics);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Dynamic dynamic = parseDynamicObject(obj);

                    int type = obj.getInt("type");
                    if (type == 2) {//如果是转发的动态
                        // refDynamic is read as text, so it may arrive either as an object or as a
                        // string holding JSON; in both cases it is parsed again here. getString
                        // renders a JSON null as the text "null", which is why that text is
                        // checked too.
                        String refDynamic = obj.getString("refDynamic");
                        if (refDynamic != null && !"null".equals(refDynamic)) {
                            JSONObject jObj = new JSONObject(refDynamic);
                            // The referenced object goes through parseDynamicObject alone, so its
                            // own refDynamic is not followed and the reference is resolved only
                            // one level deep.
                            Dynamic forwardDynamic = parseDynamicObject(jObj);
                            dynamic.setRefDynamic(forwardDynamic);
                        } else {
                            // When refDynamic is null, a blank Dynamic with state 0 is attached
                            // instead. So every type-2 dynamic that parses has a refDynamic set.
                            Dynamic forwardDynamic = new Dynamic();
                            forwardDynamic.setState(0);
                            dynamic.setRefDynamic(forwardDynamic);
                        }
                    }
                    dynamicList.add(dynamic);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dynamicList;

    }

    /**
     * Single-object form of parseDynamics, with the same type-2 handling. It returns null for
     * empty input or when parseDynamicObject fails. If the failure comes later, while reading type
     * or refDynamic, the dynamic already parsed is returned without its referenced part.
     */
    public Dynamic parseDynamic(String dynamic) {
        Dynamic analysisDynamic = null;
        if (StringUtil.isNotEmpty(dynamic)) {
            try {
                JSONObject obj = new JSONObject(dynamic);
                analysisDynamic = parseDynamicObject(obj);
                int type = obj.getInt("type");
                if (type == 2) {//如果是转发的动态
                    String refDynamic = obj.getString("refDynamic");
                    if (refDynamic != null && !refDynamic.equals("null")) {
                        JSONObject jObj = new JSONObject(refDynamic);
                        Dynamic forwardDynamic = parseDynamicObject(jObj);
                        analysisDynamic.setRefDynamic(forwardDynamic);
                    } else {
                        Dynamic forwardDynamic = new Dynamic();
                        forwardDynamic.setState(0);
                        analysisDynamic.setRefDynamic(forwardDynamic);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return analysisDynamic;
    }

    /**
     * 解析一个JSON对象转成Dynamic
     *
     * @param obj
     * @return
     * @throws JSONException
     */
    public static Dynamic parseDynamicObject(JSONObject obj) throws JSONException {
        // Builds a Dynamic in stages: required scalar keys first, then optional marker info, then
        // the content segments, then the scalar setters. Last come the image, relation and file
        // lists, each held as JSON text inside the object and parsed only when non-empty. Any
        // missing required key or malformed nested text throws to the caller. The method is static
        // and touches no shared state.
        Dynamic dynamic = new Dynamic();
        String dynId = obj.getString("dynId");
        String receiverStr = obj.getString("receiverStr");
        String content = obj.getString("content");
        String createUser = obj.getString("createUser");
        String createUserName = obj.getString("createUserName");
        String createrUserPhoto = obj.getString("createrUserPhoto");
        String createTime = obj.getString("createTime");
        String channel = obj.getString("channel");
        String upState = obj.getString("upState");
        String phone = obj.getString("phone");
        String followTime = obj.getString("followTime");
        String remindTex = obj.getString("remindTxt");
        String remindId = obj.getString("remindId");
        int state = obj.getInt("state");
        int favState = obj.getInt("favState");
        String location = obj.getString("location");
        // Coordinates are read as text before conversion, so both JSON numbers and numeric strings
        // pass getString. How non-numeric text converts is left to StringUtil.parseDoubleSafe.
        double longitude = StringUtil.parseDoubleSafe(obj.getString("longitude"));
        double latitude = StringUtil.parseDoubleSafe(obj.getString("latitude"));
        String voicePath = obj.getString("voicePath");
        String voiceDuration = obj.getString("voiceDuration");
        String voiceSize = obj.getString("voiceSize");
        int type = obj.getInt("type");
        String refId = obj.getString("refId");
        // The list-like keys, from dynImgList to fileList, are read as text rather than as arrays.
        // They are accepted whether the value is an array or a string holding one, and are parsed
        // further down.
        String dynImgList = obj.getString("dynImgList");
        String dynthumb = obj.getString("dynthumb");
        int upNum = obj.getInt("upNum");
        int replyNum = obj.getInt("replyNum");
        String dynRelationCustList = obj.getString("dynRelationCustList");
        String dynRelationChanceList = obj.getString("dynRelationChanceList");
        String dynRelationContactList = obj.getString("dynRelationContactList");
        String fileList = obj.getString("fileList");
        String recordLabel = obj.getString("recordLabel");
        // markerInfo is the only key here that may be absent. Its lookup has its own catch, so a
        // missing key leaves it null, the dynamic's id goes to Logger.logError, and parsing
        // continues.
        String markerInfo = null;

        try {
            markerInfo = obj.getString("markerInfo");

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("JSONException", "" + dynId);
        }
        // TextUtils.isEmpty is true both for null and for zero-length text, so an absent key and
        // an empty value both skip the marker block.
        if (!TextUtils.isEmpty(markerInfo)) {
            JSONObject mobj = new JSONObject(markerInfo);
            DynWorkReport.MarkerInfo markerInfoEntity = new DynWorkReport.MarkerInfo();
            markerInfoEntity.workId = mobj.getLong("workId");
            markerInfoEntity.marker = mobj.getLong("marker");
            markerInfoEntity.workType = mobj.getInt("workType");
            markerInfoEntity.status = mobj.getInt("status");
            markerInfoEntity.mark = mobj.getInt("mark");
            //工作标记信息
            markerInfoEntity.markerName = mobj.getString("markerName");
            markerInfoEntity.markerMinPhoto = mobj.getString("markerMinPhoto");
            markerInfoEntity.markTime = mobj.getString("markTime");
            //markContent
            List<DynamicAt> markContentList = new ArrayList<>();
            // markContent is a string holding a JSON array of segments. Only when it is non-empty
            // are annoAtList and the raw markContent text set; otherwise both keep their initial
            // values. Each segment copies dataId and dataTitle only when its type is above zero
            // and the key is present.
            if (!TextUtils.isEmpty(mobj.getString("markContent"))) {
                JSONArray array4 = new JSONArray(mobj.getString("markContent"));
                for (int j = 0; j < array4.length(); j++) {
                    JSONObject obj2 = array4.getJSONObject(j);
                    int type2 = obj2.getInt("type");
                    DynamicAt atDynamic = new DynamicAt();
                    String text = obj2.getString("text");
                    if (type2 > 0) {
                        if (obj2.has("dataId")) {
                            atDynamic.setDataId(obj2.getString("dataId"));
                        }
                        if (obj2.has("dataTitle")) {
                            atDynamic.setDataTitle(obj2.getString("dataTitle"));
                        }
                    }
                    atDynamic.setType(type2);
                    atDynamic.setText(text);
                    markContentList.add(atDynamic);
                }
                markerInfoEntity.annoAtList = markContentList;
                markerInfoEntity.markContent = mobj.getString("markContent");
            }
            dynamic.setMarkerInfoEnty(markerInfoEntity);
        }

        // One list collects the segments of the whole content, including those inside a work
        // report. The same list object is passed to setAtDynamics on every pass, so the Dynamic
        // always refers to every segment added so far.
        List<DynamicAt> dynamicList = new ArrayList<>();

        // content must be text holding a JSON array; invalid text throws, and the whole dynamic
        // fails. An empty array leaves atDynamics and content unset, because they are set only
        // inside the loop.
        JSONArray array = new JSONArray(content);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj2 = array.getJSONObject(i);
            int type2 = obj2.getInt("type");

            // Ordinary segments each become a DynamicAt, and the Dynamic's content is set to the
            // full outer content text. The type-5 branch also calls setContent, so the last
            // segment decides: [text, report] ends with the report's inner content, while [report,
            // text] ends with the outer text.
            if (type2 != 5) {
                DynamicAt atDynamic = new DynamicAt();
                String text = obj2.getString("text");

                // Segments of type zero, and positive types that lack the keys, leave dataId and
                // dataTitle unset.
                if (type2 > 0) {
                    if (obj2.has("dataId")) {
                        atDynamic.setDataId(obj2.getString("dataId"));
                    }
                    if (obj2.has("dataTitle")) {
                        atDynamic.setDataTitle(obj2.getString("dataTitle"));
                    }
                }
                atDynamic.setType(type2);
                atDynamic.setText(text);
                dynamicList.add(atDynamic);
                dynamic.setAtDynamics(dynamicList);
                dynamic.setContent(content);
            } else if (type2 == 5) {
                //type 5：工作汇报
                String workReportInfo = obj2.getString("workReportInfo");
                // workReportInfo is text holding an object, and its content is again text holding
                // a segment array. So two more parses happen here before the inner segments join
                // the same list as the outer ones.
                JSONObject pJson = new JSONObject(workReportInfo);
                String startTime = pJson.getString("startTime");
                String endTime = pJson.getString("endTime");
                String timeDisplay = pJson.getString("timeDisplay");
                int workType = pJson.getInt("workType");
                String content2 = pJson.getString("content");

                //解析@人员
                JSONArray array2 = new JSONArray(content2);

                // Inner segments follow the same dataId and dataTitle rule as outer ones and are
                // appended after any outer segments already in the list.
                for (int j = 0; j < array2.length(); j++) {
                    JSONObject obj3 = array2.getJSONObject(j);
                    DynamicAt atDynamic = new DynamicAt();

                    int type3 = obj3.getInt("type");
                    String text = obj3.getString("text");
                    if (type3 > 0) {
                        if (obj3.has("dataId")) {
                            atDynamic.setDataId(obj3.getString("dataId"));
                        }
                        if (obj3.has("dataTitle")) {
                            atDynamic.setDataTitle(obj3.getString("dataTitle"));
                        }
                    }
                    atDynamic.setType(type3);
                    atDynamic.setText(text);
                    dynamicList.add(atDynamic);
                }
                dynamic.setAtDynamics(dynamicList);
                dynamic.setContent(content2);

                // dFormFiledList is text holding an array. Each entry keeps only label, inputType
                // and value, and the value is stored through setFieldNameVal. All three keys are
                // required.
                String dFormFiledJson = obj2.getString("dFormFiledList");

                JSONArray array3 = new JSONArray(dFormFiledJson);
                ArrayList<DynimacFormBean> formFiledList = new ArrayList<>();
                for (int j = 0; j < array3.length(); j++) {
                    JSONObject obj3 = array3.getJSONObject(j);
                    DynimacFormBean item2 = new DynimacFormBean();
                    String label = obj3.getString("label");
                    int inputType = obj3.getInt("inputType");
                    String fieldValue = obj3.getString("value");

                    item2.setLabel(label);
                    item2.setInputType(inputType);
                    item2.setFieldNameVal(fieldValue);

                    formFiledList.add(item2);

                }
                // The report stores the inner content text, not the outer one, along with its time
                // range and form values. If there are several type-5 segments, each builds a new
                // report, and only the last one stays on the Dynamic.
                DynWorkReport dynWorkReport = new DynWorkReport();
                dynWorkReport.startTime = startTime;
                dynWorkReport.endTime = endTime;
                dynWorkReport.timeDisplay = timeDisplay;
                dynWorkReport.workType = workType;
                dynWorkReport.content = content2;
                dynWorkReport.dFormFiledList = formFiledList;

                dynamic.setDynWorkReport(dynWorkReport);
            }

        }
        // The scalar fields are set after the content loop and do not depend on it. receiverStr is
        // stored through setRange and the creator photo through setCreateUserFace.
        dynamic.setDynId(dynId);
        dynamic.setState(state);
        dynamic.setRange(receiverStr);
        dynamic.setCreateUserId(createUser);
        dynamic.setCreateUserName(createUserName);
        dynamic.setCreateUserFace(createrUserPhoto);
        dynamic.setCreateTime(createTime);
        dynamic.setChannel(channel);
        dynamic.setUpState(upState);
        dynamic.setPhone(phone);
        dynamic.setFavState(favState);
        dynamic.setLocation(location);
        dynamic.setLongitude(longitude);
        dynamic.setLatitude(latitude);
        dynamic.setVoicePath(voicePath);
        dynamic.setVoiceDuration(voiceDuration);
        dynamic.setVoiceSize(voiceSize);
        dynamic.setType(type);
        dynamic.setRefId(refId);
        dynamic.setUpNum(upNum);
        dynamic.setReplyNum(replyNum);
        dynamic.setDynthumb(dynthumb);
        dynamic.setFollowTime(followTime);
        dynamic.setRemindTex(remindTex);
        dynamic.setRemindId(remindId);

        // Each nested list is parsed only when its text passes StringUtil.isNotEmpty. Otherwise
        // its setter is never called, and the Dynamic keeps the initial value for that list.
        if (StringUtil.isNotEmpty(dynImgList)) {
            JSONArray array2 = new JSONArray(dynImgList);
            List<DynImg> dynImgs = new ArrayList<>();
            for (int j = 0; j < array2.length(); j++) {
                JSONObject obj2 = array2.getJSONObject(j);
                DynImg img = new DynImg();
                // All four image keys are required, so one image that lacks imgThumb makes the
                // whole dynamic fail.
                img.setImgId(obj2.getString("imgId"));
                img.setImgPath(obj2.getString("imgPath"));
                img.setImgThumb(obj2.getString("imgThumb"));
                img.setDynId(obj2.getString("dynId"));

                dynImgs.add(img);
            }
            dynamic.setDynImg(dynImgs);
        }
        // The three relation lists share the keys relationId and relationName, but read the id
        // differently: as text for customers, with getLong for chances and with getInt for
        // contacts. A non-numeric id therefore fails only the last two.
        if (StringUtil.isNotEmpty(dynRelationCustList)) {
            JSONArray array2 = new JSONArray(dynRelationCustList);
            List<Custom> relationCustom = new ArrayList<>();
            for (int j = 0; j < array2.length(); j++) {
                JSONObject obj2 = array2.getJSONObject(j);
                Custom cust = new Custom();
                cust.setCustId(obj2.getString("relationId"));
                cust.setCustName(obj2.getString("relationName"));

                relationCustom.add(cust);
            }
            dynamic.setRelationCustom(relationCustom);
        }
        if (StringUtil.isNotEmpty(dynRelationChanceList)) {
            JSONArray array2 = new JSONArray(dynRelationChanceList);
            List<Business> relationChanceList = new ArrayList<>();
            for (int j = 0; j < array2.length(); j++) {
                JSONObject obj2 = array2.getJSONObject(j);
                Business relationChance = new Business();
                relationChance.setChanceId(obj2.getLong("relationId"));
                relationChance.setChanceName(obj2.getString("relationName"));

                relationChanceList.add(relationChance);
            }
            dynamic.setRelationChance(relationChanceList);
        }
        if (StringUtil.isNotEmpty(dynRelationContactList)) {
            JSONArray array2 = new JSONArray(dynRelationContactList);
            List<Contact> relationContactList = new ArrayList<>();
            for (int j = 0; j < array2.length(); j++) {
                JSONObject obj2 = array2.getJSONObject(j);
                Contact relationContact = new Contact();

                relationContact.setContactId(obj2.getInt("relationId"));
                relationContact.setRealName(obj2.getString("relationName"));
                relationContactList.add(relationContact);
            }
            dynamic.setRelationContact(relationContactList);
        }
        if (StringUtil.isNotEmpty(fileList)) {
            JSONArray array2 = new JSONArray(fileList);
            List<DynFile> dynFileList = new ArrayList<>();
            for (int j = 0; j < array2.length(); j++) {
                DynFile dynFile = new DynFile();
                JSONObject obj2 = array2.getJSONObject(j);
                // All four file keys are required. fileSize stays as text.
                dynFile.setDynId(obj2.getString("dynId"));
                dynFile.setFileName(obj2.getString("fileName"));
                dynFile.setFilePath(obj2.getString("filePath"));
                dynFile.setFileSize(obj2.getString("fileSize"));

                dynFileList.add(dynFile);
            }
            //保存原始json串
            dynamic.setContentFile(fileList);
            // recordLabel is stored only inside this branch, so a dynamic with an empty fileList
            // never gets its recordLabel set, even when that key has a value.
            dynamic.setFileList(dynFileList);
            dynamic.setRecordLabel(recordLabel);
        }

        return dynamic;
    }

    /**
     * 解析动态摘要信息
     *
     * @param summaries
     * @return
     */
    public List<Dynamic> parseDynamicSummaries(String summaries) {
        // Builds reduced Dynamic objects from summary records. dynContent is text holding an
        // object, whose content is text holding the segment array, so each record needs three
        // parses. The whole body sits in one catch for any Exception, so a bad record ends parsing
        // and the records before it are returned.
        List<Dynamic> dynamicList = new ArrayList<>();
        try {
            if (StringUtil.isNotEmpty(summaries)) {
                JSONArray array = new JSONArray(summaries);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Dynamic dynamic = new Dynamic();
                    String createTime = obj.getString("createTime");
                    String dynContent = obj.getString("dynContent");
                    String dynId = obj.getString("dynId");
                    String minPhoto = obj.getString("minPhoto");
                    int type = obj.getInt("type");
                    String userId = obj.getString("userId");
                    String userName = obj.getString("userName");
                    String channel = obj.getString("channel");

                    List<DynamicAt> dynamicList2 = new ArrayList<>();
                    JSONObject json = new JSONObject(dynContent);
                    JSONArray array2 = new JSONArray(json.getString("content"));
                    // sb joins the text of every segment into the plain content set later;
                    // segments [{type 0, "Hi "}, {type 1, "@A"}] give "Hi @A". For a type-5
                    // segment, the inner report segments contribute their text instead, and the
                    // outer segment's own text is never read.
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < array2.length(); j++) {
                        JSONObject obj2 = array2.getJSONObject(j);
                        int type2 = obj2.getInt("type");
                        if (type2 != 5) {
                            DynamicAt atDynamic = new DynamicAt();
                            String text = obj2.getString("text");

                            if (type2 > 0) {
                                if (obj2.has("dataId")) {
                                    atDynamic.setDataId(obj2.getString("dataId"));
                                }
                                if (obj2.has("dataTitle")) {
                                    atDynamic.setDataTitle(obj2.getString("dataTitle"));
                                }
                            }
                            sb.append(text);
                            atDynamic.setType(type2);
                            atDynamic.setText(text);
                            dynamicList2.add(atDynamic);
                        } else if (type2 == 5) {
                            //type 5：工作汇报
                            String workReportInfo = obj2.getString("workReportInfo");
                            JSONObject pJson = new JSONObject(workReportInfo);
                            // Only the report's content is read here. Its time range and form
                            // values are not used in summaries.
                            String content2 = pJson.getString("content");

                            //解析@人员
                            JSONArray array3 = new JSONArray(content2);

                            for (int k = 0; k < array3.length(); k++) {
                                JSONObject obj3 = array3.getJSONObject(k);
                                DynamicAt atDynamic = new DynamicAt();

                                int type3 = obj3.getInt("type");
                                String text2 = obj3.getString("text");
                                sb.append(text2);
                                if (type3 > 0) {
                                    if (obj3.has("dataId")) {
                                        atDynamic.setDataId(obj3.getString("dataId"));
                                    }
                                    if (obj3.has("dataTitle")) {
                                        atDynamic.setDataTitle(obj3.getString("dataTitle"));
                                    }
                                }
                                atDynamic.setType(type3);
                                atDynamic.setText(text2);
                                dynamicList2.add(atDynamic);
                            }

                        }

                    }
                    // The author becomes the only element of a users list and holds just id, name
                    // and minPhoto.
                    User user = new User();
                    user.setUserId(userId);
                    user.setUserName(userName);
                    user.setMinPhoto(minPhoto);
                    List<User> users = new ArrayList<>();
                    users.add(user);

                    dynamic.setUsers(users);
                    dynamic.setAtDynamics(dynamicList2);
                    dynamic.setCreateTime(createTime);
                    dynamic.setChannel(channel);
                    dynamic.setDynId(dynId);
                    dynamic.setType(type);
                    // Here content is the joined plain text, whereas parseDynamicObject stores
                    // JSON text.
                    dynamic.setContent(sb.toString());
                    // The image list always holds exactly one new DynImg with no fields set, so
                    // its size is 1 whatever the record contains.
                    List<DynImg> dynImgs = new ArrayList<>();
                    dynImgs.add(new DynImg());

                    dynamic.setDynImg(dynImgs);
                    dynamicList.add(dynamic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dynamicList;
    }

    /**
     * 解析动态摘要信息
     *
     * @param summary
     * @return
     */
    public static Dynamic parseDynamicSummary(String summary) {
        // Static single-record form of parseDynamicSummaries. Empty input, or text that is not an
        // object, returns null. Once the object parses, the Dynamic is created, and every setter
        // runs only after all reads. So a missing key later on returns a non-null Dynamic with
        // none of its fields set.
        Dynamic dynamic = null;
        try {
            if (StringUtil.isNotEmpty(summary)) {
                JSONObject obj = new JSONObject(summary);
                dynamic = new Dynamic();
                String createTime = obj.getString("createTime");
                String dynContent = obj.getString("dynContent");
                String dynId = obj.getString("dynId");
                String minPhoto = obj.getString("minPhoto");
                int type = obj.getInt("type");
                String userId = obj.getString("userId");
                String userName = obj.getString("userName");
                String channel = obj.getString("channel");

                List<DynamicAt> dynamicList2 = new ArrayList<>();
                JSONObject json = new JSONObject(dynContent);
                JSONArray array2 = new JSONArray(json.getString("content"));

                StringBuilder sb = new StringBuilder();

                // Same joining rule as in parseDynamicSummaries: type-5 segments contribute only
                // their inner report texts.
                for (int j = 0; j < array2.length(); j++) {
                    JSONObject obj2 = array2.getJSONObject(j);
                    int type2 = obj2.getInt("type");
                    if (type2 != 5) {
                        DynamicAt atDynamic = new DynamicAt();
                        String text = obj2.getString("text");

                        if (type2 > 0) {
                            if (obj2.has("dataId")) {
                                atDynamic.setDataId(obj2.getString("dataId"));
                            }
                            if (obj2.has("dataTitle")) {
                                atDynamic.setDataTitle(obj2.getString("dataTitle"));
                            }
                        }
                        sb.append(text);
                        atDynamic.setType(type2);
                        atDynamic.setText(text);
                        dynamicList2.add(atDynamic);
                    } else if (type2 == 5) {
                        //type 5：工作汇报
                        String workReportInfo = obj2.getString("workReportInfo");
                        JSONObject pJson = new JSONObject(workReportInfo);
                        String content2 = pJson.getString("content");

                        //解析@人员
                        JSONArray array3 = new JSONArray(content2);

                        for (int k = 0; k < array3.length(); k++) {
                            JSONObject obj3 = array3.getJSONObject(k);
                            DynamicAt atDynamic = new DynamicAt();

                            int type3 = obj3.getInt("type");
                            String text3 = obj3.getString("text");
                            sb.append(text3);
                            if (type3 > 0) {
                                if (obj3.has("dataId")) {
                                    atDynamic.setDataId(obj3.getString("dataId"));
                                }
                                if (obj3.has("dataTitle")) {
                                    atDynamic.setDataTitle(obj3.getString("dataTitle"));
                                }
                            }
                            atDynamic.setType(type3);
                            atDynamic.setText(text3);
                            dynamicList2.add(atDynamic);
                        }
                    }

                }
                User user = new User();
                user.setUserId(userId);
                user.setUserName(userName);
                user.setMinPhoto(minPhoto);
                List<User> users = new ArrayList<>();
                users.add(user);

                dynamic.setUsers(users);
                dynamic.setAtDynamics(dynamicList2);
                dynamic.setCreateTime(createTime);
                dynamic.setChannel(channel);
                dynamic.setDynId(dynId);
                dynamic.setType(type);
                dynamic.setContent(sb.toString());
                List<DynImg> dynImgs = new ArrayList<>();
                dynImgs.add(new DynImg());

                dynamic.setDynImg(dynImgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dynamic;
    }

    /**
     * 解析动态回复信息
     *
     * @param replies
     * @return
     */
    public List<DynReply> parseReplies(String replies) {
        // Parses replies to dynamics. Each reply carries its own text as a segment array in
        // replyTxt, an image list, and the parent dynamic's content in dynContent; both texts are
        // flattened into plain strings. One catch around the loop keeps the replies parsed before
        // a failure.
        List<DynReply> dynReplies = new ArrayList<>();
        try {
            if (StringUtil.isNotEmpty(replies)) {
                JSONArray array = new JSONArray(replies);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    DynReply reply = new DynReply();
                    String replyChannel = obj.getString("replyChannel");
                    String dynId = obj.getString("dynId");
                    String replyUser = obj.getString("replyUser");
                    String replyUserName = obj.getString("replyUserName");
                    String replyVoiceSize = obj.getString("replyVoiceSize");
                    String replyVoicePath = obj.getString("replyVoicePath");
                    String replyVoiceDuration = obj.getString("replyVoiceDuration");
                    String replyTxt = obj.getString("replyTxt");
                    String replyTime = obj.getString("replyTime");
                    String dynContent = obj.getString("dynContent");
                    String minPhoto = obj.getString("minPhoto");
                    String imgList = obj.getString("imgList");
                    String dynCreaterName = obj.getString("dynCreaterName");
                    reply.setReplyChannel(replyChannel);
                    reply.setDynId(dynId);
                    reply.setReplyUser(replyUser);
                    reply.setReplyUserName(replyUserName);
                    reply.setReplyVoicePath(replyVoicePath);
                    reply.setReplyVoiceDuration(replyVoiceDuration);
                    reply.setReplyVoiceSize(replyVoiceSize);
                    reply.setReplyTime(replyTime);
                    reply.setMinPhoto(minPhoto);
                    List<DynamicAt> dynamicList2 = new ArrayList<>();
                    // All replyTxt segments are handled alike: every segment's text is appended,
                    // there is no type-5 branch, and dataId and dataTitle are copied for positive
                    // types when present.
                    JSONArray array2 = new JSONArray(replyTxt);
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < array2.length(); j++) {

                        JSONObject obj2 = array2.getJSONObject(j);
                        DynamicAt atDynamic = new DynamicAt();
                        int type2 = obj2.getInt("type");

                        String text = obj2.getString("text");
                        sb.append(text);
                        if (type2 > 0) {
                            if (obj2.has("dataId")) {
                                atDynamic.setDataId(obj2.getString("dataId"));
                            }
                            if (obj2.has("dataTitle")) {
                                atDynamic.setDataTitle(obj2.getString("dataTitle"));
                            }
                        }
                        atDynamic.setType(type2);
                        atDynamic.setText(text);
                        dynamicList2.add(atDynamic);
                    }
                    reply.setAtDynamics(dynamicList2);
                    reply.setReplyTxt(sb.toString());
                    List<DynImg> dynImgs = new ArrayList<>();
                    // imgList is text holding an array, and only imgPath is kept for each image.
                    // An empty array gives an empty list, unlike the one-element list of the
                    // summary parsers.
                    JSONArray array3 = new JSONArray(imgList);
                    for (int k = 0; k < array3.length(); k++) {
                        JSONObject obj2 = array3.getJSONObject(k);
                        DynImg dynImg = new DynImg();
                        String imgPath = obj2.getString("imgPath");
                        dynImg.setImgPath(imgPath);
                        dynImgs.add(dynImg);
                    }
                    reply.setImgList(dynImgs);
                    // The parent content is flattened to plain text only, and no segment objects
                    // are kept. A type-5 segment contributes its report's inner texts and every
                    // other segment its own text, so [{type 0, "Hi"}, {type 5, report with "A",
                    // "B"}] gives "HiAB".
                    JSONObject obj2 = new JSONObject(dynContent);
                    JSONArray array4 = new JSONArray(obj2.getString("content"));
                    StringBuilder dynSb = new StringBuilder();
                    for (int k = 0; k < array4.length(); k++) {
                        JSONObject object = array4.getJSONObject(k);
                        if (object.getInt("type") == 5) {
                            String workReportInfo = object.getString("workReportInfo");
                            JSONObject wjson = new JSONObject(workReportInfo);
                            String content = wjson.getString("content");
                            JSONArray warray = new JSONArray(content);
                            for (int i1 = 0; i1 < warray.length(); i1++) {
                                JSONObject wobj = warray.getJSONObject(i1);
                                dynSb.append(wobj.getString("text"));
                            }

                        } else {
                            dynSb.append(object.getString("text"));
                        }

                    }
                    reply.setDynCreateUserName(dynCreaterName);
                    reply.setDynContent(dynSb.toString());
                    dynReplies.add(reply);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dynReplies;
    }

    /**
     * 解析动态回复信息
     *
     * @param replies
     * @return
     */
    public static DynReply parseReply(String replies) {
        // Static single-reply form of parseReplies. Empty input, or text that is not an object,
        // returns null. After that the DynReply exists and setters run between groups of reads, so
        // a failure partway returns a non-null reply with only the fields set before that point.
        DynReply dynReply = null;
        try {
            if (StringUtil.isNotEmpty(replies)) {
                JSONObject obj = new JSONObject(replies);
                dynReply = new DynReply();
                String replyChannel = obj.getString("replyChannel");
                String dynId = obj.getString("dynId");
                String replyUser = obj.getString("replyUser");
                String replyUserName = obj.getString("replyUserName");
                String replyVoiceSize = obj.getString("replyVoiceSize");
                String replyVoicePath = obj.getString("replyVoicePath");
                String replyVoiceDuration = obj.getString("replyVoiceDuration");
                String replyTxt = obj.getString("replyTxt");
                String replyTime = obj.getString("replyTime");
                String dynContent = obj.getString("dynContent");
                String minPhoto = obj.getString("minPhoto");
                String imgList = obj.getString("imgList");
                String dynCreaterName = obj.getString("dynCreaterName");
                dynReply.setReplyChannel(replyChannel);
                dynReply.setDynId(dynId);
                dynReply.setReplyUser(replyUser);
                dynReply.setReplyUserName(replyUserName);
                dynReply.setReplyVoicePath(replyVoicePath);
                dynReply.setReplyVoiceDuration(replyVoiceDuration);
                dynReply.setReplyVoiceSize(replyVoiceSize);
                dynReply.setReplyTime(replyTime);
                dynReply.setMinPhoto(minPhoto);
                List<DynamicAt> dynamicList2 = new ArrayList<>();
                JSONArray array2 = new JSONArray(replyTxt);
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < array2.length(); j++) {

                    JSONObject obj2 = array2.getJSONObject(j);
                    DynamicAt atDynamic = new DynamicAt();
                    int type2 = obj2.getInt("type");
                    String text = obj2.getString("text");
                    sb.append(text);
                    if (type2 > 0) {
                        if (obj2.has("dataId")) {
                            atDynamic.setDataId(obj2.getString("dataId"));
                        }
                        if (obj2.has("dataTitle")) {
                            atDynamic.setDataTitle(obj2.getString("dataTitle"));
                        }
                    }
                    atDynamic.setType(type2);
                    atDynamic.setText(text);
                    dynamicList2.add(atDynamic);
                }
                dynReply.setAtDynamics(dynamicList2);
                dynReply.setReplyTxt(sb.toString());
                List<DynImg> dynImgs = new ArrayList<>();
                JSONArray array3 = new JSONArray(imgList);
                for (int k = 0; k < array3.length(); k++) {
                    JSONObject obj2 = array3.getJSONObject(k);
                    DynImg dynImg = new DynImg();
                    String imgPath = obj2.getString("imgPath");
                    dynImg.setImgPath(imgPath);
                    dynImgs.add(dynImg);
                }
                dynReply.setImgList(dynImgs);
                // Flattens the parent content the same way as parseReplies.
                JSONObject obj2 = new JSONObject(dynContent);
                JSONArray array4 = new JSONArray(obj2.getString("content"));
                StringBuilder dynSb = new StringBuilder();
                for (int k = 0; k < array4.length(); k++) {
                    JSONObject object = array4.getJSONObject(k);
                    if (object.getInt("type") == 5) {
                        String workReportInfo = object.getString("workReportInfo");
                        JSONObject wjson = new JSONObject(workReportInfo);
                        String content = wjson.getString("content");
                        JSONArray warray = new JSONArray(content);
                        for (int i1 = 0; i1 < warray.length(); i1++) {
                            JSONObject wobj = warray.getJSONObject(i1);
                            dynSb.append(wobj.getString("text"));
                        }

                    } else {
                        dynSb.append(object.getString("text"));
                    }

                }
                dynReply.setDynCreateUserName(dynCreaterName);
                dynReply.setDynContent(dynSb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dynReply;
    }

    /**
     * Reads the common result envelope: a boolean result, data and msg. data is read with
     * getString, so a nested object or array arrives as JSON text for a later parser. There is no
     * catch, so missing keys or invalid text throw JSONException to the caller.
     */
    public ResultMessage parseResult(String json) throws JSONException {
        ResultMessage rm = new ResultMessage();
        JSONObject obj = new JSONObject(json);
        boolean result = obj.getBoolean("result");
        String data = obj.getString("data");
        String msg = obj.getString("msg");
        rm.result = result;
        rm.data = data;
        rm.msg = msg;
        return rm;
    }

    /**
     * 解析多个客户
     *
     * @param array
     * @return
     */
    public List<Custom> parseCustoms(JSONArray array) {
        // Skips parsing when StringUtil.isEmpty reports the array as empty. Any exception stops
        // the loop and is logged, and the customers parsed before it are returned. Coordinates and
        // custValue are kept as text without conversion.
        List<Custom> list = new ArrayList<>();
        if (!StringUtil.isEmpty(array)) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Custom c = new Custom();
                    c.setCompId(obj.getString("compId"));
                    c.setCustAddr(obj.getString("custAddr"));
                    c.setCustId(obj.getString("custId"));
                    c.setCustName(obj.getString("custName"));
                    c.setPinyin(obj.getString("pinyin"));
                    String lon = obj.getString("longitude");
                    c.setLatitude(obj.getString("latitude"));
                    c.setLongitude(lon);
                    c.setUserId(obj.getString("userId"));
                    c.setUserName(obj.getString("userName"));
                    c.setCustValue(obj.getString("custValue"));
                    list.add(c);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName() + "CustomArryParser", e.getLocalizedMessage());
            }
        }
        return list;
    }

    /**
     * Same error handling as parseCustoms, but with a different key set: visitNum, read with
     * getInt, and a start and end date, with no company, pinyin or coordinates.
     */
    public List<Custom> parseCustomVisits(JSONArray array) {
        List<Custom> list = new ArrayList<>();
        if (!StringUtil.isEmpty(array)) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Custom c = new Custom();
                    c.setCustAddr(obj.getString("custAddr"));
                    c.setCustId(obj.getString("custId"));
                    c.setCustName(obj.getString("custName"));
                    c.setUserId(obj.getString("userId"));
                    c.setUserName(obj.getString("userName"));
                    c.setVisitNum(obj.getInt("visitNum"));
                    c.setStartDate(obj.getString("startDate"));
                    c.setEndDate(obj.getString("endDate"));
                    list.add(c);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName() + "CustomArryParser", e.getLocalizedMessage());
            }
        }
        return list;
    }

    /**
     * 解析多个客户
     *
     * @param array
     * @return
     */
    public List<Custom> parseCustomsWithDistance(JSONArray array) {
        // Reads the same keys as parseCustoms plus exUserId, distance and custPhone, with distance
        // stored as text. A record lacking any of the three extra keys ends the loop, so input
        // that suits parseCustoms may come back shorter here.
        List<Custom> list = new ArrayList<>();
        if (!StringUtil.isEmpty(array)) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Custom c = new Custom();
                    c.setCompId(obj.getString("compId"));
                    c.setCustAddr(obj.getString("custAddr"));
                    c.setCustId(obj.getString("custId"));
                    c.setCustName(obj.getString("custName"));
                    c.setPinyin(obj.getString("pinyin"));
                    String lon = obj.getString("longitude");
                    c.setLatitude(obj.getString("latitude"));
                    c.setLongitude(lon);
                    c.setUserId(obj.getString("userId"));
                    c.setUserName(obj.getString("userName"));
                    c.setCustValue(obj.getString("custValue"));
                    c.setExUserId(obj.getString("exUserId"));
                    c.setDistance(obj.getString("distance"));
                    c.setCustPhone(obj.getString("custPhone"));
                    list.add(c);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName() + "CustomArryParser", e.getLocalizedMessage());
            }
        }
        return list;
    }


    /**
     * 解析客户资源
     */
    public List<CustomSourceEntity> parseCustomSources(JSONArray array) {
        // Fills the public fields of CustomSourceEntity directly from keys of the same names. Only
        // JSONException is caught, around the loop, so the sources before a malformed one are
        // kept.
        List<CustomSourceEntity> list = new ArrayList<>();
        if (!StringUtil.isEmpty(array)) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    CustomSourceEntity c = new CustomSourceEntity();
                    c.id = obj.getString("id");
                    c.companyName = obj.getString("companyName");
                    c.regNo = obj.getString("regNo");
                    c.contact = obj.getString("contact");
                    c.phone = obj.getString("phone");
                    c.legalPerson = obj.getString("legalPerson");
                    c.entTel = obj.getString("entTel");
                    c.opscope = obj.getString("opscope");
                    c.dom = obj.getString("dom");
                    c.province = obj.getString("province");
                    c.city = obj.getString("city");
                    c.category = obj.getString("category");
                    c.rating = obj.getString("rating");

                    list.add(c);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 解析客户资源详情
     *
     * @param result
     * @return
     */
    public CustomSourceDetailEntity parseCustomSourceDetail(String result) {
        // Returns null for empty input and for any JSONException, and the exception is dropped
        // without being printed or logged, so a null result carries no reason. The entity is
        // returned only after every key has been read.
        if (StringUtil.isNotEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                CustomSourceDetailEntity c = new CustomSourceDetailEntity();
                c.id = obj.getString("id");
                c.companyName = obj.getString("companyName");
                c.regNo = obj.getString("regNo");
                c.contact = obj.getString("contact");
                c.phone = obj.getString("phone");
                c.legalPerson = obj.getString("legalPerson");
                c.opscope = obj.getString("opscope");
                c.dom = obj.getString("dom");
                c.province = obj.getString("province");
                c.title = obj.getString("title");
                c.city = obj.getString("city");
                c.category = obj.getString("category");
                c.registerDate = obj.getString("registerDate");
                c.opbegin = obj.getString("opbegin");
                c.website = obj.getString("website");
                c.regStatus = obj.getString("regStatus");
                c.regcap = obj.getString("regcap");
                c.isToCust = obj.getInt("isToCust");
                c.latitude = obj.getString("latitude");
                // The key is read exactly as "longtitude" and stored in a field with the same
                // spelling, so the lookup only works while the incoming key is spelled that way.
                c.longtitude = obj.getString("longtitude");
                return c;
            } catch (JSONException e) {
            }
        }
        return null;
    }

}
