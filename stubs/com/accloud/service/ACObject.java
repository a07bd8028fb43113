// Stand-in for the cloud SDK: a record of named fields (profiles, messages, the records in a reply).
package com.accloud.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields keep the value put; getLong/getInt give 0 and getString null for an absent field.
 */
public class ACObject {

	final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		return (T) fields.get(key);
	}

	public String getString(String key) {
		Object value = fields.get(key);
		return value == null ? null : value.toString();
	}

	public long getLong(String key) {
		Object value = fields.get(key);
		if (value == null) {
			return 0;
		}
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public int getInt(String key) {
		return (int) getLong(key);
	}

	public ACObject getACObject(String key) {
		return (ACObject) fields.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key) {
		return (List<T>) fields.get(key);
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
