/*
 * Receives analytics events as named maps, JSON objects or name-plus-varargs calls.
 */
package com.taltevel;

import java.util.Map;

import org.json.JSONObject;

public interface EventSink {

	void track(String name, Map<String, Object> params);

	void trackJson(JSONObject object);

	boolean trackEvent(String name, Object... params);

}
