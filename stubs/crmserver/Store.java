// Stand-in for the app's backend (which cannot be had here): part of the local replacement server in stubs/crmserver.
package crmserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data: named collections of records (a record is a Map of field to value), kept in
 * memory and loaded at start from the seed file. Records are the live objects: a handler may
 * change a field of a record it got and the change is kept.
 */
public final class Store {

	public static final Gson GSON = new GsonBuilder().serializeNulls()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private static final Map<String, List<Map<String, Object>>> data = new LinkedHashMap<String, List<Map<String, Object>>>();

	private Store() {
	}

	/** Loads a seed file: {"collection": [record, ...], ...}; collections already held are joined. */
	static synchronized void load(File seed) throws Exception {
		try (Reader in = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
			Map<String, List<Map<String, Object>>> m = GSON.fromJson(in,
					new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() {}.getType());
			for (Map.Entry<String, List<Map<String, Object>>> e : m.entrySet()) {
				list(e.getKey()).addAll(e.getValue());
			}
		}
	}

	/** All records of a collection (the live list; empty list when there is none). */
	public static synchronized List<Map<String, Object>> list(String coll) {
		List<Map<String, Object>> l = data.get(coll);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			data.put(coll, l);
		}
		return l;
	}

	/** The records whose field equals value (compared as text). */
	public static synchronized List<Map<String, Object>> where(String coll, String field, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : list(coll)) {
			if (str(r.get(field)).equals(str(value))) {
				out.add(r);
			}
		}
		return out;
	}

	/** The record whose id field (key) equals id, or null. */
	public static synchronized Map<String, Object> get(String coll, String key, Object id) {
		for (Map<String, Object> r : list(coll)) {
			if (str(r.get(key)).equals(str(id))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Saves a record: when rec's id field (key) names an existing record, its fields are updated
	 * from rec; otherwise rec is added with a new id (the highest numeric id + 1). Returns the
	 * stored record.
	 */
	public static synchronized Map<String, Object> save(String coll, String key, Map<String, Object> rec) {
		Object id = rec.get(key);
		Map<String, Object> old = str(id).isEmpty() ? null : get(coll, key, id);
		if (old != null) {
			old.putAll(rec);
			old.put(key, id);
			return old;
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>(rec);
		if (str(id).isEmpty()) {
			r.put(key, String.valueOf(nextId(coll, key)));
		}
		list(coll).add(r);
		return r;
	}

	/** Deletes the record whose id field equals id; false when there was none. */
	public static synchronized boolean delete(String coll, String key, Object id) {
		return list(coll).remove(get(coll, key, id));
	}

	static long nextId(String coll, String key) {
		long max = 0;
		for (Map<String, Object> r : list(coll)) {
			try {
				max = Math.max(max, Long.parseLong(str(r.get(key))));
			} catch (NumberFormatException e) {
				// not a numeric id
			}
		}
		return max + 1;
	}

	/** One page (pageNo from 1) of a list; all of it when pageNo is empty. */
	public static <T> List<T> page(List<T> l, String pageNo, String pageSize) {
		if (pageNo == null || pageNo.isEmpty()) {
			return l;
		}
		int size = pageSize == null || pageSize.isEmpty() ? 20 : Integer.parseInt(pageSize);
		int from = Math.max(0, (Integer.parseInt(pageNo) - 1) * size);
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/** A value as text: null is "", whole numbers have no ".0". */
	public static String str(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return String.valueOf(v);
	}

	/** The current time as the app's servers write it (yyyy-MM-dd HH:mm:ss). */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
