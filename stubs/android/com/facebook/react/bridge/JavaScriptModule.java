// Stand-in for React Native's JavaScriptModule marker (the engine is not present here).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
