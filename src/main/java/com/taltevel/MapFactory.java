/*
 * Builds an object from a map of string keys to values.
 */
package com.taltevel;

import java.util.Map;

public interface MapFactory {

	Object create(Map<String, ?> map);

}
