/*
 * Empty interface usable as a type marker; it declares no methods.
 */
package com.taltevel;

public interface Restorable {

}
