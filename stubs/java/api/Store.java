/*
 * Part of the stand-in for the app's backend API: its in-memory state, a JSON object of named tables (arrays
 * of records), loaded from the seed data and changed by the requests.
 */
package api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Store {
	private final JSONObject data;
	private int nextId = 1000;

	Store(byte[] seed) throws JSONException {
		data = new JSONObject(new String(seed, StandardCharsets.UTF_8));
	}

	/** Adds the tables of another seed file; records of a table that both name are appended. */
	void merge(byte[] seed) throws JSONException {
		JSONObject more = new JSONObject(new String(seed, StandardCharsets.UTF_8));
		for (java.util.Iterator<String> keys = more.keys(); keys.hasNext();) {
			String name = keys.next();
			JSONArray records = more.getJSONArray(name);
			for (int i = 0; i < records.length(); i++)
				table(name).put(records.get(i));
		}
	}

	/** The named table, created empty when the seed has none. */
	public JSONArray table(String name) {
		JSONArray t = data.optJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			try {
				data.put(name, t);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return t;
	}

	/** The records of a table whose field equals the value (compared as text); all of them when field is null. */
	public List<JSONObject> all(String table, String field, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject o = t.optJSONObject(i);
			if (o != null && (field == null || String.valueOf(value).equals(o.optString(field, null))))
				found.add(o);
		}
		return found;
	}

	public JSONObject find(String table, String field, Object value) {
		List<JSONObject> found = all(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds the record with a new numeric "id" unless it has one; returns it. */
	public JSONObject insert(String table, JSONObject record) throws JSONException {
		if (!record.has("id"))
			record.put("id", String.valueOf(nextId++));
		table(table).put(record);
		return record;
	}

	public boolean remove(String table, JSONObject record) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++)
			if (t.opt(i) == record) {
				t.remove(i);
				return true;
			}
		return false;
	}
}
