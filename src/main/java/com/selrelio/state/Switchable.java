/*
 * Marks a Toggleable as switchable and adds no methods of its own.
 */
package com.selrelio.state;

public interface Switchable extends Toggleable {
    
}
