package com.o.android.io;

/**
 * Marker for classes whose public fields are read and written by name (JsonCodec, request
 * parameters), so their members must keep their names.
 */
public interface INoProguard {
}
