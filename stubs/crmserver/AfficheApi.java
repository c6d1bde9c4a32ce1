// Stand-in for the app's backend (which cannot be had here): notices (affiche) and system messages
// of the local replacement server.
package crmserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AfficheApi implements Module {

	@Override
	public void register() {
		Routes.post("affiche/list.do", r -> page(r, visible(r, "")));
		Routes.post("affiche/search.do", r -> page(r, visible(r, r.param("keywords"))));
		Routes.post("affiche/view.do", r -> {
			Map<String, Object> a = Store.get("affiches", "afficheId", r.param("afficheId"));
			if (a == null) {
				throw new Refused("公告不存在");
			}
			if (!read(a, r.userId())) {
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put("afficheId", a.get("afficheId"));
				s.put("userId", r.userId());
				s.put("skimTime", Store.now());
				Store.save("afficheSkims", "skimId", s);
			}
			Map<String, Object> m = row(a, r.userId());
			m.put("afficheContent", Store.str(a.get("afficheContent")));
			m.put("fileName", Store.str(a.get("fileName")));
			m.put("filePath", Store.str(a.get("filePath")));
			m.put("fileSize", Store.str(a.get("fileSize")).isEmpty() ? "0" : Store.str(a.get("fileSize")));
			List<Map<String, Object>> readers = readers(a);
			int skimed = 0;
			for (Map<String, Object> u : readers) {
				if (read(a, u.get("userId"))) {
					skimed++;
				}
			}
			m.put("allSkimNum", readers.size());
			m.put("skimedNum", skimed);
			m.put("noSkimedNum", readers.size() - skimed);
			m.put("viewType", Integer.parseInt(Store.str(a.get("viewType")).isEmpty() ? "1" : Store.str(a.get("viewType"))));
			return m;
		});
		Routes.post("affiche/afficheUserList.do", r -> {
			Map<String, Object> a = Store.get("affiches", "afficheId", r.param("afficheId"));
			if (a == null) {
				throw new Refused("公告不存在");
			}
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : readers(a)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("userId", Long.parseLong(Store.str(u.get("userId"))));
				m.put("userName", Store.str(u.get("userName")));
				m.put("departName", Store.str(u.get("departName")));
				m.put("post", Store.str(u.get("post")));
				m.put("minPhoto", Store.str(u.get("minPhoto")));
				Map<String, Object> s = skim(a, u.get("userId"));
				m.put("skimState", s == null ? 0 : 1);
				m.put("skimTime", s == null ? "" : Store.str(s.get("skimTime")));
				out.add(m);
			}
			return out;
		});
		Routes.post("affiche/pubAffiche.do", r -> {
			if (r.param("afficheTitle").trim().isEmpty() || r.param("afficheType").isEmpty()) {
				return LoginApi.result(false, "公告标题和类型不能为空", "");
			}
			Map<String, Object> a = r.record();
			a.put("createUserId", r.userId());
			a.put("pubTime", Store.now());
			Store.save("affiches", "afficheId", a);
			return LoginApi.result(true, "发布成功", "");
		});
		Routes.post("affiche/getAfficheTypeDefault.do", r -> {
			List<Map<String, Object>> types = Store.where("sysdicts", "code", "affichetype");
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("afficheType", types.isEmpty() ? "" : Store.str(types.get(0).get("key")));
			m.put("afficheTypeDisplay", types.isEmpty() ? "" : Store.str(types.get(0).get("text")));
			return m;
		});
		// attachments of notices, secret orders and shares (upload/FileUploader.uploadWithName): kept on the file host
		Routes.post("/service//android/file/upload2.do", r -> {
			if (r.file("file").isEmpty()) {
				throw new Refused("没有上传的文件");
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("filePath", r.file("file"));
			m.put("fileName", r.param("fileName"));
			return m;
		});
		// system messages: written by the server for a company (or for every company when compId is empty)
		Routes.post("systemMsg/list.do", r -> {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : Store.list("systemMsgs")) {
				String comp = Store.str(m.get("compId"));
				if (comp.isEmpty() || comp.equals(Store.str(r.user.get("compId")))) {
					mine.add(m);
				}
			}
			Collections.reverse(mine);
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("pushMsgList", Store.page(mine, r.param("pageNo"), "10"));
			return out;
		});
		Routes.post("systemMsg/view.do", r -> {
			Map<String, Object> m = Store.get("systemMsgs", "pushMsgId", r.param("pushMsgId"));
			if (m == null) {
				throw new Refused("通知不存在");
			}
			return m;
		});
	}

	/** The caller's company notices the caller may see, newest and top ones first, matching keywords. */
	static List<Map<String, Object>> visible(Req r, String keywords) {
		List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> rest = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : MainApi.mine(r, "affiches")) {
			if (!reaches(a, r.user) || !Store.str(a.get("afficheTitle")).contains(keywords)) {
				continue;
			}
			("1".equals(Store.str(a.get("top"))) ? top : rest).add(0, row(a, r.userId()));
		}
		top.addAll(rest);
		return top;
	}

	static Map<String, Object> page(Req r, List<Map<String, Object>> list) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("totalCount", list.size());
		out.put("records", Store.page(list, r.param("pageNo"), "10"));
		return out;
	}

	static Map<String, Object> row(Map<String, Object> a, Object userId) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("afficheId", Store.str(a.get("afficheId")));
		m.put("afficheTitle", Store.str(a.get("afficheTitle")));
		m.put("pubTime", Store.str(a.get("pubTime")));
		m.put("createrName", userName(a.get("createUserId")));
		m.put("skimState", read(a, userId) ? "1" : "0");
		m.put("top", "1".equals(Store.str(a.get("top"))) ? "1" : "0");
		m.put("afficheType", Store.str(a.get("afficheType")));
		Map<String, Object> type = null;
		for (Map<String, Object> t : Store.where("sysdicts", "code", "affichetype")) {
			if (Store.str(t.get("key")).equals(Store.str(a.get("afficheType")))) {
				type = t;
			}
		}
		m.put("afficheTypeDisplay", type == null ? "" : Store.str(type.get("text")));
		return m;
	}

	/** viewType 2: only the chosen users and departments (and the publisher); otherwise everyone. */
	static boolean reaches(Map<String, Object> a, Map<String, Object> user) {
		if (!"2".equals(Store.str(a.get("viewType")))) {
			return true;
		}
		return Store.str(a.get("createUserId")).equals(Store.str(user.get("userId")))
				|| listed(a.get("userIds"), user.get("userId")) || listed(a.get("departIds"), user.get("departId"));
	}

	static boolean listed(Object ids, Object id) {
		return Arrays.asList(Store.str(ids).split(",")).contains(Store.str(id));
	}

	static List<Map<String, Object>> readers(Map<String, Object> a) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Map<String, Object> creator = Store.get("users", "userId", a.get("createUserId"));
		for (Map<String, Object> u : Store.where("users", "compId", creator == null ? a.get("compId") : creator.get("compId"))) {
			if (reaches(a, u)) {
				out.add(u);
			}
		}
		return out;
	}

	static Map<String, Object> skim(Map<String, Object> a, Object userId) {
		for (Map<String, Object> s : Store.where("afficheSkims", "afficheId", a.get("afficheId"))) {
			if (Store.str(s.get("userId")).equals(Store.str(userId))) {
				return s;
			}
		}
		return null;
	}

	static boolean read(Map<String, Object> a, Object userId) {
		return skim(a, userId) != null;
	}

	static String userName(Object userId) {
		Map<String, Object> u = Store.get("users", "userId", userId);
		return u == null ? "" : Store.str(u.get("userName"));
	}
}
