/*
 * Declares no members; CoreComponent answers lookups of this type with an AdsClient.
 */
package com.taltevel;

public interface Capability {

}
