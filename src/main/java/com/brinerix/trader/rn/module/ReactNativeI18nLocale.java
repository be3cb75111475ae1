/*
 * A React Native native module registered under the name RNI18n. Its constants map is built fresh
 * on each getConstants call and holds the JVM's default locale as a BCP 47 tag.
 */
package com.brinerix.trader.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Gives scripts the device's current locale (as a language tag, e.g. "zh-CN") under "locale".
 */
public class ReactNativeI18nLocale extends ReactContextBaseJavaModule {

    public ReactNativeI18nLocale(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // Scripts look the module up by this name, so renaming it breaks their lookup.
        return "RNI18n";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        Locale locale = Locale.getDefault();
        constants.put("locale", locale.toLanguageTag());
        return constants;
    }
}
