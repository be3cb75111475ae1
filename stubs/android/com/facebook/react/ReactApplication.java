// Stand-in for React Native's ReactApplication (the engine is not present here).
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
