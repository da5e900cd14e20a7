/*
 * Reads named string and boolean settings with defaults, and checks key presence.
 */
package com.taltevel;

public interface PreferenceStore {

	String getValue(String name, String defaultValue);

	boolean contains(String name);

	boolean getBoolean(String key, boolean defaultValue);

}
