// Stand-in for React Native's NativeModule (the engine is not present here).
package com.facebook.react.bridge;

public interface NativeModule {

    /** The name scripts use for the module. */
    String getName();
}
