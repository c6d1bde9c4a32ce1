// Stand-in for the app's backend (which cannot be had here): questionnaires (调查问卷) of the local
// replacement server. Questionnaires are made on the web side, so they come from the seed files.
package crmserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class SurveyApi implements Module {

	@Override
	public void register() {
		// type 1: open and not yet answered by me; 2: answered by me; 3: closed (end time passed)
		Routes.post("survey/survey_list.do", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : MainApi.mine(r, "surveys")) {
				boolean answered = submit(s, r.userId()) != null;
				boolean closed = Store.str(s.get("endTime")).compareTo(Store.now()) < 0;
				String type = closed ? "3" : answered ? "2" : "1";
				if (type.equals(r.param("type"))) {
					list.add(0, question(r, s));
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("count", String.valueOf(list.size()));
			m.put("surveylist", Store.page(list, r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("survey/survey_qa_list.do", r -> details(survey(r.param("surveyId")), r.userId()));
		Routes.post("survey/survey_val_list.do", r -> details(survey(r.param("surveyId")), r.userId()));
		Routes.post("survey/survey_save.do", r -> {
			Map<String, Object> body = Store.GSON.fromJson(r.param("surveyQa"),
					new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
			Map<String, Object> s = survey(Store.str(body.get("surveyId")));
			String userId = r.userId();
			if (Store.str(s.get("endTime")).compareTo(Store.now()) < 0) {
				return LoginApi.result(false, "问卷已结束", "");
			}
			if (submit(s, userId) != null) {
				return LoginApi.result(false, "您已提交过该问卷", "");
			}
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> answers = (List<Map<String, Object>>) body.get("surveyQaList");
			if (answers == null || answers.size() < Store.where("surveyQas", "surveyId", s.get("surveyId")).size()) {
				return LoginApi.result(false, "题目未做完", "");
			}
			for (Map<String, Object> a : answers) {
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("surveyId", s.get("surveyId"));
				v.put("surveyQaId", Store.str(a.get("surveyQaId")));
				v.put("userId", userId);
				v.put("optVal", Store.str(a.get("optVal")));
				v.put("textVal", Store.str(a.get("textVal")));
				Store.save("surveyVals", "surveyValId", v);
			}
			Map<String, Object> done = new LinkedHashMap<String, Object>();
			done.put("surveyId", s.get("surveyId"));
			done.put("userId", userId);
			done.put("submitTime", Store.now());
			Store.save("surveySubmits", "submitId", done);
			return LoginApi.result(true, "提交成功", "");
		});
		Routes.post("survey/survey_user_list.do", r -> {
			Map<String, Object> s = survey(r.param("surveyId"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : Store.where("users", "compId", s.get("compId"))) {
				Map<String, Object> done = submit(s, u.get("userId"));
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("userName", Store.str(u.get("userName")));
				m.put("departName", Store.str(u.get("departName")));
				m.put("minPhoto", Store.str(u.get("minPhoto")));
				m.put("post", Store.str(u.get("post")));
				m.put("pinyin", Store.str(u.get("pinyin")));
				m.put("state", done == null ? "0" : "1");
				m.put("submitTime", done == null ? "" : Store.str(done.get("submitTime")));
				out.add(m);
			}
			return out;
		});
	}

	static Map<String, Object> survey(String id) throws Refused {
		Map<String, Object> s = Store.get("surveys", "surveyId", id);
		if (s == null) {
			throw new Refused("问卷不存在");
		}
		return s;
	}

	static Map<String, Object> submit(Map<String, Object> s, Object userId) {
		for (Map<String, Object> d : Store.where("surveySubmits", "surveyId", s.get("surveyId"))) {
			if (Store.str(d.get("userId")).equals(Store.str(userId))) {
				return d;
			}
		}
		return null;
	}

	static Map<String, Object> question(Req r, Map<String, Object> s) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("surveyId", Store.str(s.get("surveyId")));
		m.put("surveyName", Store.str(s.get("surveyName")));
		m.put("createrName", AfficheApi.userName(s.get("createUserId")));
		m.put("endTime", Store.str(s.get("endTime")));
		m.put("memo", Store.str(s.get("memo")));
		m.put("surveyUserNum", String.valueOf(Store.where("users", "compId", s.get("compId")).size()));
		m.put("surveiedUserNum", String.valueOf(Store.where("surveySubmits", "surveyId", s.get("surveyId")).size()));
		m.put("skimState", submit(s, r.userId()) == null ? "0" : "1");
		return m;
	}

	/** The questions with their options, the answer counts of each option and the caller's own answer. */
	static List<Map<String, Object>> details(Map<String, Object> s, String userId) {
		List<Map<String, Object>> vals = Store.where("surveyVals", "surveyId", s.get("surveyId"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> qa : Store.where("surveyQas", "surveyId", s.get("surveyId"))) {
			Map<String, Object> q = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "imgPath", "qaType", "showIndex", "surveyId", "surveyQaId", "surveyQaName" }) {
				q.put(k, Store.str(qa.get(k)));
			}
			int sum = 0;
			Map<String, Object> mine = null;
			for (Map<String, Object> v : vals) {
				if (Store.str(v.get("surveyQaId")).equals(Store.str(qa.get("surveyQaId")))) {
					sum++;
					if (Store.str(v.get("userId")).equals(userId)) {
						mine = v;
					}
				}
			}
			List<Map<String, Object>> opts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : Store.where("surveyOpts", "surveyQaId", qa.get("surveyQaId"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				int num = 0;
				for (Map<String, Object> v : vals) {
					if (Store.str(v.get("surveyQaId")).equals(Store.str(qa.get("surveyQaId")))
							&& Arrays.asList(Store.str(v.get("optVal")).split(",")).contains(Store.str(o.get("qaOptId")))) {
						num++;
					}
				}
				m.put("num", num);
				for (String k : new String[] { "qaOptId", "qaOptName", "showIndex", "surveyId", "surveyQaId" }) {
					m.put(k, Store.str(o.get(k)));
				}
				m.put("surveyQaName", Store.str(qa.get("surveyQaName")));
				m.put("optVal", mine == null ? "" : Store.str(mine.get("optVal")));
				m.put("textVal", mine == null ? "" : Store.str(mine.get("textVal")));
				opts.add(m);
			}
			q.put("surveyOptList", opts);
			q.put("surveyVal", mine == null ? null : mine);
			q.put("sum", sum);
			out.add(q);
		}
		return out;
	}
}
