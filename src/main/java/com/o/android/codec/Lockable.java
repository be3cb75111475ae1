/*
 * Lets an object be switched between locked and unlocked states.
 */
package com.o.android.codec;

public interface Lockable {
    void setLocked(boolean locked);
}
