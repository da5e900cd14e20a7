/*
 * Builds a service for a requested class from an array of call arguments.
 */
package com.taltevel;

public interface ServiceFactory {

	Object create(Class<?> serviceClass, Object[] args);

}
