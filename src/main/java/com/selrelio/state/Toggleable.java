/*
 * Declares a single query, isEnabled, for objects that report whether they are on.
 */
package com.selrelio.state;

public interface Toggleable {

    boolean isEnabled();
}
