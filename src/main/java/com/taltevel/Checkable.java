/*
 * Reports whether an item is enabled; TaskQueue registers and unregisters such items.
 */
package com.taltevel;

public interface Checkable {

	boolean isEnabled();

}
