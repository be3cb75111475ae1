// Stand-in for React Native's ReadableMap (a script object handed to a native method; the engine
// is not present here).
package com.facebook.react.bridge;

public interface ReadableMap {

    String getString(String name);
}
