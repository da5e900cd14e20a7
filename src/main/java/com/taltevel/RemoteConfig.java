/*
 * Exposes a key, token, JSON payload, item array and an active flag.
 */
package com.taltevel;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RemoteConfig {

	String getKey();

	String getToken();

	JSONObject getPayload();

	JSONArray getItems();

	boolean isActive();

}
