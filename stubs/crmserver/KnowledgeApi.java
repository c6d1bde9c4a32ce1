// Stand-in for the app's backend (which cannot be had here): the knowledge base (知识库) of the local
// replacement server. Folders and files are put in on the web side, so they come from the seed files;
// the colour marks are each user's own.
package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class KnowledgeApi implements Module {

	interface Filter {
		boolean take(Map<String, Object> x, String color);
	}

	@Override
	public void register() {
		Routes.post("knowledge/list.do", r -> {
			String parent = root(r.param("typeId")) ? "" : r.param("typeId");
			return folder(r, (x, c) -> parent.equals(Store.str(x.get("parentId"))),
					(x, c) -> parent.equals(Store.str(x.get("typeId"))));
		});
		Routes.post("knowledge/queryBykey.do", r -> {
			String key = r.param("queryString");
			return folder(r, (x, c) -> Store.str(x.get("typeName")).contains(key),
					(x, c) -> Store.str(x.get("fileName")).contains(key) || Store.str(x.get("label")).contains(key));
		});
		Routes.post("knowledge/searchByColor.do", r -> {
			String color = r.param("color");
			return folder(r, (x, c) -> !color.isEmpty() && color.equals(c), (x, c) -> !color.isEmpty() && color.equals(c));
		});
		Routes.post("knowledge/markColor.do", r -> {
			List<Map<String, Object>> marks = Store.GSON.fromJson(r.param("jsonStr"),
					new TypeToken<List<Map<String, Object>>>() {}.getType());
			if (marks == null) {
				return LoginApi.result(false, "没有要保存的标记", "");
			}
			for (Map<String, Object> m : marks) {
				Map<String, Object> old = mark(r.userId(), Store.str(m.get("type")), Store.str(m.get("id")));
				Map<String, Object> rec = old == null ? new LinkedHashMap<String, Object>() : old;
				rec.put("userId", r.userId());
				rec.put("type", Store.str(m.get("type")));
				rec.put("id", Store.str(m.get("id")));
				rec.put("color", Store.str(m.get("color")));
				Store.save("knowledgeColors", "markId", rec);
			}
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("knowledge/view.do", r -> {
			Map<String, Object> k = Store.get("knowledges", "knowledgeId", r.param("knowledgeId"));
			if (k == null) {
				throw new Refused("文件不存在");
			}
			Map<String, Object> m = file(r, k);
			m.put("folderPath", path(Store.str(k.get("typeId"))));
			return m;
		});
	}

	static boolean root(String typeId) {
		return typeId.isEmpty() || "0".equals(typeId) || "null".equals(typeId);
	}

	/** The folders and files the filters take, as {type: [...], list: [...]}. */
	static Map<String, Object> folder(Req r, Filter folders, Filter files) {
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : MainApi.mine(r, "knowledgeTypes")) {
			String color = color(r.userId(), "1", t.get("typeId"));
			if (folders.take(t, color)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("typeId", Store.str(t.get("typeId")));
				m.put("typeName", Store.str(t.get("typeName")));
				m.put("typeMemo", Store.str(t.get("typeMemo")));
				m.put("color", color);
				m.put("childTypeCount", String.valueOf(Store.where("knowledgeTypes", "parentId", t.get("typeId")).size()
						+ Store.where("knowledges", "typeId", t.get("typeId")).size()));
				types.add(m);
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> k : MainApi.mine(r, "knowledges")) {
			if (files.take(k, color(r.userId(), "2", k.get("knowledgeId")))) {
				list.add(file(r, k));
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("type", "1".equals(r.param("pageNo")) || r.param("pageNo").isEmpty() ? types : new ArrayList<Object>());
		out.put("list", Store.page(list, r.param("pageNo"), "10"));
		return out;
	}

	static Map<String, Object> file(Req r, Map<String, Object> k) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("knowledgeId", Store.str(k.get("knowledgeId")));
		m.put("color", color(r.userId(), "2", k.get("knowledgeId")));
		m.put("descr", Store.str(k.get("descr")));
		m.put("fileName", Store.str(k.get("fileName")));
		m.put("filepath", Store.str(k.get("filepath")));
		m.put("filesize", Long.parseLong(Store.str(k.get("filesize")).isEmpty() ? "0" : Store.str(k.get("filesize"))));
		m.put("label", Store.str(k.get("label")));
		m.put("userName", AfficheApi.userName(k.get("userId")));
		m.put("createTime", Store.str(k.get("createTime")));
		m.put("localFileName", Store.str(k.get("fileName")));
		return m;
	}

	static String path(String typeId) {
		Map<String, Object> t = Store.get("knowledgeTypes", "typeId", typeId);
		return t == null ? "" : path(Store.str(t.get("parentId"))) + Store.str(t.get("typeName")) + "/";
	}

	static Map<String, Object> mark(String userId, String type, String id) {
		for (Map<String, Object> m : Store.where("knowledgeColors", "userId", userId)) {
			if (type.equals(Store.str(m.get("type"))) && id.equals(Store.str(m.get("id")))) {
				return m;
			}
		}
		return null;
	}

	static String color(String userId, String type, Object id) {
		Map<String, Object> m = mark(userId, type, Store.str(id));
		return m == null ? "" : Store.str(m.get("color"));
	}
}
