// Stand-in for the app's backend (which cannot be had here): the order, agreement (contract),
// approval, payment plan/record (proceeds) and finance endpoints of the local replacement server.
package crmserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Collections: orders (orderId, orderType 1 order / 2 agreement, orderNo, orderTitle, custId, custName, chanceId,
 * contactUser, contactPhone, deliverAddr, deliverDate, sum, totalMoney, memo, userId, auditUser, auditState
 * 1 in approval / 2 approved / 3 rejected, orderState (agreement state), products, createTime), orderAudits
 * (orderId, auditor, auditResult, auditTxt, auditTime), proceedsplans (planId, orderId, proceedsDate, batchNo,
 * money, dutyUser, memo, payFlag), proceedsrecords (recordId, orderId, recordDate, batchNo, recordMoney,
 * proceedsMoney, billState, payMethod, recordType, dutyId, state 0 unconfirmed / 1 confirmed by finance),
 * storehouses (storehouseId, storehouseName). Warehouse slips, made outside the app (seed-crmb.json): shipments
 * (fahuoId, orderId, fahuoNo, fahuoState, fahuoStateDisplay, state, createrId, createrTime, execUser, fahuoTime, memo,
 * products), returns (tuihuoId, tuihuoNo, tuihuoTime, tuihuoStateDisplay, rukuId, rukuNo, rukuState, rukuStateDisplay,
 * refund, storehouseId, ...), stockouts (chukuId, chukuNo, chukuState, chukuStateDisplay, createDate, execDate, ...).
 * deliveries (deliveryId, orderId, type 1 plan / 2 record, batchNo, deliveryDate, proId, proName, measureId,
 * origMeasureId, origMeasureName, origMeasureNum, price, require, deliveryCondition, memo): an agreement's deliveries. Dictionaries (sysdicts): proceedsBatch, payMethod, billState,
 * proceedsRecordType.
 */
public class OrderApi implements Module {

	@Override
	public void register() {
		// orders
		Routes.post("order/save.do", r -> {
			Map<String, Object> o = json(r.param("jsonStr"));
			o.remove("orderId");
			newOrder(r, o, 1);
			o.put("sum", String.valueOf(productSum(o.get("productJsons"))));
			o.put("totalMoney", o.get("sum"));
			Store.save("orders", "orderId", o);
			return LoginApi.result(true, "订单提交成功", "");
		});
		Routes.post("order/update.do", r -> {
			Map<String, Object> o = order(r.param("orderId"));
			Map<String, Object> in = json(r.param("jsonStr"));
			o.putAll(in);
			o.put("orderId", r.param("orderId"));
			if (in.containsKey("productJsons")) {
				o.put("sum", String.valueOf(productSum(in.get("productJsons"))));
				o.put("totalMoney", o.get("sum"));
			}
			o.put("auditState", "1");
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("order/myOrderlist.do", r -> page(r, byState(mine(r, "1"), r.param("state")), "orderlist"));
		Routes.post("order/myChildOrderlist.do", r -> page(r, byState(ofType(MainApi.mine(r, "orders"), "1"),
				r.param("state")), "orderlist"));
		Routes.post("order/myAuditlist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : MainApi.mine(r, "orders")) {
				if ("1".equals(Store.str(o.get("orderType"))) && (r.userId().equals(Store.str(o.get("auditUser")))
						|| audited(o, r.userId()))) {
					out.add(o);
				}
			}
			return page(r, byState(out, r.param("state")), "orderlist");
		});
		Routes.post("order/mySearchOrderlist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : visible(r)) {
				if (Store.str(o.get("orderTitle")).contains(r.param("keyword"))
						|| Store.str(o.get("custName")).contains(r.param("keyword"))
						|| Store.str(o.get("orderNo")).contains(r.param("keyword"))) {
					out.add(o);
				}
			}
			return page(r, out, "orderlist");
		});
		// a customer's orders and agreements to pick for a payment: those the caller sees, or all (finance)
		Routes.post("order/custOrderList.do", r -> page(r, BusinessApi.filter(visible(r), "custId", r.param("custId")),
				"orderlist"));
		Routes.post("order/caiWuCustOrderList.do", r -> page(r, BusinessApi.filter(MainApi.mine(r, "orders"), "custId",
				r.param("custId")), "orderlist"));
		Routes.post("order/chanceOrderlist.do", r -> page(r, BusinessApi.filter(visible(r), "chanceId",
				r.param("chanceId")), "orderlist"));
		Routes.post("order/orderview_new.do", r -> view(order(r.param("orderId")), r));
		Routes.post("order/saveOrderAuditNew.do", r -> audit(r, order(r.param("orderId"))));
		Routes.post("order/historyAuditList.do", r -> {
			Map<String, Object> o = order(r.param("orderId"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("orderlist", Store.GSON.toJson(audits(o)));
			m.put("creatorName", userName(o.get("userId")));
			Map<String, Object> house = Store.get("storehouses", "storehouseId", o.get("storehouseId"));
			m.put("storehouseId", house == null ? "" : Store.str(house.get("storehouseId")));
			m.put("storehouseName", house == null ? "" : Store.str(house.get("storehouseName")));
			// an order ships from a warehouse: its approver picks one when the company has any
			boolean pick = "1".equals(Store.str(o.get("orderType"))) && !Store.list("storehouses").isEmpty();
			m.put("isShowStorehouse", pick ? 1 : 0);
			return m;
		});
		Routes.post("order/orderFormField.do", r -> new ArrayList<Object>());
		Routes.post("order/orderUpdateFormField.do", r -> fields(r.param("orderId")));
		// shipments, returns and stock-outs are made by the warehouse, outside the app: they come from the store
		Routes.post("order/fahuolist.do", r -> shipped(r.param("orderId"), "shipments", "fahuo"));
		Routes.post("order/tuihuolist.do", r -> shipped(r.param("orderId"), "returns", "tuihuo"));
		// the caller's orders' warehouse slips as reminders: 15 stock-out, 16 shipment, 17 return, newest first
		Routes.post("systips/orderRemindList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			String[][] kinds = { { "stockouts", "chukuId", "createDate", "15" }, { "shipments", "fahuoId", "createrTime", "16" },
					{ "returns", "tuihuoId", "createrTime", "17" } };
			for (Map<String, Object> o : Store.where("orders", "userId", r.userId())) {
				for (String[] k : kinds) {
					for (Map<String, Object> x : Store.where(k[0], "orderId", o.get("orderId"))) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("tipsId", k[3] + "-" + Store.str(x.get(k[1])));
						m.put("relationId", Store.str(o.get("orderId")));
						m.put("orderTitle", Store.str(o.get("orderTitle")));
						m.put("orderNo", Store.str(o.get("orderNo")));
						m.put("custName", Store.str(o.get("custName")));
						m.put("createTime", Store.str(x.get(k[2])));
						m.put("systipsType", Integer.parseInt(k[3]));
						m.put("state", PushApi.read(r.userId(), k[3], x.get(k[1])) ? 0 : 1);
						out.add(m);
					}
				}
			}
			out.sort((a, b) -> Store.str(b.get("createTime")).compareTo(Store.str(a.get("createTime"))));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("records", Store.page(out, r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("order/fahuoDetail.do", r -> slip(stored("shipments", "fahuoId", r.param("fahuoId")), "fahuo"));
		Routes.post("order/tuihuoDetail.do", r -> slip(stored("returns", "tuihuoId", r.param("tuihuoId")), "tuihuo"));
		Routes.post("order/chukuDetail.do", r -> slip(stored("stockouts", "chukuId", r.param("chukuId")), "chuku"));
		Routes.post("storehouse/list.do", r -> Store.list("storehouses"));
		// agreements
		Routes.post("contract/save.do", r -> {
			Map<String, Object> o = json(r.param("contractJson"));
			o.remove("orderId");
			newOrder(r, o, 2);
			o.put("totalMoney", o.get("sum"));
			Store.save("orders", "orderId", o);
			return LoginApi.result(true, "合同提交成功", "");
		});
		Routes.post("contract/update.do", r -> {
			Map<String, Object> o = order(r.param("orderId"));
			o.putAll(json(r.param("contractJson")));
			o.put("orderId", r.param("orderId"));
			o.put("totalMoney", o.get("sum"));
			o.put("auditState", "1");
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("contract/myContractlist.do", r -> numbers(page(r, byState(mine(r, "2"), r.param("state")),
				"contractlist"), "contractlist"));
		Routes.post("contract/contractview.do", r -> {
			Map<String, Object> o = order(r.param("orderId"));
			Map<String, Object> m = view(o, r);
			Object fields = o.get("fieldItemJson"); // the agreement bean reads the form values as a list
			m.put("fieldItemJson", fields instanceof List ? fields : new ArrayList<Object>());
			for (String k : NUMBERS) {
				if (Store.str(m.get(k)).isEmpty()) {
					m.remove(k);
				}
			}
			return m;
		});
		Routes.post("contract/saveContractAuditNew.do", r -> audit(r, order(r.param("orderId"))));
		Routes.post("contract/updateContractState.do", r -> {
			Map<String, Object> o = order(r.param("orderId"));
			o.put("orderState", r.param("orderState"));
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("contract/contractFormField.do", r -> new ArrayList<Object>());
		Routes.post("contract/contractUpdateFormField.do", r -> fields(r.param("orderId")));
		// an agreement's delivery (交付) plans (type 1) and records (type 2), in batches like payments
		Routes.post("contract/getDeliveryPlanDefault.do", r -> firstDict("proceedsBatch", "batchNo"));
		Routes.post("contract/batchNoListForDeliveryPlan.do", r -> batches(r.param("orderId"), "deliveries"));
		Routes.post("contract/saveDeliveryPlan.do", r -> saveDelivery(r, json(r.param("deliveryPlanJson")), 1));
		Routes.post("contract/saveDeliveryRecord.do", r -> saveDelivery(r, json(r.param("deliveryRecordJson")), 2));
		Routes.post("contract/updateDeliveryPlan.do", r -> updateDelivery(r, json(r.param("deliveryPlanJson"))));
		Routes.post("contract/updateDeliveryRecord.do", r -> updateDelivery(r, json(r.param("deliveryRecordJson"))));
		Routes.post("contract/viewDeliveryPlan.do", r -> delivery(stored("deliveries", "deliveryId", r.param("deliveryId"))));
		Routes.post("contract/viewDeliveryRecord.do", r -> delivery(stored("deliveries", "deliveryId", r.param("deliveryId"))));
		Routes.post("contract/deleteDelivery.do", r -> {
			stored("deliveries", "deliveryId", r.param("deliveryId"));
			Store.delete("deliveries", "deliveryId", r.param("deliveryId"));
			return LoginApi.result(true, "删除成功", "");
		});
		Routes.post("contract/listDeliveryPlan.do", r -> deliveries(r, "1"));
		Routes.post("contract/listDeliveryRecord.do", r -> deliveries(r, "2"));
		// payment plans
		Routes.post("proceedsplan/getProceedsPlanDefault.do", r -> firstDict("proceedsBatch", "batchNo"));
		Routes.post("proceedsplan/save.do", r -> {
			Map<String, Object> p = json(r.param("proceedsplanJson"));
			p.remove("planId");
			checkPlan(p);
			p.put("compId", r.user.get("compId"));
			p.put("createUserId", r.userId());
			p.put("createTime", Store.now());
			p.put("payFlag", "0");
			Store.save("proceedsplans", "planId", p);
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("proceedsplan/update.do", r -> {
			Map<String, Object> p = plan(r.param("planId"));
			Map<String, Object> in = json(r.param("proceedsplanJson"));
			Map<String, Object> merged = new LinkedHashMap<String, Object>(p);
			merged.putAll(in);
			checkPlan(merged);
			p.putAll(in);
			p.put("planId", r.param("planId"));
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("proceedsplan/delete.do", r -> {
			plan(r.param("planId"));
			Store.delete("proceedsplans", "planId", r.param("planId"));
			return LoginApi.result(true, "删除成功", "");
		});
		Routes.post("proceedsplan/view.do", r -> planView(plan(r.param("planId"))));
		// the userId sent: the caller's own, or a subordinate's from HuikuanDownManagerActivity
		Routes.post("proceedsplan/list.do", r -> planPage(r, byDate(r, owned(asked(r), Store.list("proceedsplans")), "proceedsDate")));
		Routes.post("proceedsplan/childUserPlanlist.do", r -> planPage(r, byDate(r, myPlans(r, true), "proceedsDate")));
		Routes.post("proceedsplan/listByOrderId.do", r -> planPage(r, Store.where("proceedsplans", "orderId",
				r.param("orderId"))));
		Routes.post("proceedsplan/batchNoList.do", r -> batches(r.param("orderId"), "proceedsplans"));
		// payment records
		Routes.post("proceedsrecord/getProceedsRecordDefault.do", r -> {
			Map<String, Object> m = firstDict("proceedsBatch", "batchNo");
			m.putAll(firstDict("billState", "billState"));
			m.putAll(firstDict("payMethod", "payMethod"));
			m.putAll(firstDict("proceedsRecordType", "recordType"));
			return m;
		});
		Routes.post("proceedsrecord/save.do", r -> {
			Map<String, Object> p = json(r.param("ProceedsRecordJson"));
			p.remove("recordId");
			checkRecord(p);
			p.put("compId", r.user.get("compId"));
			p.put("createUserId", r.userId());
			p.put("createTime", Store.now());
			p.put("createDate", Store.now());
			p.put("proceedsMoney", p.get("recordMoney"));
			p.put("state", "0");
			p.put("auditState", "0");
			Store.save("proceedsrecords", "recordId", p);
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("proceedsrecord/update.do", r -> {
			Map<String, Object> p = record(r.param("recordId"));
			Map<String, Object> in = json(r.param("ProceedsRecordJson"));
			Map<String, Object> merged = new LinkedHashMap<String, Object>(p);
			merged.putAll(in);
			checkRecord(merged);
			p.putAll(in);
			p.put("recordId", r.param("recordId"));
			p.put("proceedsMoney", p.get("recordMoney"));
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("proceedsrecord/delete.do", r -> {
			record(r.param("recordId"));
			Store.delete("proceedsrecords", "recordId", r.param("recordId"));
			return LoginApi.result(true, "删除成功", "");
		});
		Routes.post("proceedsrecord/view.do", r -> recordView(record(r.param("recordId"))));
		Routes.post("proceedsrecord/list.do", r -> recordPage(r, byDate(r, owned(asked(r), Store.list("proceedsrecords")), "recordDate")));
		Routes.post("proceedsrecord/childUserRecordlist.do", r -> recordPage(r, byDate(r, myRecords(r, true),
				"recordDate")));
		Routes.post("proceedsrecord/listByOrderId.do", r -> recordPage(r, Store.where("proceedsrecords", "orderId",
				r.param("orderId"))));
		Routes.post("proceedsrecord/caiWuConfirm.do", r -> {
			if (!"1".equals(Store.str(r.user.get("isCaiWu")))) {
				throw new Refused("只有财务人员可以确认回款");
			}
			Map<String, Object> p = record(r.param("recordId"));
			p.put("state", "1");
			p.put("auditState", "1");
			p.put("auditorName", r.user.get("userName"));
			p.put("auditTime", Store.now());
			return LoginApi.result(true, "确认成功", "");
		});
		// the payment screens' subordinates list (promate/childuserlist.do) is the promotions' one: SalesApi answers it
		// finance
		// the finance lists' department and person pickers
		Routes.post("depart/caiWuDetailDepartList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : MainApi.mine(r, "departs")) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("compId", Store.str(d.get("compId")));
				m.put("departId", Store.str(d.get("departId")));
				m.put("departName", Store.str(d.get("departName")));
				m.put("levelcode", Store.str(d.get("levelcode")));
				out.add(m);
			}
			return out;
		});
		Routes.post("user/detaildepartUserList.do", r -> BusinessApi.filter(MainApi.users(r), "departId", r.param("departId")));
		Routes.post("order/caiWuOrderList.do", r -> page(r, finance(r, visible(r), "orderDate"), "orderlist"));
		// The CRM banner's today/month deals: orders and payment records of the period asked (year, month or
		// quarter, day), answered as {num, list}.
		Routes.post("customerManage/todayOrderList.do", r -> {
			return page(r, inPeriod(r, visible(r), "orderDate"), "list");
		});
		Routes.post("customerManage/todayProceedsRecordList.do", r -> {
			Map<String, Object> m = recordPage(r, inPeriod(r, MainApi.mine(r, "proceedsrecords"), "recordDate"));
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("num", m.get("totalCount"));
			out.put("list", m.get("records"));
			return out;
		});
		Routes.post("proceedsplan/caiWuProceedsPlanList.do", r -> planPage(r, finance(r, MainApi.mine(r, "proceedsplans"), "proceedsDate")));
		Routes.post("proceedsrecord/caiWuProceedsRecordList.do", r -> recordPage(r, finance(r, MainApi.mine(r, "proceedsrecords"), "recordDate")));
		// 回款计划记录, a WebView page opened without a token (the user is the userId in the address): the plans the
		// finance filters keep, each against what was collected on its order and batch
		Routes.open("proceedsrecord/planAndRecordCompare.do", r -> {
			r.user = Store.get("users", "userId", r.param("userId"));
			if (r.user == null) {
				throw new Refused("用户不存在");
			}
			StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h3>回款计划记录</h3><table border=\"1\">"
					+ "<tr><th>客户</th><th>订单</th><th>期次</th><th>计划日期</th><th>计划金额</th><th>已回款</th></tr>");
			double planned = 0;
			double got = 0;
			for (Map<String, Object> p : finance(r, MainApi.mine(r, "proceedsplans"), "proceedsDate")) {
				Map<String, Object> v = planView(p);
				planned += MainApi.number(v.get("money"));
				got += MainApi.number(v.get("recordMoney"));
				b.append("<tr><td>").append(v.get("custName")).append("</td><td>").append(v.get("orderTitle")).append("</td><td>")
						.append(v.get("batchNoDisplay")).append("</td><td>").append(v.get("proceedsDate")).append("</td><td>")
						.append(v.get("money")).append("</td><td>").append(v.get("recordMoney")).append("</td></tr>");
			}
			return new Page(b.append("<tr><td colspan=\"4\">合计</td><td>").append(planned).append("</td><td>").append(got)
					.append("</td></tr></table></body></html>").toString());
		});
	}

	static Map<String, Object> json(String text) throws Refused {
		Map<String, Object> m = Store.GSON.fromJson(text, new TypeToken<Map<String, Object>>() {
		}.getType());
		if (m == null) {
			throw new Refused("参数错误");
		}
		return m;
	}

	static void newOrder(Req r, Map<String, Object> o, int type) throws Refused {
		if (Store.str(o.get("orderTitle")).isEmpty()) {
			throw new Refused(type == 1 ? "请输入订单标题" : "请输入合同标题");
		}
		Map<String, Object> c = Store.get("customers", "custId", o.get("custId"));
		if (c == null) {
			throw new Refused("客户不存在");
		}
		if (Store.get("users", "userId", o.get("auditUserId")) == null) {
			throw new Refused("请选择审批人");
		}
		o.put("orderType", String.valueOf(type));
		o.put("custName", c.get("custName"));
		o.put("userId", r.userId());
		o.put("compId", r.user.get("compId"));
		o.put("auditUser", Store.str(o.get("auditUserId")));
		o.put("auditState", "1");
		o.put("createTime", Store.now());
		if (Store.str(o.get("orderDate")).isEmpty()) {
			o.put("orderDate", Store.now());
		}
		if (Store.str(o.get("orderNo")).isEmpty()) {
			o.put("orderNo", (type == 1 ? "DD" : "HT") + Store.now().replaceAll("[^0-9]", "")
					+ (Store.list("orders").size() + 1));
		}
		if (Store.str(o.get("orderState")).isEmpty()) {
			o.put("orderState", "1");
		}
	}

	/** Sum of entered price x count, times the discount fraction or less the direct reduction, of each product line. */
	static double productSum(Object products) {
		double total = 0;
		if (!(products instanceof List)) {
			return 0;
		}
		for (Object x : (List<?>) products) {
			if (!(x instanceof Map)) {
				continue;
			}
			Map<?, ?> p = (Map<?, ?>) x;
			String price = Store.str(p.get("inputPrice")).isEmpty() ? Store.str(p.get("price")) : Store.str(p.get("inputPrice"));
			double line = MainApi.number(price) * MainApi.number(p.get("origMeasureNum"));
			String percent = Store.str(p.get("discountPercent"));
			if (!percent.isEmpty()) {
				line = line * MainApi.number(percent);
			} else {
				line = line - MainApi.number(p.get("discountSub"));
			}
			total += line;
		}
		return Math.round(total * 100) / 100.0;
	}

	static Map<String, Object> order(Object id) throws Refused {
		Map<String, Object> o = Store.get("orders", "orderId", id);
		if (o == null) {
			throw new Refused("订单不存在");
		}
		return o;
	}

	static List<Map<String, Object>> ofType(List<Map<String, Object>> l, String type) {
		return BusinessApi.filter(l, "orderType", type);
	}

	/** The caller's own orders (type 1) or agreements (type 2). */
	static List<Map<String, Object>> mine(Req r, String type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : Store.where("orders", "userId", r.userId())) {
			if (type.equals(Store.str(o.get("orderType")))) {
				out.add(o);
			}
		}
		return out;
	}

	/** Orders and agreements of the caller's company that the caller made or approves. */
	static List<Map<String, Object>> visible(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : MainApi.mine(r, "orders")) {
			if (r.userId().equals(Store.str(o.get("userId"))) || r.userId().equals(Store.str(o.get("auditUser")))
					|| audited(o, r.userId()) || "1".equals(Store.str(r.user.get("isAdmin")))) {
				out.add(o);
			}
		}
		return out;
	}

	/** List state 1 in approval, 2 approved, 3 rejected, anything else all. */
	static List<Map<String, Object>> byState(List<Map<String, Object>> l, String state) {
		if (!"1".equals(state) && !"2".equals(state) && !"3".equals(state)) {
			return l;
		}
		return BusinessApi.filter(l, "auditState", state);
	}

	static Map<String, Object> page(Req r, List<Map<String, Object>> l, String name) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : l) {
			out.add(0, brief(o));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("num", String.valueOf(out.size()));
		m.put(name, Store.GSON.toJson(Store.page(out, r.param("pageNo"), "10")));
		return m;
	}

	static final String[] ORDER_KEYS = { "orderId", "orderNo", "orderTitle", "orderType", "orderDate", "userId",
			"custId", "custName", "chanceId", "contactUser", "contactPhone", "deliverAddr", "deliverDate", "sum", "memo",
			"orderState", "auditState", "auditUser", "startTime", "endTime", "payMethod", "productService",
			"contractText" };

	static final List<String> NUMBERS = java.util.Arrays.asList("chanceId", "payMethod", "orderState", "auditState");

	/** The agreement list and view are read into a bean where these are numbers: left out when not given (no opportunity). */
	static Map<String, Object> numbers(Map<String, Object> page, String name) {
		List<Map<String, Object>> l = Store.GSON.fromJson(Store.str(page.get(name)),
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
		for (Map<String, Object> o : l) {
			for (String k : NUMBERS) {
				if (Store.str(o.get(k)).isEmpty()) {
					o.remove(k);
				}
			}
		}
		page.put(name, Store.GSON.toJson(l));
		return page;
	}

	static Map<String, Object> brief(Map<String, Object> o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : ORDER_KEYS) {
			m.put(k, Store.str(o.get(k)));
		}
		m.put("orderUserName", userName(o.get("userId")));
		m.put("auditUserName", userName(o.get("auditUser")));
		m.put("auditStateDisplay", stateText(o.get("auditState")));
		m.put("stateDisplay", stateText(o.get("auditState")));
		m.put("state", Store.str(o.get("auditState")));
		Map<String, Object> chance = Store.get("chances", "chanceId", o.get("chanceId"));
		m.put("chanceName", chance == null ? "" : Store.str(chance.get("chanceName")));
		return m;
	}

	static String stateText(Object auditState) {
		String s = Store.str(auditState);
		return "1".equals(s) ? "审批中" : "2".equals(s) ? "已通过" : "3".equals(s) ? "已驳回" : "";
	}

	static String userName(Object id) {
		Map<String, Object> u = Store.get("users", "userId", id);
		return u == null ? "" : Store.str(u.get("userName"));
	}

	/** The full order or agreement, with counts, products, approval and collected money. */
	static Map<String, Object> view(Map<String, Object> o, Req r) {
		Map<String, Object> m = brief(o);
		String id = Store.str(o.get("orderId"));
		List<Map<String, Object>> records = Store.where("proceedsrecords", "orderId", id);
		double collected = 0;
		for (Map<String, Object> x : records) {
			collected += MainApi.number(x.get("recordMoney"));
		}
		m.put("recordMoney", String.valueOf(collected));
		m.put("planCount", Store.where("proceedsplans", "orderId", id).size());
		m.put("recordCount", records.size());
		m.put("deliveryPlanCount", BusinessApi.filter(Store.where("deliveries", "orderId", id), "type", "1").size());
		m.put("deliveryRecordCount", BusinessApi.filter(Store.where("deliveries", "orderId", id), "type", "2").size());
		List<Map<String, Object>> out = shipped(id, "stockouts", "chuku");
		m.put("chukucount", out.size());
		m.put("fahuocount", Store.where("shipments", "orderId", id).size());
		m.put("tuihuocount", Store.where("returns", "orderId", id).size());
		m.put("chukuList", out);
		m.put("showinventory", "0");
		boolean canEdit = r.userId().equals(Store.str(o.get("userId"))) && !"2".equals(Store.str(o.get("auditState")));
		m.put("updateAuthority", canEdit ? 1 : 0);
		List<Map<String, Object>> history = audits(o);
		Map<String, Object> last = history.isEmpty() ? null : history.get(history.size() - 1);
		m.put("auditTxt", last == null ? "" : Store.str(last.get("auditTxt")));
		m.put("auditDate", last == null ? "" : Store.str(last.get("auditTime")));
		m.put("auditUserId", Store.str(o.get("auditUser")));
		m.put("payMethodDisplay", BusinessApi.dict("payMethod", o.get("payMethod")));
		Object fields = o.get("fieldItemJson");
		m.put("fieldItemJson", Store.GSON.toJson(fields instanceof List ? fields : new ArrayList<Object>()));
		m.put("orderDetailList", lines(o.get("productJsons")));
		return m;
	}

	/** Product lines as the app reads them, each with its sum. */
	static List<Map<String, Object>> lines(Object products) {
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		if (products instanceof List) {
			for (Object x : (List<?>) products) {
				if (x instanceof Map) {
					Map<?, ?> p = (Map<?, ?>) x;
					Map<String, Object> line = new LinkedHashMap<String, Object>();
					for (String k : new String[] { "proId", "proName", "measureId", "measureName", "origMeasureId",
							"price", "origMeasureNum", "specification", "model", "discountPercent", "discountSub" }) {
						line.put(k, Store.str(p.get(k)));
					}
					line.put("originPrice", Store.str(p.get("inputPrice")).isEmpty() ? Store.str(p.get("price"))
							: Store.str(p.get("inputPrice")));
					line.put("origMeasureName", Store.str(p.get("measureName")));
					line.put("inventory", "");
					List<Object> one = new ArrayList<Object>();
					one.add(p);
					line.put("sum", String.valueOf(productSum(one)));
					line.put("productMeasureList", new ArrayList<Object>());
					// a warehouse slip's line: its count under the slip's name, at the order's price and unit
					for (String k : new String[] { "orderNum", "num", "fahuoNum", "tuihuoNum", "rukuNum" }) {
						line.put(k, Store.str(p.get("origMeasureNum")));
					}
					line.put("orderPrice", line.get("originPrice"));
					line.put("proMeasureId", Store.str(p.get("measureId")));
					line.put("proMeasureName", Store.str(p.get("measureName")));
					lines.add(line);
				}
			}
		}
		return lines;
	}

	static Object saveDelivery(Req r, Map<String, Object> d, int type) throws Refused {
		order(d.get("orderId"));
		if (Store.str(d.get("proName")).isEmpty() || MainApi.number(d.get("origMeasureNum")) <= 0) {
			throw new Refused("请填写交付产品和数量");
		}
		d.remove("deliveryId");
		d.put("type", String.valueOf(type));
		d.put("compId", r.user.get("compId"));
		d.put("createUserId", r.userId());
		d.put("createTime", Store.now());
		Store.save("deliveries", "deliveryId", d);
		return LoginApi.result(true, "保存成功", "");
	}

	static Object updateDelivery(Req r, Map<String, Object> in) throws Refused {
		Map<String, Object> d = stored("deliveries", "deliveryId", r.param("deliveryId"));
		in.remove("type");
		d.putAll(in);
		d.put("deliveryId", r.param("deliveryId"));
		return LoginApi.result(true, "修改成功", "");
	}

	/** A delivery plan or record as the OrderDelivery bean reads it (ids and type as numbers). */
	static Map<String, Object> delivery(Map<String, Object> d) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : d.entrySet()) {
			m.put(e.getKey(), Store.str(e.getValue()));
		}
		for (String k : new String[] { "deliveryId", "orderId", "type", "proId", "measureId", "origMeasureId" }) {
			m.put(k, (long) MainApi.number(d.get(k)));
		}
		Map<String, Object> o = Store.get("orders", "orderId", d.get("orderId"));
		m.put("custName", o == null ? "" : Store.str(o.get("custName")));
		m.put("batchNoDisplay", BusinessApi.dict("proceedsBatch", d.get("batchNo")));
		m.put("proPrice", Store.str(d.get("price")));
		m.put("productMeasures", new ArrayList<Object>());
		return m;
	}

	static Map<String, Object> deliveries(Req r, String type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : BusinessApi.filter(Store.where("deliveries", "orderId", r.param("orderId")), "type", type)) {
			out.add(0, delivery(d));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("num", String.valueOf(out.size()));
		m.put("deliveryPlanList", Store.GSON.toJson(Store.page(out, r.param("pageNo"), "10")));
		return m;
	}

	static Map<String, Object> stored(String coll, String key, String id) throws Refused {
		Map<String, Object> x = Store.get(coll, key, id);
		if (x == null) {
			throw new Refused("单据不存在");
		}
		return x;
	}

	static List<Map<String, Object>> shipped(String orderId, String coll, String kind) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : Store.where(coll, "orderId", orderId)) {
			out.add(slip(x, kind));
		}
		return out;
	}

	/**
	 * A shipment (fahuo), return (tuihuo) or stock-out (chuku) slip with its order, people, warehouse and product
	 * lines, under the names both the list beans and JsonParser read (a stock-out's detail reads the ruku* names).
	 */
	static Map<String, Object> slip(Map<String, Object> x, String kind) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : x.entrySet()) {
			if (!"products".equals(e.getKey())) {
				m.put(e.getKey(), Store.str(e.getValue()));
			}
		}
		Map<String, Object> o = Store.get("orders", "orderId", x.get("orderId"));
		m.put("orderNo", o == null ? "" : Store.str(o.get("orderNo")));
		m.put("custId", o == null ? "" : Store.str(o.get("custId")));
		m.put("custName", o == null ? "" : Store.str(o.get("custName")));
		m.put("title", o == null ? "" : Store.str(o.get("orderTitle")));
		m.put("createrName", userName(x.get("createrId")));
		m.put("execUserName", userName(x.get("execUser")));
		m.put(kind + "Memo", Store.str(x.get("memo")));
		m.put(kind + "Sum", String.valueOf(productSum(x.get("products"))));
		m.put(kind + "DetailList", lines(x.get("products")));
		Map<String, Object> house = Store.get("storehouses", "storehouseId", x.get("storehouseId"));
		m.put("storehouseName", house == null ? "" : Store.str(house.get("storehouseName")));
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("storehouseId", Store.str(x.get("storehouseId")));
		h.put("storehouseName", m.get("storehouseName"));
		m.put("storehouse", h);
		if ("chuku".equals(kind)) {
			m.put("rukuId", Store.str(x.get("chukuId")));
			m.put("rukuNo", Store.str(x.get("chukuNo")));
			m.put("rukuCreater", Store.str(x.get("createrId")));
			m.put("rukuCreaterName", m.get("createrName"));
			m.put("chukuCreaterId", Store.str(x.get("createrId")));
			m.put("chukuCreaterName", m.get("createrName"));
			m.put("execUserId", Store.str(x.get("execUser")));
			m.put("rukuProList", m.get("chukuDetailList"));
			m.put("chukuProductList", m.get("chukuDetailList"));
		}
		return m;
	}

	static List<Map<String, Object>> fields(String orderId) {
		Map<String, Object> o = Store.get("orders", "orderId", orderId);
		Object f = o == null ? null : o.get("fieldItemJson");
		return f instanceof List ? BusinessApi.castList(f) : new ArrayList<Map<String, Object>>();
	}

	static boolean audited(Map<String, Object> o, String userId) {
		for (Map<String, Object> a : Store.where("orderAudits", "orderId", o.get("orderId"))) {
			if (userId.equals(Store.str(a.get("auditor")))) {
				return true;
			}
		}
		return false;
	}

	static List<Map<String, Object>> audits(Map<String, Object> o) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Store.where("orderAudits", "orderId", o.get("orderId"))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("auditorName", userName(a.get("auditor")));
			m.put("auditResult", (int) MainApi.number(a.get("auditResult")));
			m.put("auditTxt", Store.str(a.get("auditTxt")));
			m.put("auditTime", Store.str(a.get("auditTime")));
			m.put("auditorMinphoto", "");
			out.add(m);
		}
		return out;
	}

	/**
	 * An approval step by the current approver: state 1 approves, 2 approves and hands on to nextAuditor
	 * (who then approves), 3 rejects. The step goes into the audit trail.
	 */
	static Map<String, Object> audit(Req r, Map<String, Object> o) throws Refused {
		if (!"1".equals(Store.str(o.get("auditState")))) {
			throw new Refused("该单据已审批");
		}
		if (!r.userId().equals(Store.str(o.get("auditUser")))) {
			throw new Refused("您不是当前审批人");
		}
		if (r.param("auditTxt").isEmpty()) {
			throw new Refused("请输入审批意见");
		}
		String state = r.param("state");
		if ("1".equals(state)) {
			if ("1".equals(Store.str(o.get("orderType"))) && !Store.list("storehouses").isEmpty()
					&& Store.get("storehouses", "storehouseId", r.param("storehouseId")) == null) {
				throw new Refused("请选择仓库");
			}
			o.put("auditState", "2");
			if (!r.param("storehouseId").isEmpty()) {
				o.put("storehouseId", r.param("storehouseId"));
			}
		} else if ("2".equals(state)) {
			if (Store.get("users", "userId", r.param("nextAuditor")) == null) {
				throw new Refused("请选择移交人");
			}
			o.put("auditUser", r.param("nextAuditor"));
		} else if ("3".equals(state)) {
			o.put("auditState", "3");
		} else {
			throw new Refused("审批结果不正确");
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("orderId", Store.str(o.get("orderId")));
		a.put("auditor", r.userId());
		a.put("auditResult", state);
		a.put("auditTxt", r.param("auditTxt"));
		a.put("auditTime", Store.now());
		Store.save("orderAudits", "auditId", a);
		return LoginApi.result(true, "审批成功", "");
	}

	static Map<String, Object> firstDict(String code, String field) {
		List<Map<String, Object>> l = Store.where("sysdicts", "code", code);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(field, l.isEmpty() ? "" : Store.str(l.get(0).get("key")));
		m.put(field + "Display", l.isEmpty() ? "" : Store.str(l.get(0).get("text")));
		return m;
	}

	/** The batch dictionary, with isused "1" on the batches this order already has a plan or record for. */
	static List<Map<String, Object>> batches(String orderId, String coll) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : Store.where("sysdicts", "code", "proceedsBatch")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("key", Store.str(d.get("key")));
			m.put("text", Store.str(d.get("text")));
			boolean used = false;
			for (Map<String, Object> p : Store.where(coll, "orderId", orderId)) {
				used |= Store.str(p.get("batchNo")).equals(Store.str(d.get("key")));
			}
			m.put("isused", used ? "1" : "0");
			out.add(m);
		}
		return out;
	}

	static void checkPlan(Map<String, Object> p) throws Refused {
		Map<String, Object> o = Store.get("orders", "orderId", p.get("orderId"));
		if (o == null) {
			throw new Refused("请选择订单或合同");
		}
		if (MainApi.number(p.get("money")) <= 0) {
			throw new Refused("请输入回款金额");
		}
		double planned = 0;
		for (Map<String, Object> x : Store.where("proceedsplans", "orderId", p.get("orderId"))) {
			if (!Store.str(x.get("planId")).equals(Store.str(p.get("planId")))) {
				planned += MainApi.number(x.get("money"));
			}
		}
		if (planned + MainApi.number(p.get("money")) > MainApi.number(o.get("sum")) + 0.001) {
			throw new Refused("回款计划总额不能超过订单金额");
		}
	}

	static void checkRecord(Map<String, Object> p) throws Refused {
		Map<String, Object> o = Store.get("orders", "orderId", p.get("orderId"));
		if (o == null) {
			throw new Refused("请选择订单或合同");
		}
		if (MainApi.number(p.get("recordMoney")) <= 0) {
			throw new Refused("请输入回款金额");
		}
		double collected = 0;
		for (Map<String, Object> x : Store.where("proceedsrecords", "orderId", p.get("orderId"))) {
			if (!Store.str(x.get("recordId")).equals(Store.str(p.get("recordId")))) {
				collected += MainApi.number(x.get("recordMoney"));
			}
		}
		if (collected + MainApi.number(p.get("recordMoney")) > MainApi.number(o.get("sum")) + 0.001) {
			throw new Refused("回款总额不能超过订单金额");
		}
	}

	static Map<String, Object> plan(Object id) throws Refused {
		Map<String, Object> p = Store.get("proceedsplans", "planId", id);
		if (p == null) {
			throw new Refused("回款计划不存在");
		}
		return p;
	}

	static Map<String, Object> record(Object id) throws Refused {
		Map<String, Object> p = Store.get("proceedsrecords", "recordId", id);
		if (p == null) {
			throw new Refused("回款记录不存在");
		}
		return p;
	}

	static List<Map<String, Object>> myPlans(Req r, boolean all) {
		return all ? MainApi.mine(r, "proceedsplans") : owned(r, Store.list("proceedsplans"));
	}

	static List<Map<String, Object>> myRecords(Req r, boolean all) {
		return all ? MainApi.mine(r, "proceedsrecords") : owned(r, Store.list("proceedsrecords"));
	}

	/** The finance lists' filters: the period (queryType, year, queryMonth), searchUserId and searchDepartId. */
	static List<Map<String, Object>> finance(Req r, List<Map<String, Object>> l, String field) {
		long[] range = StatisticsApi.range(r);
		List<String> users = new ArrayList<String>();
		for (Map<String, Object> u : BusinessApi.filter(MainApi.users(r), "departId", r.param("searchDepartId"))) {
			users.add(Store.str(u.get("userId")));
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : l) {
			long t = StatisticsApi.time(Store.str(p.get(field)));
			if (t < range[0] || t >= range[1]
					|| !r.param("searchUserId").isEmpty() && owned(r.param("searchUserId"), Arrays.asList(p)).isEmpty()) {
				continue;
			}
			for (String u : users) {
				if (!owned(u, Arrays.asList(p)).isEmpty()) {
					out.add(p);
					break;
				}
			}
		}
		return out;
	}

	static String asked(Req r) {
		return r.param("userId").isEmpty() ? r.userId() : r.param("userId");
	}

	/** Plans or records of orders the caller made, or that name the caller as responsible. */
	static List<Map<String, Object>> owned(Req r, List<Map<String, Object>> l) {
		return owned(r.userId(), l);
	}

	static List<Map<String, Object>> owned(String userId, List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : l) {
			Map<String, Object> o = Store.get("orders", "orderId", p.get("orderId"));
			if (userId.equals(Store.str(p.get("createUserId"))) || userId.equals(Store.str(p.get("dutyUser")))
					|| userId.equals(Store.str(p.get("dutyId")))
					|| o != null && userId.equals(Store.str(o.get("userId")))) {
				out.add(p);
			}
		}
		return out;
	}

	/** dateValue as yyyy-MM-dd or yyyy-MM keeps the entries whose date starts with it. */
	static List<Map<String, Object>> byDate(Req r, List<Map<String, Object>> l, String field) {
		String v = r.param("dateValue");
		if (v.isEmpty()) {
			return l;
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : l) {
			if (Store.str(p.get(field)).startsWith(v)) {
				out.add(p);
			}
		}
		return out;
	}

	static List<Map<String, Object>> inPeriod(Req r, List<Map<String, Object>> l, String field) {
		String who = r.param("searchUserId");
		String period = r.param("month");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : l) {
			String d = Store.str(p.get(field));
			// an order is its maker's, a payment record its creator's or the one responsible for it
			boolean theirs = who.equals(Store.str(p.get("userId"))) || who.equals(Store.str(p.get("createUserId")))
					|| who.equals(Store.str(p.get("dutyId")));
			if (d.length() < 10 || !d.startsWith(r.param("year")) || (!who.isEmpty() && !theirs)) {
				continue;
			}
			int month = Integer.parseInt(d.substring(5, 7));
			if (period.endsWith("quarter") ? (month + 2) / 3 != Integer.parseInt(period.substring(0, 1))
					: !period.isEmpty() && !"null".equals(period) && month != Integer.parseInt(period)) {
				continue;
			}
			if (!r.param("day").isEmpty() && !"null".equals(r.param("day"))
					&& Integer.parseInt(d.substring(8, 10)) != Integer.parseInt(r.param("day"))) {
				continue;
			}
			out.add(p);
		}
		return out;
	}

	static Map<String, Object> planView(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "planId", "compId", "orderId", "proceedsDate", "batchNo", "money", "dutyUser",
				"memo", "createTime", "payFlag" }) {
			m.put(k, Store.str(p.get(k)));
		}
		m.put("creatorName", userName(p.get("createUserId")));
		m.put("batchNoDisplay", BusinessApi.dict("proceedsBatch", p.get("batchNo")));
		m.put("dutyUserName", userName(p.get("dutyUser")));
		Map<String, Object> o = Store.get("orders", "orderId", p.get("orderId"));
		m.put("custName", o == null ? "" : Store.str(o.get("custName")));
		m.put("orderTitle", o == null ? "" : Store.str(o.get("orderTitle")));
		double got = 0;
		for (Map<String, Object> x : Store.where("proceedsrecords", "orderId", p.get("orderId"))) {
			if (Store.str(x.get("batchNo")).equals(Store.str(p.get("batchNo")))) {
				got += MainApi.number(x.get("recordMoney"));
			}
		}
		m.put("recordMoney", String.valueOf(got));
		m.put("payFlag", got >= MainApi.number(p.get("money")) ? "1" : "0");
		return m;
	}

	static Map<String, Object> recordView(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "recordId", "compId", "orderId", "recordDate", "batchNo", "recordMoney",
				"billState", "payMethod", "recordType", "dutyId", "memo", "createDate", "auditTime", "auditorName" }) {
			m.put(k, Store.str(p.get(k)));
		}
		m.put("auditState", (int) MainApi.number(p.get("auditState")));
		m.put("state", (int) MainApi.number(p.get("state")));
		m.put("creator", Store.str(p.get("createUserId")));
		m.put("creatorName", userName(p.get("createUserId")));
		m.put("dutyName", userName(p.get("dutyId")));
		m.put("batchNoDisplay", BusinessApi.dict("proceedsBatch", p.get("batchNo")));
		m.put("billStateDisplay", BusinessApi.dict("billState", p.get("billState")));
		m.put("payMethodDisplay", BusinessApi.dict("payMethod", p.get("payMethod")));
		m.put("recordTypeDisplay", BusinessApi.dict("proceedsRecordType", p.get("recordType")));
		Map<String, Object> o = Store.get("orders", "orderId", p.get("orderId"));
		m.put("custName", o == null ? "" : Store.str(o.get("custName")));
		m.put("orderTitle", o == null ? "" : Store.str(o.get("orderTitle")));
		m.put("orderNo", o == null ? "" : Store.str(o.get("orderNo")));
		m.put("orderSum", o == null ? "" : Store.str(o.get("sum")));
		m.put("orderState", o == null ? "" : Store.str(o.get("orderState")));
		return m;
	}

	static Map<String, Object> planPage(Req r, List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : l) {
			out.add(0, planView(p));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalCount", String.valueOf(out.size()));
		m.put("records", Store.GSON.toJson(Store.page(out, r.param("pageNo"), "10")));
		return m;
	}

	static Map<String, Object> recordPage(Req r, List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : l) {
			out.add(0, recordView(p));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalCount", String.valueOf(out.size()));
		m.put("records", Store.GSON.toJson(Store.page(out, r.param("pageNo"), "10")));
		return m;
	}
}
