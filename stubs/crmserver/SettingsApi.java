// Stand-in for the app's backend (which cannot be had here): settings endpoints of the local replacement server
// (my profile, superiors and subordinates, data dictionaries, feedback).
package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class SettingsApi implements Module {

	@Override
	public void register() {
		// my profile
		Routes.post("user/userupdate.do", r -> {
			Map<String, Object> u = user(r.param("userId"));
			if (!r.param("userName").isEmpty()) {
				u.put("userName", r.param("userName"));
			}
			if (!r.param("minPhoto").isEmpty()) {
				u.put("minPhoto", r.param("minPhoto"));
				u.put("maxPhoto", r.param("minPhoto"));
			}
			return "1";
		});
		Routes.post("user/userEmailUpdate.do", r -> {
			user(r.param("userId")).put("email", r.param("email"));
			return "1";
		});
		Routes.post("user/userSexUpdate.do", r -> {
			user(r.param("userId")).put("sex", r.param("sex"));
			return "1";
		});
		Routes.post("user/userupdatepwd.do", r -> {
			Map<String, Object> u = user(r.param("userId"));
			if (!Store.str(u.get("userPwd")).equals(r.param("suserPwd"))) {
				return "0";
			}
			u.put("userPwd", r.param("userPwd"));
			return "1";
		});
		// superiors and subordinates (parentId on the user record)
		Routes.post("user/userParent.do", r -> {
			Map<String, Object> p = Store.get("users", "userId", Store.str(user(r.param("userId")).get("parentId")));
			return p == null ? "" : Store.str(p.get("userName"));
		});
		Routes.post("user/setparent.do", r -> {
			Map<String, Object> u = user(r.param("userId"));
			String parentId = r.param("parentId");
			if (!parentId.isEmpty() && (parentId.equals(r.param("userId")) || below(parentId, r.param("userId")))) {
				return "0";
			}
			setParent(u, parentId);
			return "1";
		});
		Routes.post("user/setparentrelationlist.do", r -> {
			// who may become the superior: not oneself, not one's own subordinates
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : friends(r)) {
				String id = Store.str(u.get("userId"));
				if (!id.equals(r.param("userId")) && !below(id, r.param("userId"))) {
					out.add(u);
				}
			}
			return records(out, r.param("pageNo"));
		});
		Routes.post("user/setchildrelationlist.do", r -> {
			// who may become a subordinate: not oneself, not a superior above, not already a direct subordinate
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : friends(r)) {
				String id = Store.str(u.get("userId"));
				if (!id.equals(r.param("userId")) && !below(r.param("userId"), id)
						&& !r.param("userId").equals(Store.str(u.get("parentId")))) {
					out.add(u);
				}
			}
			return records(out, r.param("pageNo"));
		});
		Routes.post("user/childlist.do", r -> friendsOf(Store.where("users", "parentId", r.param("userId"))));
		Routes.post("user/childUserList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			descendants(r.param("userId").isEmpty() ? r.userId() : r.param("userId"), out);
			out = MainApi.withoutPasswords(out);
			// num: what the list a row opens shows, by orderBy: 1 their customers, 2 their contacts, 3 their opportunities
			String by = r.param("orderBy");
			List<Map<String, Object>> counted = by.equals("1") ? CustomerApi.visible(r)
					: by.equals("2") ? MainApi.mine(r, "contacts") : new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : out) {
				String id = Store.str(u.get("userId"));
				u.put("num", by.equals("3") ? BusinessApi.mineOrFollowed(r, id).size() : BusinessApi.filter(counted, "userId", id).size());
			}
			return out;
		});
		Routes.post("user/addChild.do", r -> {
			Map<String, Object> parent = user(r.param("userId"));
			int n = 0;
			for (String id : r.param("clildIds").split(",")) {
				Map<String, Object> c = Store.get("users", "userId", id.trim());
				if (c != null && !id.trim().equals(r.param("userId")) && !below(r.param("userId"), id.trim())) {
					setParent(c, Store.str(parent.get("userId")));
					n++;
				}
			}
			return LoginApi.result(n > 0, n > 0 ? "添加成功" : "没有可添加的下级", "");
		});
		Routes.post("user/deleteChild.do", r -> {
			Map<String, Object> c = Store.get("users", "userId", r.param("childId"));
			if (c == null || !r.param("userId").equals(Store.str(c.get("parentId")))) {
				return LoginApi.result(false, "该用户不是您的下级", "");
			}
			setParent(c, "");
			return LoginApi.result(true, "删除成功", "");
		});
		// data dictionaries
		Routes.post("sysdict/typelist.do", r -> {
			Map<String, Map<String, Object>> byCode = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> d : Store.list("sysdicts")) {
				String code = Store.str(d.get("code"));
				if (!byCode.containsKey(code) && !Store.str(d.get("dictName")).isEmpty()) {
					Map<String, Object> t = new LinkedHashMap<String, Object>();
					t.put("code", code);
					t.put("name", Store.str(d.get("dictName")));
					byCode.put(code, t);
				}
			}
			Map<String, Object> stages = new LinkedHashMap<String, Object>();
			stages.put("code", "chancestage");
			stages.put("name", "商机阶段");
			byCode.put("chancestage", stages);
			Map<String, Object> group = new LinkedHashMap<String, Object>();
			group.put("title", "数据字典");
			group.put("list", new ArrayList<Object>(byCode.values()));
			List<Object> out = new ArrayList<Object>();
			out.add(group);
			return out;
		});
		Routes.post("sysdict/queryByCode.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : sortedDicts(r.param("code"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(d);
				for (String k : new String[] { "dictName", "text", "code", "dictId", "key" }) {
					m.put(k, Store.str(m.get(k)));
				}
				m.put("isDefault", "1".equals(Store.str(d.get("isDefault"))) ? 1 : 0);
				out.add(m);
			}
			return out;
		});
		Routes.post("sysdict/save.do", r -> {
			String code = r.param("code");
			if (r.param("text").trim().isEmpty()) {
				return LoginApi.result(false, "名称不能为空", "");
			}
			int key = 0;
			for (Map<String, Object> d : Store.where("sysdicts", "code", code)) {
				if (Store.str(d.get("text")).equals(r.param("text").trim())) {
					return LoginApi.result(false, "名称已存在", "");
				}
				key = Math.max(key, (int) MainApi.number(d.get("key")));
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("dictId", "");
			d.put("compId", Store.str(r.user.get("compId")));
			d.put("code", code);
			d.put("dictName", r.param("dictName"));
			d.put("key", String.valueOf(key + 1));
			d.put("text", r.param("text").trim());
			d.put("name", r.param("text").trim());
			d.put("memo", "");
			d.put("orderby", String.valueOf(key + 1));
			d.put("state", "1");
			Store.save("sysdicts", "dictId", d);
			return LoginApi.result(true, "添加成功", "");
		});
		Routes.post("sysdict/update.do", r -> {
			Map<String, Object> d = dict(r.param("dictId"));
			d.put("text", r.param("text"));
			d.put("name", r.param("text"));
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("sysdict/delete.do", r -> {
			dict(r.param("dictId"));
			Store.delete("sysdicts", "dictId", r.param("dictId"));
			return LoginApi.result(true, "删除成功", "");
		});
		Routes.post("sysdict/orderBy.do", r -> {
			List<Map<String, Object>> order = Store.GSON.fromJson(r.param("dictJson"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			for (Map<String, Object> o : order) {
				Map<String, Object> d = Store.get("sysdicts", "dictId", Store.str(o.get("dictId")));
				if (d != null) {
					d.put("orderby", Store.str(o.get("orderby")));
				}
			}
			return LoginApi.result(true, "排序成功", "");
		});
		Routes.post("sysdict/updateDefault.do", r -> {
			Map<String, Object> d = dict(r.param("dictId"));
			for (Map<String, Object> o : Store.where("sysdicts", "code", Store.str(d.get("code")))) {
				o.put("isDefault", "0");
			}
			d.put("isDefault", "1");
			return LoginApi.result(true, "已设为默认", "");
		});
		Routes.post("sysdict/clearDefault.do", r -> {
			for (Map<String, Object> o : Store.where("sysdicts", "code", r.param("code"))) {
				o.put("isDefault", "0");
			}
			return LoginApi.result(true, "已取消默认", "");
		});
		// opportunity stages (the chanceStages of the company, each with its childList of work items)
		Routes.post("chanceStage/save.do", r -> {
			String pct = checkStage(r, null);
			Map<String, Object> st = new LinkedHashMap<String, Object>();
			st.put("chanceStageId", "");
			st.put("chanceStageName", r.param("chanceStageName").trim());
			st.put("percentage", pct);
			st.put("orderBy", String.valueOf(Store.list("chanceStages").size()));
			st.put("childList", new ArrayList<Object>());
			return LoginApi.result(true, "添加成功", Store.GSON.toJson(Store.save("chanceStages", "chanceStageId", st)));
		});
		Routes.post("chanceStage/update.do", r -> {
			Map<String, Object> st = stage(r.param("chanceStageId"));
			st.put("percentage", checkStage(r, st));
			st.put("chanceStageName", r.param("chanceStageName").trim());
			return LoginApi.result(true, "修改成功", Store.GSON.toJson(st));
		});
		Routes.post("chanceStage/delete.do", r -> {
			Map<String, Object> st = stage(r.param("chanceStageId"));
			if (!Store.where("chances", "stage", Store.str(st.get("chanceStageId"))).isEmpty()) {
				return LoginApi.result(false, "该阶段下还有商机，不能删除", "");
			}
			Store.delete("chanceStages", "chanceStageId", r.param("chanceStageId"));
			return LoginApi.result(true, "删除成功", "");
		});
		Routes.post("chanceStage/saveStageItem.do", r -> {
			Map<String, Object> st = stage(r.param("chanceStageId"));
			List<Map<String, Object>> items = Store.GSON.fromJson(r.param("chanceStageItemJson"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			List<Object> kept = new ArrayList<Object>();
			int next = 1;
			for (Object o : st.get("childList") instanceof List ? (List<?>) st.get("childList") : new ArrayList<Object>()) {
				next = Math.max(next, (int) MainApi.number(((Map<?, ?>) o).get("itemId")) + 1);
			}
			for (Map<String, Object> it : items == null ? new ArrayList<Map<String, Object>>() : items) {
				if (("," + r.param("removeIds") + ",").contains("," + Store.str(it.get("itemId")) + ",")) {
					continue;
				}
				if (Store.str(it.get("itemId")).isEmpty() || MainApi.number(it.get("itemId")) <= 0) {
					it.put("itemId", next++);
				}
				it.put("chanceStageId", MainApi.number(st.get("chanceStageId")));
				kept.add(it);
			}
			st.put("childList", kept);
			return LoginApi.result(true, "保存成功", "");
		});
		// feedback
		Routes.post("sysFeedback/addFeedback.do", r -> {
			Map<String, Object> f = Store.GSON.fromJson(r.param("feedbackJson"), new TypeToken<Map<String, Object>>() {
			}.getType());
			if (f == null || Store.str(f.get("content")).trim().isEmpty() && Store.str(f.get("voicePath")).isEmpty()) {
				return LoginApi.result(false, "意见内容不能为空", "");
			}
			f.put("feedbackId", "");
			f.put("createTime", Store.now());
			Store.save("feedbacks", "feedbackId", f);
			return LoginApi.result(true, "提交成功", "");
		});
	}

	static Map<String, Object> user(String userId) throws Refused {
		Map<String, Object> u = Store.get("users", "userId", userId);
		if (u == null) {
			throw new Refused("用户不存在");
		}
		return u;
	}

	static Map<String, Object> stage(String id) throws Refused {
		Map<String, Object> st = Store.get("chanceStages", "chanceStageId", id);
		if (st == null) {
			throw new Refused("阶段不存在");
		}
		return st;
	}

	/** A stage needs a name not used by another stage and a win rate from 0 to 100; returns the rate. */
	static String checkStage(Req r, Map<String, Object> self) throws Refused {
		String name = r.param("chanceStageName").trim();
		if (name.isEmpty()) {
			throw new Refused("请输入阶段名称");
		}
		for (Map<String, Object> o : Store.list("chanceStages")) {
			if (o != self && name.equals(Store.str(o.get("chanceStageName")))) {
				throw new Refused("阶段名称已存在");
			}
		}
		double pct = MainApi.number(r.param("percentage"));
		if (pct < 0 || pct > 100) {
			throw new Refused("赢率须在0到100之间");
		}
		return String.valueOf((int) pct);
	}

	static Map<String, Object> dict(String dictId) throws Refused {
		Map<String, Object> d = Store.get("sysdicts", "dictId", dictId);
		if (d == null) {
			throw new Refused("字典项不存在");
		}
		return d;
	}

	static List<Map<String, Object>> sortedDicts(String code) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(Store.where("sysdicts", "code", code));
		l.sort((a, b) -> Double.compare(MainApi.number(a.get("orderby")), MainApi.number(b.get("orderby"))));
		return l;
	}

	/** True when user {@code id} is somewhere below {@code topId} in the superior chain. */
	static boolean below(String id, String topId) {
		Map<String, Object> u = Store.get("users", "userId", id);
		for (int i = 0; u != null && i < 100; i++) {
			String p = Store.str(u.get("parentId"));
			if (p.isEmpty()) {
				return false;
			}
			if (p.equals(topId)) {
				return true;
			}
			u = Store.get("users", "userId", p);
		}
		return false;
	}

	static void descendants(String userId, List<Map<String, Object>> out) {
		for (Map<String, Object> c : Store.where("users", "parentId", userId)) {
			if (!out.contains(c) && !Store.str(c.get("userId")).equals(userId)) {
				out.add(c);
				descendants(Store.str(c.get("userId")), out);
			}
		}
	}

	static void setParent(Map<String, Object> u, String parentId) {
		u.put("parentId", parentId);
	}

	/** The caller's company users as the app's Friend rows (superior name and subordinate count filled in). */
	static List<Map<String, Object>> friends(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : friendsOf(MainApi.users(r))) {
			if (Store.str(u.get("userName")).contains(r.param("userName"))) {
				out.add(u);
			}
		}
		return out;
	}

	static List<Map<String, Object>> friendsOf(List<Map<String, Object>> users) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : MainApi.withoutPasswords(users)) {
			Map<String, Object> f = new LinkedHashMap<String, Object>(u);
			Map<String, Object> p = Store.get("users", "userId", Store.str(u.get("parentId")));
			f.put("parentId", p == null ? "" : Store.str(p.get("userId")));
			f.put("parentName", p == null ? "" : Store.str(p.get("userName")));
			f.put("childUserNum", Store.where("users", "parentId", Store.str(u.get("userId"))).size());
			f.put("departName", Store.str(u.get("departName")));
			f.put("post", Store.str(u.get("post")));
			out.add(f);
		}
		return out;
	}

	static Map<String, Object> records(List<Map<String, Object>> l, String pageNo) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("records", Store.page(l, pageNo, "10"));
		m.put("total", l.size());
		return m;
	}
}
