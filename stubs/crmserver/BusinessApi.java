// Stand-in for the app's backend (which cannot be had here): the business-opportunity (chance)
// endpoints of the local replacement server: list/search, create, edit, view, stages and closing,
// follow-up records, products, contacts, followers, the funnel page and its drill-down.
package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Collections: chances (chanceId, custId, custName, contactId, chanceName, dealMoney, chanceMoney, dealDate,
 * chanceSource, stage = chanceStageId, closeReason, memo, userId, exUserId, createtime, itemIds,
 * overallPercentage), chanceStages (chanceStageId, chanceStageName, percentage, orderBy, close = "1" for the
 * closing stage), chanceRecords (recordId, chanceId, userId, content, createTime; each also a dynamic with chanceId,
 * which the detail lists), chanceProducts (Id, chanceId,
 * proId, ...), chanceContacts (linkId, chanceId, contactId, roleIds), chanceStageHistory (historyId, chanceId, stageId, inTime,
 * leaveTime, userId). Sources, close reasons and contact roles are sysdicts with code chancesource / closereason / contactRole.
 */
public class BusinessApi implements Module {

	static final String[] LIST_KEYS = { "chanceId", "chanceName", "custId", "custName", "dealMoney", "stage",
			"stageDisplay" };

	@Override
	public void register() {
		// a subordinate's list asks with that subordinate's userId
		Routes.post("chance/advancedSearch.do", r -> search(r, mineOrFollowed(r, r.param("userId").isEmpty() ? r.userId()
				: r.param("userId"))));
		Routes.post("chance/allChildAdvancedSearch.do", r -> search(r, MainApi.mine(r, "chances")));
		Routes.post("chance/funnelDrillDown.do", r -> search(r, mineOrFollowed(r, r.param("userId").isEmpty() ? r.userId()
				: r.param("userId"))));
		Routes.post("chance/allChildFunnelDrillDown.do", r -> search(r, MainApi.mine(r, "chances")));
		// the funnel pages the WebViews load (GET, no token: the caller is the userId parameter)
		Routes.open("funnel/chanceFunnel.do", r -> funnel(r, false, "clickOnAndroid"));
		Routes.open("funnel/childChanceFunnel.do", r -> funnel(r, true, "clickOnAndroid1"));
		Routes.post("chance/custChanceListNew.do", r -> {
			List<Map<String, Object>> all = list(filter(MainApi.mine(r, "chances"), "custId", r.param("custId")));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCount", all.size());
			m.put("records", Store.page(all, r.param("pageNo"), r.param("pageSize")));
			return m;
		});
		Routes.post("chance/queryChildByStage.do", r -> list(Store.page(filter(MainApi.mine(r, "chances"), "stage",
				r.param("stage")), r.param("pageNo"), r.param("pageSize"))));
		Routes.post("chance/getChanceStageAndChanceSourceDefault.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> stages = openStages();
			List<Map<String, Object>> sources = Store.where("sysdicts", "code", "chancesource");
			m.put("chanceStageId", stages.isEmpty() ? "" : Store.str(stages.get(0).get("chanceStageId")));
			m.put("chanceStageName", stages.isEmpty() ? "" : Store.str(stages.get(0).get("chanceStageName")));
			m.put("chanceSource", sources.isEmpty() ? "" : Store.str(sources.get(0).get("key")));
			m.put("chanceSourceDisplay", sources.isEmpty() ? "" : Store.str(sources.get(0).get("text")));
			return m;
		});
		Routes.post("chance/chanceFormField.do", r -> new ArrayList<Object>());
		Routes.post("chance/chanceFormFieldValue.do", r -> fields(r.param("chanceId")));
		Routes.post("chance/updateFormField.do", r -> fields(r.param("chanceId")));
		Routes.post("chance/save_new.do", r -> {
			Map<String, Object> c = json(r.param("jsonStr"));
			c.remove("chanceId");
			c.put("compId", r.user.get("compId"));
			c.put("userId", r.userId());
			c.put("createtime", Store.now());
			c.put("createTime", Store.now());
			c.put("chanceMoney", c.get("dealMoney"));
			Map<String, Object> saved = Store.save("chances", "chanceId", c);
			enterStage(saved, Store.str(saved.get("stage")), r.userId());
			return LoginApi.result(true, "保存成功", Store.str(saved.get("chanceId")));
		});
		Routes.post("chance/update_new.do", r -> {
			Map<String, Object> c = json(r.param("jsonStr"));
			Map<String, Object> old = chance(c.get("chanceId"));
			String oldStage = Store.str(old.get("stage"));
			c.put("chanceMoney", c.containsKey("dealMoney") ? c.get("dealMoney") : old.get("dealMoney"));
			Map<String, Object> saved = Store.save("chances", "chanceId", c);
			if (!oldStage.equals(Store.str(saved.get("stage")))) {
				enterStage(saved, Store.str(saved.get("stage")), r.userId());
			}
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("chance/viewById.do", r -> view(chance(r.param("chanceId")), r));
		Routes.post("chance/dynChanceview.do", r -> LoginApi.result(true, "", view(chance(r.param("chanceId")), r)));
		Routes.post("chance/chanceShList.do", r -> stageHistory(r.param("chanceId")));
		// stages
		Routes.post("chance/chancestagelist.do", r -> stageList());
		Routes.post("chanceStage/list.do", r -> stageList());
		Routes.post("chanceStage/dataForChanceStageEditor.do", r -> editorData(r));
		Routes.post("chanceStage/dataForChanceStageEditorForCommon.do", r -> editorData(r));
		Routes.post("chance/changeChanceStage.do", r -> {
			Map<String, Object> c = chance(r.param("chanceId"));
			Map<String, Object> stage = Store.get("chanceStages", "chanceStageId", r.param("chanceStageId"));
			if (stage == null) {
				throw new Refused("阶段不存在");
			}
			c.put("stage", Store.str(stage.get("chanceStageId")));
			c.put("itemIds", r.param("itemIds"));
			c.put("closeReason", "");
			c.put("overallPercentage", Store.str(stage.get("percentage")));
			enterStage(c, Store.str(stage.get("chanceStageId")), r.userId());
			return LoginApi.result(true, "阶段已变更为" + Store.str(stage.get("chanceStageName")), "");
		});
		Routes.post("chance/closeChance.do", r -> {
			Map<String, Object> c = chance(r.param("chanceId"));
			if (r.param("closeReason").isEmpty()) {
				throw new Refused("请选择关闭原因");
			}
			Map<String, Object> close = closeStage();
			c.put("stage", close == null ? "" : Store.str(close.get("chanceStageId")));
			c.put("closeReason", r.param("closeReason"));
			c.put("overallPercentage", "0");
			enterStage(c, Store.str(c.get("stage")), r.userId());
			return LoginApi.result(true, "商机已关闭", "");
		});
		Routes.post("chance/updateStage.do", r -> {
			Map<String, Object> c = chance(r.param("chanceId"));
			c.put("stage", r.param("stage"));
			c.put("dealDate", r.param("dealDate").isEmpty() ? c.get("dealDate") : r.param("dealDate"));
			enterStage(c, r.param("stage"), r.userId());
			return LoginApi.result(true, "修改成功", "");
		});
		// follow-up records are dynamics of the feed (as a customer's are), tied to the chance
		Routes.post("chance/record_save.do", r -> {
			Map<String, Object> c = chance(json(r.param("jsonStr")).get("chanceId"));
			Map<String, Object> d = CustomerApi.dynamic(r, r.param("jsonStr"));
			d.put("chanceId", Store.str(c.get("chanceId")));
			c.put("lastRecordTime", d.get("createTime"));
			Map<String, Object> rec = json(r.param("jsonStr")); // what the statistics count
			rec.put("userId", r.userId());
			rec.put("createTime", d.get("createTime"));
			Store.save("chanceRecords", "recordId", rec);
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("chance/record_list.do", r -> {
			List<Map<String, Object>> all = CustomerApi.records("chanceId", r.param("chanceId"), r);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCounts", all.size());
			m.put("records", Store.page(all, r.param("pageNo"), "10"));
			return m;
		});
		// followers
		Routes.post("chance/update_genjinren.do", r -> {
			Map<String, Object> c = chance(r.param("chanceId"));
			c.put("exUserId", r.param("exUserId"));
			return LoginApi.result(true, "修改成功", "");
		});
		// products
		Routes.post("chance/chanceproduct_list_new.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : Store.where("chanceProducts", "chanceId", r.param("chanceId"))) {
				out.add(product(p));
			}
			return out;
		});
		Routes.post("chance/chanceproduct_save_new.do", r -> {
			chance(r.param("chanceId"));
			Map<String, Object> p = json(r.param("chanceProductJson"));
			p.remove("Id");
			p.remove("id");
			p.put("chanceId", r.param("chanceId"));
			Map<String, Object> saved = Store.save("chanceProducts", "id", p);
			return LoginApi.result(true, "保存成功", Store.str(saved.get("id")));
		});
		Routes.post("chance/chanceproduct_update_new.do", r -> {
			Map<String, Object> p = json(r.param("chanceProductJson"));
			p.put("id", r.param("Id"));
			Store.save("chanceProducts", "id", p);
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("chance/chanceproduct_del.do", r -> {
			Store.delete("chanceProducts", "id", r.param("Id"));
			return LoginApi.result(true, "删除成功", "");
		});
		// contacts
		Routes.post("chance/chancecontact_list.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : Store.where("chanceContacts", "chanceId", r.param("chanceId"))) {
				Map<String, Object> c = Store.get("contacts", "contactId", l.get("contactId"));
				if (c != null) {
					Map<String, Object> m = ContactApi.view(c, r);
					m.put("chanceContactId", Store.str(l.get("linkId")));
					m.put("chanceContactRoleId", Store.str(l.get("roleIds")));
					StringBuilder names = new StringBuilder();
					for (String key : Store.str(l.get("roleIds")).split(",")) {
						String name = dict("contactRole", key);
						names.append(name.isEmpty() || names.length() == 0 ? "" : ",").append(name);
					}
					m.put("chanceContactRole", names.toString());
					out.add(m);
				}
			}
			return out;
		});
		// a linked contact's roles in this chance (keys of the contactRole dictionary, comma-joined)
		Routes.post("chance/chancecontact_update.do", r -> {
			Map<String, Object> l = Store.get("chanceContacts", "linkId", r.param("chanceContactId"));
			if (l == null) {
				throw new Refused("联系人不存在");
			}
			l.put("roleIds", r.param("roleIds").replaceAll(",$", ""));
			return LoginApi.result(true, "设置成功", "");
		});
		Routes.post("chance/chancecontact_save.do", r -> {
			chance(r.param("chanceId"));
			for (String id : r.param("contactIds").split(",")) {
				if (id.trim().isEmpty() || linked(r.param("chanceId"), id.trim()) != null) {
					continue;
				}
				Map<String, Object> l = new LinkedHashMap<String, Object>();
				l.put("chanceId", r.param("chanceId"));
				l.put("contactId", id.trim());
				Store.save("chanceContacts", "linkId", l);
			}
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("chance/chancecontact_remove.do", r -> {
			Map<String, Object> l = linked(r.param("chanceId"), r.param("contactId"));
			if (l != null) {
				Store.delete("chanceContacts", "linkId", l.get("linkId"));
			}
			return LoginApi.result(true, "删除成功", "");
		});
		// the customer's contacts not yet linked to the chance
		Routes.post("contact/chanceContactList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.where("contacts", "custId", r.param("custId"))) {
				if (linked(r.param("chanceId"), Store.str(c.get("contactId"))) == null) {
					out.add(ContactApi.view(c, r));
				}
			}
			return out;
		});
		Routes.post("schedule/chanceSchedulelist.do", r -> schedules(r.param("chanceId")));
		Routes.post("chance/contact_chancelist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : Store.where("chanceContacts", "contactId", r.param("contactId"))) {
				Map<String, Object> c = Store.get("chances", "chanceId", l.get("chanceId"));
				if (c != null) {
					out.add(brief(c));
				}
			}
			return out;
		});
		// range: no follow-up record (or, without any, no creation) in that many days; none: never followed up
		Routes.post("chance/noFollowChance.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			String since = r.params.containsKey("range") ? CustomerApi.daysAgo(MainApi.number(r.param("range"))) : null;
			for (Map<String, Object> c : mineOrFollowed(r, r.userId())) {
				String last = Store.str(c.get("lastRecordTime"));
				if (since == null ? last.isEmpty() : (last.isEmpty() ? Store.str(c.get("createtime")) : last).compareTo(since) < 0) {
					Map<String, Object> m = brief(c);
					m.put("lastRecordTime", last);
					out.add(m);
				}
			}
			return out;
		});
	}

	static Map<String, Object> chance(Object id) throws Refused {
		Map<String, Object> c = Store.get("chances", "chanceId", id);
		if (c == null) {
			throw new Refused("商机不存在");
		}
		return c;
	}

	static Map<String, Object> json(String text) throws Refused {
		Map<String, Object> m = Store.GSON.fromJson(text, new TypeToken<Map<String, Object>>() {
		}.getType());
		if (m == null) {
			throw new Refused("参数错误");
		}
		return m;
	}

	/** The caller's chances: created by them or naming them as follower. */
	static List<Map<String, Object>> mineOrFollowed(Req r, String userId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : MainApi.mine(r, "chances")) {
			if (userId.equals(Store.str(c.get("userId")))
					|| ("," + Store.str(c.get("exUserId")) + ",").contains("," + userId + ",")) {
				out.add(c);
			}
		}
		return out;
	}

	static List<Map<String, Object>> filter(List<Map<String, Object>> l, String field, String value) {
		if (value == null || value.isEmpty()) {
			return l;
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : l) {
			if (value.equals(Store.str(x.get(field)))) {
				out.add(x);
			}
		}
		return out;
	}

	/** Filters by name, customer, money range, source, stage and owner, newest first, one page. */
	static Map<String, Object> search(Req r, List<Map<String, Object>> all) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		double min = r.param("dealMoneyMin").isEmpty() ? -Double.MAX_VALUE : MainApi.number(r.param("dealMoneyMin"));
		double max = r.param("dealMoneyMax").isEmpty() ? Double.MAX_VALUE : MainApi.number(r.param("dealMoneyMax"));
		String stages = r.param("stageStr").isEmpty() ? r.param("stage") : r.param("stageStr");
		for (Map<String, Object> c : all) {
			double money = MainApi.number(c.get("dealMoney"));
			if (!Store.str(c.get("chanceName")).contains(r.param("chanceName"))
					|| !r.param("custId").isEmpty() && !r.param("custId").equals(Store.str(c.get("custId")))
					|| money < min || money > max
					|| !in(r.param("chanceResourceStr"), c.get("chanceSource"))
					|| !in(stages, c.get("stage"))
					|| !r.param("exUserId").isEmpty() && !in(r.param("exUserId"), c.get("userId"))
					|| !Store.str(c.get("memo")).contains(r.param("memo"))) {
				continue;
			}
			out.add(0, brief(c));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalCount", out.size());
		m.put("records", Store.page(out, r.param("pageNo"), "10"));
		return m;
	}

	/**
	 * The funnel page: per stage, how many of the user's chances (all the company's for the subordinates' funnel)
	 * the filters keep; a count calls the screen's bridge demo.<function>(stageId, stageName), its drill-down.
	 */
	static Page funnel(Req r, boolean all, String function) throws Refused {
		r.user = Store.get("users", "userId", r.param("userId"));
		if (r.user == null) {
			throw new Refused("用户不存在");
		}
		List<Map<String, Object>> found = castList(search(r, all ? MainApi.mine(r, "chances")
				: mineOrFollowed(r, r.userId())).get("records"));
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h3>商机漏斗</h3>"
				+ "<table border=\"1\"><tr><th>阶段</th><th>商机数</th></tr>");
		for (Map<String, Object> s : Store.list("chanceStages")) {
			String id = Store.str(s.get("chanceStageId"));
			String name = Store.str(s.get("chanceStageName"));
			b.append("<tr><td>").append(name).append("</td><td><a href=\"javascript:demo.").append(function)
					.append("('").append(id).append("','").append(name).append("')\">")
					.append(filter(found, "stage", id).size()).append("</a></td></tr>");
		}
		return new Page(b.append("</table></body></html>").toString());
	}

	static boolean in(String csv, Object value) {
		if (csv == null || csv.isEmpty()) {
			return true;
		}
		return ("," + csv + ",").contains("," + Store.str(value) + ",");
	}

	static List<Map<String, Object>> list(List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : l) {
			out.add(brief(c));
		}
		return out;
	}

	static Map<String, Object> brief(Map<String, Object> c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : LIST_KEYS) {
			m.put(k, Store.str(c.get(k)));
		}
		m.put("stage", Store.str(c.get("stage")).isEmpty() ? "0" : Store.str(c.get("stage")));
		m.put("stageDisplay", stageName(c));
		return m;
	}

	static String stageName(Map<String, Object> c) {
		Map<String, Object> s = Store.get("chanceStages", "chanceStageId", c.get("stage"));
		return s == null ? "" : Store.str(s.get("chanceStageName"));
	}

	static Map<String, Object> view(Map<String, Object> c, Req r) {
		Map<String, Object> m = brief(c);
		String id = Store.str(c.get("chanceId"));
		for (String k : new String[] { "compId", "contactId", "exUserId", "chanceSource", "dealDate", "custId", "memo",
				"userId", "closeReason", "overallPercentage", "lastRecordTime", "itemIds" }) {
			m.put(k, Store.str(c.get(k)));
		}
		m.put("createtime", Store.str(c.get("createtime")));
		m.put("chanceContactCounts", String.valueOf(Store.where("chanceContacts", "chanceId", id).size()));
		m.put("chanceProductCounts", String.valueOf(Store.where("chanceProducts", "chanceId", id).size()));
		m.put("chanceScheduleCounts", String.valueOf(schedules(id).size()));
		m.put("orderCounts", String.valueOf(Store.where("orders", "chanceId", id).size()));
		m.put("recordCounts", String.valueOf(Store.where("chanceRecords", "chanceId", id).size()));
		Map<String, Object> owner = Store.get("users", "userId", c.get("userId"));
		m.put("userName", owner == null ? "" : Store.str(owner.get("userName")));
		m.put("realName", m.get("userName"));
		m.put("minPhoto", owner == null ? "" : Store.str(owner.get("minPhoto")));
		List<Map<String, Object>> followers = new ArrayList<Map<String, Object>>();
		StringBuilder names = new StringBuilder();
		for (String u : Store.str(c.get("exUserId")).split(",")) {
			Map<String, Object> user = Store.get("users", "userId", u);
			if (user != null) {
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("userId", Store.str(user.get("userId")));
				f.put("userName", Store.str(user.get("userName")));
				f.put("minPhoto", Store.str(user.get("minPhoto")));
				followers.add(f);
				names.append(names.length() == 0 ? "" : ",").append(Store.str(user.get("userName")));
			}
		}
		m.put("chanceUserList", Store.GSON.toJson(followers));
		m.put("exUserName", names.toString());
		m.put("exUserMinPhoto", "");
		m.put("chanceSourceDisplay", dict("chancesource", c.get("chanceSource")));
		m.put("closeReasonDisplay", dict("closereason", c.get("closeReason")));
		boolean fav = false;
		for (Map<String, Object> f : Store.where("favorites", "userId", r.userId())) {
			if ("3".equals(Store.str(f.get("favoriteType"))) && id.equals(Store.str(f.get("relationId")))) {
				fav = true;
			}
		}
		m.put("favoriteFlag", fav ? "1" : "0");
		return m;
	}

	static String dict(String code, Object key) {
		for (Map<String, Object> d : Store.where("sysdicts", "code", code)) {
			if (Store.str(d.get("key")).equals(Store.str(key))) {
				return Store.str(d.get("text"));
			}
		}
		return "";
	}

	static List<Map<String, Object>> fields(String chanceId) {
		Map<String, Object> c = Store.get("chances", "chanceId", chanceId);
		Object items = c == null ? null : c.get("fieldItemJson");
		return items instanceof List ? castList(items) : new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> castList(Object o) {
		return (List<Map<String, Object>>) o;
	}

	static Map<String, Object> record(Map<String, Object> x) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(x);
		Map<String, Object> u = Store.get("users", "userId", x.get("userId"));
		m.put("userName", u == null ? "" : Store.str(u.get("userName")));
		m.put("minPhoto", u == null ? "" : Store.str(u.get("minPhoto")));
		m.put("dynId", Store.str(x.get("recordId")));
		m.put("dynContent", Store.str(x.containsKey("content") ? x.get("content") : x.get("recordContent")));
		m.put("createTime", Store.str(x.get("createTime")));
		return m;
	}

	static List<Map<String, Object>> openStages() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.list("chanceStages")) {
			if (!"1".equals(Store.str(s.get("close")))) {
				out.add(s);
			}
		}
		return out;
	}

	static Map<String, Object> closeStage() {
		for (Map<String, Object> s : Store.list("chanceStages")) {
			if ("1".equals(Store.str(s.get("close")))) {
				return s;
			}
		}
		return null;
	}

	static List<Map<String, Object>> stageList() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : openStages()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(s);
			m.put("stage", Store.str(s.get("chanceStageId")));
			m.put("stageDisplay", Store.str(s.get("chanceStageName")));
			out.add(m);
		}
		return out;
	}

	/** The stage editor: the open stages (done up to the chance's current one), close reasons and the close stage. */
	static Map<String, Object> editorData(Req r) {
		Map<String, Object> c = Store.get("chances", "chanceId", r.param("chanceId"));
		double current = -1;
		if (c != null) {
			Map<String, Object> s = Store.get("chanceStages", "chanceStageId", c.get("stage"));
			current = s == null ? -1 : MainApi.number(s.get("percentage"));
		}
		List<Map<String, Object>> stages = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : openStages()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("chanceStageId", MainApi.number(s.get("chanceStageId")));
			m.put("chanceStageName", Store.str(s.get("chanceStageName")));
			m.put("percentage", (int) MainApi.number(s.get("percentage")));
			m.put("done", MainApi.number(s.get("percentage")) <= current);
			m.put("expand", false);
			stages.add(m);
		}
		List<Map<String, Object>> reasons = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : Store.where("sysdicts", "code", "closereason")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("key", Store.str(d.get("key")));
			m.put("text", Store.str(d.get("text")));
			reasons.add(m);
		}
		Map<String, Object> close = closeStage();
		Map<String, Object> closeOut = new LinkedHashMap<String, Object>();
		closeOut.put("chanceStageId", close == null ? 0 : MainApi.number(close.get("chanceStageId")));
		closeOut.put("chanceStageName", close == null ? "关闭" : Store.str(close.get("chanceStageName")));
		closeOut.put("percentage", 0);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("stageList", Store.GSON.toJson(stages));
		m.put("chanceCloseReasonList", Store.GSON.toJson(reasons));
		m.put("closeChanceStage", Store.GSON.toJson(closeOut));
		return m;
	}

	/** Records that the chance left its previous stage and entered this one. */
	static void enterStage(Map<String, Object> c, String stageId, String userId) {
		String now = Store.now();
		for (Map<String, Object> h : Store.where("chanceStageHistory", "chanceId", c.get("chanceId"))) {
			if (Store.str(h.get("leaveTime")).isEmpty()) {
				h.put("leaveTime", now);
				h.put("done", 1);
			}
		}
		Map<String, Object> s = Store.get("chanceStages", "chanceStageId", stageId);
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("chanceId", MainApi.number(c.get("chanceId")));
		h.put("stageId", MainApi.number(stageId));
		h.put("chanceStageName", s == null ? "" : Store.str(s.get("chanceStageName")));
		h.put("percentage", s == null ? 0 : MainApi.number(s.get("percentage")));
		h.put("inTime", now);
		h.put("leaveTime", "");
		h.put("done", 0);
		h.put("userId", MainApi.number(userId));
		Store.save("chanceStageHistory", "historyId", h);
	}

	/** The chance's stages, each with the count of follow-up records made while the chance stood in it. */
	static List<Map<String, Object>> stageHistory(String chanceId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> h : Store.where("chanceStageHistory", "chanceId", chanceId)) {
			String in = Store.str(h.get("inTime"));
			String leave = Store.str(h.get("leaveTime"));
			int count = 0;
			for (Map<String, Object> rec : Store.where("chanceRecords", "chanceId", chanceId)) {
				String made = Store.str(rec.get("createTime"));
				if (made.compareTo(in) >= 0 && (leave.isEmpty() || made.compareTo(leave) < 0)) {
					count++;
				}
			}
			Map<String, Object> e = new LinkedHashMap<String, Object>(h);
			e.put("recordCount", count);
			out.add(e);
		}
		return out;
	}

	/** Schedules tied to the chance (relationType 3). */
	static List<Map<String, Object>> schedules(String chanceId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.where("schedules", "relationId", chanceId)) {
			if ("3".equals(Store.str(s.get("relationType")))) {
				out.add(s);
			}
		}
		return out;
	}

	/** A chance's product line with the product's name and the names of its original and chosen units. */
	static Map<String, Object> product(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(p);
		Map<String, Object> pro = Store.get("products", "proId", p.get("proId"));
		m.put("proName", pro == null ? "" : Store.str(pro.get("proName")));
		m.put("oldProMeasureName", measureName(pro, p.get("oldProMeasure")));
		m.put("finalProMeasureName", measureName(pro, p.get("finalProMeasure")));
		for (String k : new String[] { "oldProMeasure", "finalProMeasure" }) {
			m.put(k, (long) MainApi.number(p.get(k)));
		}
		m.put("measureNames", new ArrayList<Object>());
		return m;
	}

	static String measureName(Map<String, Object> pro, Object measureId) {
		if (pro == null) {
			return "";
		}
		if (Store.str(pro.get("measureId")).equals(Store.str(measureId))) {
			return Store.str(pro.get("measureName"));
		}
		Object units = pro.get("productMeasureList");
		if (units instanceof List) {
			for (Object u : (List<?>) units) {
				if (u instanceof Map && Store.str(((Map<?, ?>) u).get("measureId")).equals(Store.str(measureId))) {
					return Store.str(((Map<?, ?>) u).get("measureName"));
				}
			}
		}
		return "";
	}

	static Map<String, Object> linked(String chanceId, String contactId) {
		for (Map<String, Object> l : Store.where("chanceContacts", "chanceId", chanceId)) {
			if (contactId.equals(Store.str(l.get("contactId")))) {
				return l;
			}
		}
		return null;
	}
}
