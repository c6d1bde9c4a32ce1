// Stand-in for the app's backend (which cannot be had here): the work circle (dynamic feed) of the
// local replacement server.
package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.reflect.TypeToken;

public class DynamicApi implements Module {

	interface Filter {
		boolean take(Map<String, Object> d);
	}

	@Override
	public void register() {
		Routes.post("dynamic/save.do", r -> {
			Map<String, Object> json = json(r.param("dynamicJson"));
			if (Store.str(json.get("content")).trim().isEmpty() && Store.str(json.get("dynImgs")).isEmpty()
					&& Store.str(json.get("voicePath")).isEmpty() && Store.str(json.get("filePath")).isEmpty()) {
				return LoginApi.result(false, "分享内容不能为空", "");
			}
			save(r, json, 1);
			return LoginApi.result(true, "发布成功", "");
		});
		Routes.post("dynamic/retransmit.do", r -> {
			Map<String, Object> json = json(r.param("dynamicJson"));
			if (Store.get("dynamics", "dynId", json.get("refId")) == null) {
				return LoginApi.result(false, "原动态已删除", "");
			}
			save(r, json, 2);
			return LoginApi.result(true, "转发成功", "");
		});
		Routes.post("dynamic/list.do", r -> {
			String subType = r.param("subType");
			Filter ofType = d -> subType.isEmpty() || "0".equals(subType) || subType.equals(Store.str(d.get("type")));
			Map<String, Object> out = records(r, ofType);
			// the ones after the newest the feed held (lastDate)
			out.put("lastNum", records(r, d -> ofType.take(d)
					&& Store.str(d.get("createTime")).compareTo(r.param("lastDate")) > 0).get("totalCount"));
			return out;
		});
		Routes.post("dynamic/search.do", r -> records(r, d -> text(d).contains(r.param("queryStr"))));
		Routes.post("dynamic/dynFavList.do", r -> records(r, d -> mark("dynFavs", d, r.userId()) != null));
		Routes.post("dynamic/myCreateDynamicList.do", r -> records(r, d -> (r.param("userId").isEmpty() ? r.userId() : r.param("userId"))
				.equals(Store.str(d.get("createUser")))));
		Routes.post("dynamic/refDynlist.do", r -> records(r, d -> r.userId().equals(Store.str(d.get("createUser")))
				&& "2".equals(Store.str(d.get("type")))));
		Routes.Handler atMyDynamics = r -> {
			String who = r.param("userId").isEmpty() ? r.param("loginUserId") : r.param("userId");
			return records(r, d -> atUser(Store.str(d.get("content")), who));
		};
		Routes.post("dynamic/atMyDynamicList.do", atMyDynamics);
		// the work-circle reminders (工作圈提醒) list the same items as the feed's own lists
		Routes.post("systips/atMyDynamicList.do", atMyDynamics);
		// departSearchType 1: shared by the department's members, 2: sent to the department
		Routes.post("dynamic/departDynamicList.do", r -> records(r, d -> {
			if ("2".equals(r.param("departSearchType"))) {
				return AfficheApi.listed(d.get("departIds"), r.param("departId"));
			}
			Map<String, Object> u = Store.get("users", "userId", d.get("createUser"));
			return u != null && Store.str(u.get("departId")).equals(r.param("departId"));
		}));
		Routes.post("dynamic/dynView.do", r -> dynamic(dyn(r.param("dynId")), r.userId()));
		Routes.post("dynamic/delDyn.do", r -> {
			Map<String, Object> d = dyn(r.param("dynId"));
			if (!r.userId().equals(Store.str(d.get("createUser")))) {
				return LoginApi.result(false, "只能删除自己的动态", "");
			}
			d.put("state", 0);
			return LoginApi.result(true, "删除成功", "");
		});
		Routes.post("dynamic/upDyn.do", r -> toggle(r, "dynUps", "已赞", "已取消赞"));
		Routes.post("dynamic/favDyn.do", r -> toggle(r, "dynFavs", "已收藏", "已取消收藏"));
		// 我收到的赞: the likes others gave my dynamics, newest first
		Routes.Handler upMy = r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> up : Store.list("dynUps")) {
				Map<String, Object> d = Store.get("dynamics", "dynId", up.get("dynId"));
				if (d != null && "1".equals(Store.str(d.get("state"))) && r.userId().equals(Store.str(d.get("createUser")))
						&& !r.userId().equals(Store.str(up.get("userId")))) {
					Map<String, Object> u = Store.get("users", "userId", up.get("userId"));
					Map<String, Object> dc = new LinkedHashMap<String, Object>();
					dc.put("content", Store.str(d.get("content")).isEmpty() ? "[]" : Store.str(d.get("content")));
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("dynId", Store.str(d.get("dynId")));
					m.put("type", Integer.parseInt(Store.str(d.get("type"))));
					m.put("dynContent", Store.GSON.toJson(dc));
					m.put("createTime", Store.str(up.get("createTime")));
					m.put("channel", Store.str(d.get("channel")));
					m.put("userId", Store.str(up.get("userId")));
					m.put("userName", u == null ? "" : Store.str(u.get("userName")));
					m.put("minPhoto", u == null ? "" : Store.str(u.get("minPhoto")));
					list.add(0, m);
				}
			}
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("totalCount", list.size());
			out.put("records", Store.page(list, r.param("pageNo"), "10"));
			return out;
		};
		Routes.post("dynamic/upMyDynamicList.do", upMy);
		Routes.post("systips/upMyDynamicList.do", upMy);
		// a person named in an item (DynamicUtil, the detail screens)
		Routes.post("user/getUserByUserId.do", r -> {
			Map<String, Object> u = Store.get("users", "userId", r.param("userId"));
			if (u == null) {
				throw new Refused("用户不存在");
			}
			return MainApi.withoutPasswords(java.util.Collections.singletonList(u)).get(0);
		});
		Routes.post("dynamic/dynUpList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> up : Store.where("dynUps", "dynId", r.param("dynId"))) {
				Map<String, Object> u = Store.get("users", "userId", up.get("userId"));
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("userId", Store.str(up.get("userId")));
				m.put("userName", u == null ? "" : Store.str(u.get("userName")));
				m.put("minPhoto", u == null ? "" : Store.str(u.get("minPhoto")));
				out.add(m);
			}
			return out;
		});
		Routes.post("dynamic/saveReply.do", r -> {
			Map<String, Object> d = dyn(r.param("dynId"));
			Map<String, Object> json = json(r.param("replyJson"));
			if (Store.str(json.get("replyTxt")).trim().isEmpty() && Store.str(json.get("replyVoicePath")).isEmpty()
					&& Store.str(json.get("imgList")).isEmpty()) {
				return LoginApi.result(false, "回复内容不能为空", "");
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("dynId", d.get("dynId"));
			reply.put("replyUser", r.userId());
			reply.put("replyTime", Store.now());
			reply.put("replyTxt", Store.GSON.toJson(segments(r, Store.str(json.get("replyTxt")))));
			for (String k : new String[] { "replyChannel", "replyVoicePath", "replyVoiceSize",
					"replyVoiceDuration", "imgList", "thumbImg", "replythumb" }) {
				reply.put(k, Store.str(json.get(k)));
			}
			Store.save("dynReplies", "replyId", reply);
			return LoginApi.result(true, "回复成功", "");
		});
		Routes.post("dynamic/dynReplyList.do", r -> {
			Map<String, Object> d = dyn(r.param("dynId"));
			List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> reply : Store.where("dynReplies", "dynId", d.get("dynId"))) {
				replies.add(reply(reply));
			}
			Map<String, Object> pager = new LinkedHashMap<String, Object>();
			pager.put("totalCount", replies.size());
			pager.put("records", Store.page(replies, r.param("pageNo"), "10"));
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("pager", Store.GSON.toJson(pager));
			out.put("receiverStr", receiverStr(d));
			return out;
		});
		Routes.Handler atMyReplies = r -> replies(r, reply -> atUser(Store.str(reply.get("replyTxt")), r.param("loginUserId")));
		Routes.post("dynamic/atMyReplyDynamicList.do", atMyReplies);
		Routes.post("systips/atMyReplyDynamicList.do", atMyReplies);
		// 回复我的: others' replies to my dynamics
		Routes.post("systips/replyMyDynamicList.do", r -> replies(r, reply -> !r.userId().equals(Store.str(reply.get("replyUser")))
				&& r.userId().equals(Store.str(Store.get("dynamics", "dynId", reply.get("dynId")).get("createUser")))));
		Routes.post("dynamic/myReplyDynamicList.do", r -> {
			String who = r.param("userId").isEmpty() ? r.param("loginUserId") : r.param("userId");
			return replies(r, reply -> who.equals(Store.str(reply.get("replyUser"))));
		});
		Routes.post("dynamic/receiverList.do", r -> {
			Map<String, Object> d = dyn(r.param("dynId"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			if (AfficheApi.listed(d.get("departIds"), "-1")) { // the whole company
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("dynId", Store.str(d.get("dynId")));
				m.put("type", 1);
				m.put("departId", "-1");
				m.put("userId", "0");
				m.put("receiverDepartName", Store.str(r.user.get("compName")));
				m.put("receiverName", Store.str(r.user.get("compName")));
				out.add(m);
			}
			for (String id : Store.str(d.get("departIds")).split(",")) {
				Map<String, Object> dep = Store.get("departs", "departId", id);
				if (dep != null) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("dynId", Store.str(d.get("dynId")));
					m.put("type", 1);
					m.put("departId", id);
					m.put("userId", "0");
					m.put("num", String.valueOf(Store.where("users", "departId", id).size()));
					m.put("receiverDepartName", Store.str(dep.get("departName")));
					m.put("receiverName", Store.str(dep.get("departName")));
					out.add(m);
				}
			}
			for (String id : Store.str(d.get("userIds")).split(",")) {
				Map<String, Object> u = Store.get("users", "userId", id);
				if (u != null) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("dynId", Store.str(d.get("dynId")));
					m.put("type", 2);
					m.put("userId", id);
					m.put("departId", "0");
					m.put("receiverName", Store.str(u.get("userName")));
					m.put("receiverPhoto", Store.str(u.get("minPhoto")));
					m.put("receiverPhone", Store.str(u.get("phone")));
					m.put("receiverDepartName", Store.str(u.get("departName")));
					m.put("receiverPost", Store.str(u.get("post")));
					out.add(m);
				}
			}
			return out;
		});
	}

	static Map<String, Object> json(String text) {
		Map<String, Object> m = Store.GSON.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		return m == null ? new LinkedHashMap<String, Object>() : m;
	}

	static Map<String, Object> dyn(String dynId) throws Refused {
		Map<String, Object> d = Store.get("dynamics", "dynId", dynId);
		if (d == null) {
			throw new Refused("动态不存在");
		}
		return d;
	}

	/** Stores a dynamic of the given type (1 share, 2 forward, 8 work report...) from the app's JSON. */
	static Map<String, Object> save(Req r, Map<String, Object> json, int type) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("compId", r.user.get("compId"));
		d.put("createUser", r.userId());
		d.put("createTime", Store.now());
		d.put("type", type);
		d.put("state", 1);
		d.put("content", Store.GSON.toJson(segments(r, Store.str(json.get("content")))));
		for (String k : new String[] { "channel", "location", "longitude", "latitude", "voicePath", "voiceSize",
				"voiceDuration", "filePath", "fileName", "fileSize", "dynImgs", "thumbImg", "dynthumb", "userIds",
				"departIds", "refId", "relationCustom", "relationChance", "relationContact" }) {
			d.put(k, Store.str(json.get(k)));
		}
		return Store.save("dynamics", "dynId", d);
	}

	/** The app's text with "@name" mentions, as the list of {type,text,dataId,dataTitle}: 3 a user, 4 a department. */
	static List<Map<String, Object>> segments(Req r, String text) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Matcher m = Pattern.compile("@[^@\\s]+").matcher(text);
		int last = 0;
		while (m.find()) {
			if (m.start() > last) {
				out.add(segment(0, text.substring(last, m.start()), null, null));
			}
			String name = m.group().substring(1);
			Map<String, Object> seg = segment(0, m.group(), null, null);
			for (Map<String, Object> u : MainApi.users(r)) {
				if (name.equals(Store.str(u.get("userName")))) {
					seg = segment(3, m.group(), Store.str(u.get("userId")), name);
				}
			}
			for (Map<String, Object> dep : MainApi.mine(r, "departs")) {
				if (name.equals(Store.str(dep.get("departName")))) {
					seg = segment(4, m.group(), Store.str(dep.get("departId")), name);
				}
			}
			out.add(seg);
			last = m.end();
		}
		if (last < text.length()) {
			out.add(segment(0, text.substring(last), null, null));
		}
		return out;
	}

	static Map<String, Object> segment(int type, String text, String dataId, String dataTitle) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("type", type);
		s.put("text", text);
		if (dataId != null) {
			s.put("dataId", dataId);
			s.put("dataTitle", dataTitle);
		}
		return s;
	}

	static boolean atUser(String content, String userId) {
		try {
			List<Map<String, Object>> segs = Store.GSON.fromJson(content, new TypeToken<List<Map<String, Object>>>() {}.getType());
			for (Map<String, Object> s : segs) {
				if ("3".equals(Store.str(s.get("type"))) && userId.equals(Store.str(s.get("dataId")))) {
					return true;
				}
			}
		} catch (RuntimeException e) {
			// not a mention list
		}
		return false;
	}

	static String text(Map<String, Object> d) {
		StringBuilder sb = new StringBuilder();
		try {
			List<Map<String, Object>> segs = Store.GSON.fromJson(Store.str(d.get("content")),
					new TypeToken<List<Map<String, Object>>>() {}.getType());
			for (Map<String, Object> s : segs) {
				sb.append(Store.str(s.get("text")));
			}
		} catch (RuntimeException e) {
			sb.append(Store.str(d.get("content")));
		}
		return sb.toString();
	}

	/** Whether the user may see the dynamic: its author, everyone when no receivers or the whole company (-1) were chosen, or a chosen one. */
	static boolean reaches(Map<String, Object> d, Map<String, Object> user) {
		if (Store.str(d.get("userIds")).isEmpty() && Store.str(d.get("departIds")).isEmpty() || AfficheApi.listed(d.get("departIds"), "-1")) {
			return true;
		}
		return Store.str(d.get("createUser")).equals(Store.str(user.get("userId")))
				|| AfficheApi.listed(d.get("userIds"), user.get("userId"))
				|| AfficheApi.listed(d.get("departIds"), user.get("departId"));
	}

	static Map<String, Object> records(Req r, Filter f) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : MainApi.mine(r, "dynamics")) {
			if ("1".equals(Store.str(d.get("state"))) && reaches(d, r.user) && f.take(d)) {
				list.add(0, dynamic(d, r.userId()));
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("totalCount", list.size());
		out.put("records", Store.page(list, r.param("pageNo"), "10"));
		return out;
	}

	static Map<String, Object> replies(Req r, Filter f) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> reply : Store.list("dynReplies")) {
			Map<String, Object> d = Store.get("dynamics", "dynId", reply.get("dynId"));
			if (d != null && "1".equals(Store.str(d.get("state"))) && f.take(reply)) {
				list.add(0, reply(reply));
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("totalCount", list.size());
		out.put("records", Store.page(list, r.param("pageNo"), "10"));
		return out;
	}

	static Map<String, Object> mark(String coll, Map<String, Object> d, Object userId) {
		for (Map<String, Object> m : Store.where(coll, "dynId", d.get("dynId"))) {
			if (Store.str(m.get("userId")).equals(Store.str(userId))) {
				return m;
			}
		}
		return null;
	}

	/** state "0" adds the caller's like/favourite, any other state removes it. */
	static Map<String, Object> toggle(Req r, String coll, String added, String removed) throws Refused {
		Map<String, Object> d = dyn(r.param("dynId"));
		Map<String, Object> m = mark(coll, d, r.userId());
		if ("1".equals(r.param("state"))) { // the app sends 1 to mark, 0 to take the mark back
			if (m == null) {
				m = new LinkedHashMap<String, Object>();
				m.put("dynId", d.get("dynId"));
				m.put("userId", r.userId());
				m.put("createTime", Store.now());
				Store.save(coll, "markId", m);
			}
			return LoginApi.result(true, added, "");
		}
		if (m != null) {
			Store.list(coll).remove(m);
		}
		return LoginApi.result(true, removed, "");
	}

	static String receiverStr(Map<String, Object> d) {
		StringBuilder sb = new StringBuilder(AfficheApi.listed(d.get("departIds"), "-1") ? "全公司" : "");
		for (String id : Store.str(d.get("departIds")).split(",")) {
			Map<String, Object> dep = Store.get("departs", "departId", id);
			if (dep != null) {
				sb.append(sb.length() > 0 ? "," : "").append(Store.str(dep.get("departName")));
			}
		}
		for (String id : Store.str(d.get("userIds")).split(",")) {
			Map<String, Object> u = Store.get("users", "userId", id);
			if (u != null) {
				sb.append(sb.length() > 0 ? "," : "").append(Store.str(u.get("userName")));
			}
		}
		return sb.toString();
	}

	/** A dynamic as JsonParser.parseDynamicObject reads it (every key present). */
	static Map<String, Object> dynamic(Map<String, Object> d, String userId) {
		Map<String, Object> u = Store.get("users", "userId", d.get("createUser"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("dynId", Store.str(d.get("dynId")));
		m.put("receiverStr", receiverStr(d));
		m.put("content", Store.str(d.get("content")).isEmpty() ? "[]" : Store.str(d.get("content")));
		m.put("createUser", Store.str(d.get("createUser")));
		m.put("createUserName", u == null ? "" : Store.str(u.get("userName")));
		m.put("createrUserPhoto", u == null ? "" : Store.str(u.get("minPhoto")));
		m.put("phone", u == null ? "" : Store.str(u.get("phone")));
		m.put("createTime", Store.str(d.get("createTime")));
		m.put("channel", Store.str(d.get("channel")));
		m.put("upState", mark("dynUps", d, userId) == null ? "0" : "1");
		m.put("favState", mark("dynFavs", d, userId) == null ? 0 : 1);
		m.put("followTime", "");
		m.put("remindTxt", "");
		m.put("remindId", "");
		m.put("state", Integer.parseInt(Store.str(d.get("state"))));
		for (String k : new String[] { "location", "longitude", "latitude", "voicePath", "voiceDuration", "voiceSize",
				"refId", "dynthumb" }) {
			m.put(k, Store.str(d.get(k)));
		}
		m.put("type", Integer.parseInt(Store.str(d.get("type"))));
		List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
		String[] thumbs = Store.str(d.get("thumbImg")).split(",");
		String[] paths = Store.str(d.get("dynImgs")).split(",");
		for (int i = 0; i < paths.length; i++) {
			if (!paths[i].isEmpty()) {
				Map<String, Object> img = new LinkedHashMap<String, Object>();
				img.put("imgId", String.valueOf(i + 1));
				img.put("imgPath", paths[i]);
				img.put("imgThumb", i < thumbs.length ? thumbs[i] : paths[i]);
				img.put("dynId", Store.str(d.get("dynId")));
				imgs.add(img);
			}
		}
		m.put("dynImgList", imgs.isEmpty() ? "" : Store.GSON.toJson(imgs));
		m.put("upNum", Store.where("dynUps", "dynId", d.get("dynId")).size());
		m.put("replyNum", Store.where("dynReplies", "dynId", d.get("dynId")).size());
		m.put("dynRelationCustList", relations(d.get("relationCustom"), "customers", "custId", "custName"));
		m.put("dynRelationChanceList", relations(d.get("relationChance"), "chances", "chanceId", "chanceName"));
		m.put("dynRelationContactList", relations(d.get("relationContact"), "contacts", "contactId", "realName"));
		String fileList = "";
		if (!Store.str(d.get("filePath")).isEmpty()) {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("dynId", Store.str(d.get("dynId")));
			f.put("fileName", Store.str(d.get("fileName")));
			f.put("filePath", Store.str(d.get("filePath")));
			f.put("fileSize", Store.str(d.get("fileSize")));
			List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
			files.add(f);
			fileList = Store.GSON.toJson(files);
		}
		m.put("fileList", fileList);
		m.put("recordLabel", "");
		m.put("markerInfo", Store.str(d.get("markerInfo")));
		if ("2".equals(Store.str(d.get("type")))) {
			Map<String, Object> ref = Store.get("dynamics", "dynId", d.get("refId"));
			m.put("refDynamic", ref == null || !"1".equals(Store.str(ref.get("state"))) ? null : dynamic(ref, userId));
		}
		return m;
	}

	static String relations(Object ids, String coll, String key, String name) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : Store.str(ids).split(",")) {
			Map<String, Object> x = Store.get(coll, key, id);
			if (x != null) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("relationId", id);
				m.put("relationName", Store.str(x.get(name)));
				out.add(m);
			}
		}
		return out.isEmpty() ? "" : Store.GSON.toJson(out);
	}

	/** A reply as the detail screen and JsonParser.parseReplies read it. */
	static Map<String, Object> reply(Map<String, Object> reply) {
		Map<String, Object> u = Store.get("users", "userId", reply.get("replyUser"));
		Map<String, Object> d = Store.get("dynamics", "dynId", reply.get("dynId"));
		Map<String, Object> creator = d == null ? null : Store.get("users", "userId", d.get("createUser"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("replyId", Integer.parseInt(Store.str(reply.get("replyId"))));
		m.put("dynId", Store.str(reply.get("dynId")));
		m.put("replyUser", Store.str(reply.get("replyUser")));
		m.put("userId", Store.str(reply.get("replyUser")));
		m.put("replyUserName", u == null ? "" : Store.str(u.get("userName")));
		m.put("minPhoto", u == null ? "" : Store.str(u.get("minPhoto")));
		m.put("replyChannel", Store.str(reply.get("replyChannel")));
		m.put("replyTime", Store.str(reply.get("replyTime")));
		m.put("replyTxt", Store.str(reply.get("replyTxt")));
		m.put("replyVoicePath", Store.str(reply.get("replyVoicePath")));
		m.put("replyVoiceSize", Store.str(reply.get("replyVoiceSize")));
		m.put("replyVoiceDuration", Store.str(reply.get("replyVoiceDuration")));
		m.put("replythumb", Store.str(reply.get("replythumb")));
		List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
		String[] thumbs = Store.str(reply.get("thumbImg")).split(",");
		String[] paths = Store.str(reply.get("imgList")).split(",");
		for (int i = 0; i < paths.length; i++) {
			if (!paths[i].isEmpty()) {
				Map<String, Object> img = new LinkedHashMap<String, Object>();
				img.put("imgId", String.valueOf(i + 1));
				img.put("imgPath", paths[i]);
				img.put("imgThumb", i < thumbs.length ? thumbs[i] : paths[i]);
				img.put("replyId", Store.str(reply.get("replyId")));
				imgs.add(img);
			}
		}
		m.put("imgList", Store.GSON.toJson(imgs));
		Map<String, Object> dc = new LinkedHashMap<String, Object>();
		dc.put("content", d == null ? "[]" : Store.str(d.get("content")));
		m.put("dynContent", Store.GSON.toJson(dc));
		m.put("dynCreaterName", creator == null ? "" : Store.str(creator.get("userName")));
		return m;
	}
}
