// Stand-in for React Native's Callback (a script function a native method answers through; the
// engine is not present here).
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
