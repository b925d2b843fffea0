package net.kk.yalta.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's memory: named tables of JSON rows, each given an "id" when inserted, plus
 * plain values and files by name. What an action answers comes from here, put there by earlier
 * actions or by a test's own seeding call.
 */
public class Store {
	private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
	private final Map<String, String> values = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int lastId;

	public synchronized JsonObject insert(String table, JsonObject row) {
		row.addProperty("id", ++lastId);
		table(table).put(lastId, row);
		return row;
	}

	/** The rows of a table, in the order they were inserted. */
	public synchronized List<JsonObject> list(String table) {
		return new ArrayList<>(table(table).values());
	}

	public synchronized JsonObject find(String table, int id) {
		return table(table).get(id);
	}

	public synchronized JsonObject remove(String table, int id) {
		return table(table).remove(id);
	}

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	public synchronized String value(String key) {
		return values.get(key);
	}

	public synchronized void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	private Map<Integer, JsonObject> table(String name) {
		return tables.computeIfAbsent(name, n -> new LinkedHashMap<>());
	}
}
