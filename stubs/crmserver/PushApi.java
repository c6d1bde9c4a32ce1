// Stand-in for the app's backend (which cannot be had here): push client binding and the reminder inboxes
// (CRM reminders, systips read marks) of the local replacement server. Reminders are not stored: they are
// derived on each request from the stored orders, payment plans/records and follow-up records.
package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collections: pushclients (clientId, userId, bindTime): the push client id bound to a user (getui/getCID.do);
 * systipsreads (userId, relationType, relationId): reminders the user has opened.
 * CRM reminder types (the inbox's filter 1..5) and the relationType of their rows: 1 payment plan due (22),
 * 2 order tracking (the order's stock state 15/16/17), 3 my payment records (21), 4 payment records waiting
 * for the finance confirmation (20, finance users only), 5 follow-up time due (23, relationId = the record).
 */
public class PushApi implements Module {

	@Override
	public void register() {
		audits();
		office();
		timer();
		work();
		Routes.post("getui/getCID.do", r -> {
			Map<String, Object> c = Store.get("pushclients", "userId", r.param("userId"));
			if (c == null) {
				c = new LinkedHashMap<String, Object>();
				c.put("userId", r.param("userId"));
			}
			c.put("clientId", r.param("clientId"));
			c.put("bindTime", Store.now());
			Store.save("pushclients", "userId", c);
			return LoginApi.result(true, "", "");
		});
		Routes.post("customerManage/updateSystipsState.do", r -> {
			if (!read(r.userId(), r.param("relationType"), r.param("relationId"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("userId", r.userId());
				m.put("relationType", r.param("relationType"));
				m.put("relationId", r.param("relationId"));
				Store.list("systipsreads").add(m);
			}
			return LoginApi.result(true, "", "");
		});
		Routes.post("customerManage/getAllMyBusinessCount.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			String[] keys = { "allCount", "planEnddateCount", "orderCount", "confirmedRecordCount",
					"confirmRecordCount", "noFollowRemindCount" };
			for (int type = 0; type < keys.length; type++) {
				int unread = 0;
				for (Map<String, Object> x : crmReminds(r, type)) {
					unread += ((Integer) x.get("state")).intValue();
				}
				m.put(keys[type], unread);
			}
			return m;
		});
		Routes.post("customerManage/getAllMyBusinessList.do", r -> {
			List<Map<String, Object>> all = crmReminds(r, (int) MainApi.number(r.param("type")));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("list", Store.page(all, r.param("pageNo"), "10"));
			m.put("totalCount", all.size());
			return m;
		});
	}

	static void audits() {
		// approvals waiting for me (type 0 all, 1 contract, 2 order, 3 promotion) and my submissions
		Routes.post("customerManage/getMyAuditListByType.do", r -> auditList(r, audits(r, true,
				(int) MainApi.number(r.param("type")))));
		Routes.post("customerManage/getMySubmitAuditListByType.do", r -> auditList(r, audits(r, false,
				(int) MainApi.number(r.param("type")))));
		Routes.post("customerManage/getAllMyAuditCount.do", r -> {
			String[] keys = { "allCount", "contractCount", "orderCount", "promoteCount" };
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (int t = 0; t < keys.length; t++) {
				m.put(keys[t], unread(audits(r, true, t)));
			}
			return m;
		});
		Routes.post("customerManage/getAllMySubmitAuditCount.do", r -> {
			String[] keys = { "allSubmitCount", "contractSubmitCount", "orderSubmitCount", "promoteSubmitCount" };
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (int t = 0; t < keys.length; t++) {
				m.put(keys[t], unread(audits(r, false, t)));
			}
			return m;
		});
		Routes.post("customerManage/getAllMySubmitAuditState.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("state", unread(audits(r, false, 0)));
			return m;
		});
		// the approval centre's two tabs: type 1 waiting for me, 2 my submissions; pager is read as JSON text
		Routes.post("customerManage/getAllMyAuditList.do", r -> {
			List<Map<String, Object>> l = audits(r, !"2".equals(r.param("type")), 0);
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : Store.page(l, r.param("pageNo").equals("0") ? "1" : r.param("pageNo"), "10")) {
				Map<String, Object> x = new LinkedHashMap<String, Object>(a);
				Map<String, Object> u = Store.get("users", "userId", a.get("createUser"));
				x.put("minphoto", u == null ? "" : Store.str(u.get("minPhoto")));
				x.put("auditState", Store.str(a.get("auditState")));
				x.put("state", Store.str(a.get("state")));
				x.put("tipsId", Store.str(a.get("tipsId")));
				records.add(x);
			}
			Map<String, Object> pager = new LinkedHashMap<String, Object>();
			pager.put("records", Store.GSON.toJson(records));
			pager.put("totalCount", l.size());
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("myAuditCount", String.valueOf(unread(audits(r, true, 0))));
			m.put("mySumitAuditCount", String.valueOf(unread(audits(r, false, 0))));
			m.put("pager", Store.GSON.toJson(pager));
			return m;
		});
	}

	static void office() {
		// office reminders: filter 0 all, 1 schedule invitations (14), 2 schedules started (13),
		// 3 reports waiting for my mark (18), 4 my reports that were marked (19)
		Routes.post("customerManage/getAllMyWorkRemindCount.do", r -> {
			String[] keys = { "allCount", "scheduleJoinRemindCount", "scheduleRemindCount", "noMarkWorkreportCount",
					"markedWorkreportCount" };
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (int t = 0; t < keys.length; t++) {
				m.put(keys[t], unread(officeReminds(r, t)));
			}
			return m;
		});
		Routes.post("customerManage/getAllMyWorkRemindByType.do", r -> auditList(r, officeReminds(r,
				(int) MainApi.number(r.param("type")))));
	}

	static List<Map<String, Object>> officeReminds(Req r, int type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		String now = Store.now();
		for (Map<String, Object> s : Store.list("schedules")) {
			boolean mine = r.userId().equals(Store.str(s.get("createUserId")));
			boolean joined = !mine && java.util.Arrays.asList(Store.str(s.get("scheduleUserStr")).split(","))
					.contains(r.userId());
			String start = Store.str(s.get("startTime"));
			if ((type == 0 || type == 1) && joined) {
				out.add(schedule(r, 14, s, Store.str(s.get("createTime"))));
			}
			if ((type == 0 || type == 2) && (mine || joined) && !start.isEmpty() && start.compareTo(now) <= 0) {
				out.add(schedule(r, 13, s, start));
			}
		}
		for (Map<String, Object> w : Store.list("workreports")) {
			boolean marked = "1".equals(Store.str(w.get("mark")));
			if ((type == 0 || type == 3) && r.userId().equals(Store.str(w.get("marker")))) {
				out.add(report(r, 18, w, marked));
			}
			if ((type == 0 || type == 4) && r.userId().equals(Store.str(w.get("userId"))) && marked) {
				out.add(report(r, 19, w, marked));
			}
		}
		java.util.Collections.sort(out, (a, b) -> Store.str(b.get("createTime")).compareTo(Store.str(a.get("createTime"))));
		return out;
	}

	static Map<String, Object> schedule(Req r, int relationType, Map<String, Object> s, String time) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("tipsId", relationType + "-" + Store.str(s.get("scheduleId")));
		m.put("relationId", Store.str(s.get("scheduleId")));
		m.put("relationType", relationType);
		m.put("title", relationType == 14 ? Store.str(s.get("createUserName")) + "邀请您参与日程" : "日程已到开始时间");
		m.put("scheduleContent", Store.str(s.get("content")));
		m.put("scheduleCreateUserName", Store.str(s.get("createUserName")));
		m.put("scheduleStartDate", Store.str(s.get("startTime")));
		m.put("scheduleEndDate", Store.str(s.get("endTime")));
		m.put("scheduleJoinUserName", Store.str(s.get("scheduleUserNameStr")));
		m.put("scheduleTypeName", Store.str(s.get("scheduleTypeName")));
		m.put("createTime", time);
		m.put("state", read(r.userId(), relationType, s.get("scheduleId")) ? 0 : 1);
		return m;
	}

	static Map<String, Object> report(Req r, int relationType, Map<String, Object> w, boolean marked) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Map<String, Object> author = Store.get("users", "userId", w.get("userId"));
		Map<String, Object> marker = Store.get("users", "userId", w.get("marker"));
		m.put("tipsId", relationType + "-" + Store.str(w.get("workId")));
		m.put("relationId", Store.str(w.get("workId")));
		m.put("relationType", relationType);
		m.put("title", relationType == 18 ? "需我批阅的报告" : "我的报告已批阅");
		m.put("workreportContent", Store.str(w.get("content")));
		m.put("workreportCreateUserName", author == null ? "" : Store.str(author.get("userName")));
		m.put("workreportMarkContent", Store.str(w.get("markContent")));
		m.put("workreportMarkUserName", marker == null ? "" : Store.str(marker.get("userName")));
		m.put("workreportMark", marked ? 1 : 0);
		m.put("workreportState", marked ? 3 : 2);
		m.put("workreportTimeStr", Store.str(w.get("dateStr")));
		m.put("workreportType", (int) MainApi.number(w.get("workType")));
		m.put("createTime", Store.str(marked && relationType == 19 ? w.get("markTime") : w.get("createTime")));
		// a report already marked no longer waits for its marker
		m.put("state", read(r.userId(), relationType, w.get("workId")) || relationType == 18 && marked ? 0 : 1);
		return m;
	}

	static void timer() {
		// the timed reminders: schedules that started (relationType 9 in the app = reminders 13) and follow-ups due
		Routes.post("customerManage/getTimerRemind.do", r -> {
			List<Map<String, Object>> sch = officeReminds(r, 2);
			List<Map<String, Object>> fol = crmReminds(r, 5);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("noFollowReminCount", unread(fol));
			m.put("scheduleRemindCount", unread(sch));
			m.put("lastScheduleRemind", last(sch.isEmpty() ? null : sch.get(0), "scheduleContent",
					"scheduleCreateUserName"));
			m.put("lastNoFollowRemind", last(fol.isEmpty() ? null : fol.get(0), "custName", null));
			return m;
		});
		Routes.post("customerManage/cancelSystips.do", r -> {
			if ("9".equals(r.param("relationType"))) {
				for (Map<String, Object> x : officeReminds(r, 2)) {
					if (!read(r.userId(), 13, x.get("relationId"))) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("userId", r.userId());
						m.put("relationType", "13");
						m.put("relationId", x.get("relationId"));
						Store.list("systipsreads").add(m);
					}
				}
			}
			return LoginApi.result(true, "", "");
		});
		// follow-up records whose follow time has come, as JsonParser.parseDynamics reads them (JSON text)
		Routes.post("systips/noFollowRemindList.do", r -> {
			List<Map<String, Object>> due = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : crmReminds(r, 5)) {
				Map<String, Object> d = Store.get("dynamics", "dynId", x.get("relationId"));
				Map<String, Object> m = DynamicApi.dynamic(d, r.userId());
				m.put("recordLabel", Store.str(d.get("recordLabel")));
				m.put("followTime", Store.str(d.get("followTime")));
				due.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("records", Store.GSON.toJson(Store.page(due, r.param("pageNo"), "10")));
			m.put("totalCount", due.size());
			return m;
		});
	}

	static void work() {
		// the work circle reminders: dynamics and replies that name me, replies and likes on my dynamics
		Routes.post("customerManage/getAllMyDynamicCount.do", r -> {
			int atDyn = 0, atReply = 0, replyMy = 0, upMy = 0;
			for (Map<String, Object> d : Store.list("dynamics")) {
				if (!"0".equals(Store.str(d.get("state"))) && DynamicApi.atUser(Store.str(d.get("content")), r.userId())) {
					atDyn++;
				}
			}
			for (Map<String, Object> reply : Store.list("dynReplies")) {
				Map<String, Object> d = Store.get("dynamics", "dynId", reply.get("dynId"));
				boolean byOther = !r.userId().equals(Store.str(reply.get("replyUser")));
				if (DynamicApi.atUser(Store.str(reply.get("replyTxt")), r.userId())) {
					atReply++;
				}
				if (byOther && d != null && r.userId().equals(Store.str(d.get("createUser")))) {
					replyMy++;
				}
			}
			for (Map<String, Object> up : Store.list("dynUps")) {
				Map<String, Object> d = Store.get("dynamics", "dynId", up.get("dynId"));
				if (d != null && r.userId().equals(Store.str(d.get("createUser")))
						&& !r.userId().equals(Store.str(up.get("userId")))) {
					upMy++;
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("atMyDynamicCount", atDyn);
			m.put("atMyReplyCount", atReply);
			m.put("replyMyCount", replyMy);
			m.put("upMyCount", upMy);
			return m;
		});
	}

	static Map<String, Object> last(Map<String, Object> x, String titleKey, String userKey) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("title", x == null ? "" : Store.str(x.get(titleKey)));
		m.put("createUserName", x == null || userKey == null ? "" : Store.str(x.get(userKey)));
		m.put("createTime", x == null ? "" : Store.str(x.get("createTime")));
		return m;
	}

	static Map<String, Object> auditList(Req r, List<Map<String, Object>> all) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("list", Store.page(all, r.param("pageNo"), "10"));
		m.put("totalCount", all.size());
		return m;
	}

	static int unread(List<Map<String, Object>> l) {
		int n = 0;
		for (Map<String, Object> x : l) {
			n += ((Integer) x.get("state")).intValue();
		}
		return n;
	}

	/**
	 * Approvals as RemindBean rows (auditType 1 contract, 2 order, 3 promotion): toMe = those I approve,
	 * else those I submitted that were decided. relationType 11/1/3 (to approve) or 12/2/4 (a result).
	 */
	static List<Map<String, Object>> audits(Req r, boolean toMe, int type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : MainApi.mine(r, "orders")) {
			int auditType = "2".equals(Store.str(o.get("orderType"))) ? 1 : 2;
			String state = Store.str(o.get("auditState"));
			boolean mine = toMe ? r.userId().equals(Store.str(o.get("auditUser")))
					: r.userId().equals(Store.str(o.get("userId"))) && (state.equals("2") || state.equals("3"));
			if (mine && (type == 0 || type == auditType)) {
				int rt = auditType == 1 ? (toMe ? 11 : 12) : (toMe ? 1 : 2);
				Map<String, Object> m = audit(r, rt, auditType, o.get("orderId"), Store.str(o.get("orderNo")),
						Store.str(o.get("orderTitle")), Store.str(o.get("custName")), state, o.get("userId"),
						Store.str(o.get("createTime")));
				m.put("auditAuthority", toMe ? 1 : 0);
				out.add(m);
			}
		}
		for (Map<String, Object> p : MainApi.mine(r, "promotes")) {
			String state = Store.str(p.get("auditState"));
			boolean mine = toMe ? r.userId().equals(Store.str(p.get("auditorId")))
					: r.userId().equals(Store.str(p.get("userId"))) && (state.equals("2") || state.equals("3"));
			if (mine && (type == 0 || type == 3)) {
				Map<String, Object> c = Store.get("customers", "custId", p.get("custId"));
				Map<String, Object> m = audit(r, toMe ? 3 : 4, 3, p.get("promoteId"), Store.str(p.get("promoteNo")),
						Store.str(p.get("promoteNo")), c == null ? "" : Store.str(c.get("custName")), state,
						p.get("userId"), Store.str(p.get("createTime")));
				m.put("auditAuthority", toMe ? 1 : 0);
				out.add(m);
			}
		}
		java.util.Collections.sort(out, (a, b) -> Store.str(b.get("createTime")).compareTo(Store.str(a.get("createTime"))));
		return out;
	}

	static Map<String, Object> audit(Req r, int relationType, int auditType, Object id, String no, String title,
			String custName, String auditState, Object createUser, String createTime) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Map<String, Object> u = Store.get("users", "userId", createUser);
		m.put("tipsId", (int) MainApi.number(id) * 100 + relationType);
		m.put("relationId", Store.str(id));
		m.put("relationType", String.valueOf(relationType));
		m.put("auditType", auditType);
		m.put("no", no);
		m.put("title", (auditType == 1 ? "合同审批: " : auditType == 2 ? "订单审批: " : "促销审批: ") + title);
		m.put("orderTitle", title);
		m.put("custName", custName);
		m.put("auditState", (int) MainApi.number(auditState));
		m.put("audittxt", auditState.equals("2") ? "已通过" : auditState.equals("3") ? "未通过" : "审批中");
		m.put("createUser", Store.str(createUser));
		m.put("receiveUser", r.userId());
		m.put("createUserName", u == null ? "" : Store.str(u.get("userName")));
		m.put("createTime", createTime);
		// a pending approval stays unread for its approver until opened; a result until its submitter opens it
		boolean decided = relationType % 2 == 1 && !"1".equals(auditState);
		m.put("state", read(r.userId(), relationType, id) || decided ? 0 : 1);
		return m;
	}

	static boolean read(String userId, Object relationType, Object relationId) {
		for (Map<String, Object> m : Store.where("systipsreads", "userId", userId)) {
			if (Store.str(m.get("relationType")).equals(Store.str(relationType))
					&& Store.str(m.get("relationId")).equals(Store.str(relationId))) {
				return true;
			}
		}
		return false;
	}

	/** The caller's CRM reminders of one filter type (0 = all), newest first. */
	static List<Map<String, Object>> crmReminds(Req r, int type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		String today = Store.now().substring(0, 10);
		if (type == 0 || type == 1) {
			for (Map<String, Object> p : OrderApi.myPlans(r, false)) {
				String date = Store.str(p.get("proceedsDate"));
				if (!"1".equals(Store.str(p.get("payFlag"))) && !date.isEmpty() && day(date).compareTo(today) <= 0) {
					Map<String, Object> m = remind(r, 22, p.get("planId"), date, p.get("orderId"));
					m.put("money", Store.str(p.get("money")));
					m.put("batchNo", Store.str(p.get("batchNo")));
					boolean out1 = day(date).compareTo(today) < 0;
					m.put("isOut", out1 ? 1 : 0);
					m.put("remindTxt", out1 ? "已逾期" : "今日到期");
					out.add(m);
				}
			}
		}
		if (type == 0 || type == 2) {
			for (Map<String, Object> o : Store.where("orders", "userId", r.userId())) {
				String state = Store.str(o.get("orderState"));
				if (state.equals("15") || state.equals("16") || state.equals("17")) {
					Map<String, Object> m = remind(r, Integer.parseInt(state), o.get("orderId"),
							Store.str(o.get("createTime")), o.get("orderId"));
					m.put("orderState", state);
					out.add(m);
				}
			}
		}
		if (type == 0 || type == 3 || type == 4) {
			boolean finance = "1".equals(Store.str(r.user.get("isCaiWu")));
			List<Map<String, Object>> recs = type == 4 ? MainApi.mine(r, "proceedsrecords")
					: OrderApi.myRecords(r, false);
			if (type == 0 && finance) {
				recs = new ArrayList<Map<String, Object>>(recs);
				for (Map<String, Object> p : MainApi.mine(r, "proceedsrecords")) {
					if (!recs.contains(p)) {
						recs.add(p);
					}
				}
			}
			for (Map<String, Object> p : recs) {
				boolean confirmed = "1".equals(Store.str(p.get("state")));
				boolean mine = OrderApi.owned(r, java.util.Collections.singletonList(p)).size() > 0;
				int rt;
				if (mine && confirmed && type != 4) {
					rt = 21;
				} else if (finance && !confirmed && type != 3) {
					rt = 20;
				} else {
					continue;
				}
				Map<String, Object> m = remind(r, rt, p.get("recordId"), Store.str(p.get("recordDate")), p.get("orderId"));
				m.put("money", Store.str(p.get("recordMoney")));
				m.put("batchNo", Store.str(p.get("batchNo")));
				m.put("auditState", confirmed ? "1" : "0");
				m.put("title", confirmed ? "回款记录已确认" : "回款记录待确认");
				out.add(m);
			}
		}
		if (type == 0 || type == 5) {
			for (Map<String, Object> d : Store.where("dynamics", "createUser", r.userId())) {
				String date = Store.str(d.get("followTime"));
				if (!date.isEmpty() && day(date).compareTo(today) <= 0) {
					Map<String, Object> m = remind(r, 23, d.get("dynId"), date, null);
					Map<String, Object> c = Store.get("customers", "custId", d.get("custId"));
					m.put("custName", c == null ? "" : Store.str(c.get("custName")));
					m.put("relationCustName", m.get("custName"));
					m.put("followTime", date);
					m.put("lastRecordTime", Store.str(d.get("createTime")));
					m.put("recordType", Store.str(d.get("recordLabel")));
					m.put("remindValue", "客户回访");
					m.put("lastRecordContent", DynamicApi.text(d));
					out.add(m);
				}
			}
		}
		java.util.Collections.sort(out, (a, b) -> Store.str(b.get("createTime")).compareTo(Store.str(a.get("createTime"))));
		return out;
	}

	static String day(String date) {
		return date.length() > 10 ? date.substring(0, 10) : date;
	}

	/** One reminder row as the app's CRMRemind reads it; state 1 = not yet opened. */
	static Map<String, Object> remind(Req r, int relationType, Object relationId, String date, Object orderId) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("tipsId", relationType + "-" + Store.str(relationId));
		m.put("relationType", relationType);
		m.put("relationId", Store.str(relationId));
		m.put("date", date);
		m.put("createTime", date);
		m.put("state", read(r.userId(), relationType, relationId) ? 0 : 1);
		Map<String, Object> o = orderId == null ? null : Store.get("orders", "orderId", orderId);
		if (o != null) {
			m.put("orderNo", Store.str(o.get("orderNo")));
			m.put("orderTitle", Store.str(o.get("orderTitle")));
			m.put("custName", Store.str(o.get("custName")));
			m.put("money", Store.str(o.get("totalMoney")));
			m.put("createUserName", Store.str(o.get("createUserName")));
			m.put("auditState", Store.str(o.get("auditState")));
		}
		return m;
	}
}
