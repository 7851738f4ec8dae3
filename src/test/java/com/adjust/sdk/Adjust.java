package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Test double of the Adjust SDK's facade, found before the real one on the test class path: it
 * records what the SDK hands it and reports itself enabled.
 */
public class Adjust {

    public static final List<String> calls = new ArrayList<>();
    public static final List<AdjustEvent> events = new ArrayList<>();

    public static void initSdk(AdjustConfig config) {
        calls.add("init");
    }

    public static void onResume() {
        calls.add("resume");
    }

    public static void onPause() {
        calls.add("pause");
    }

    public static void isEnabled(Context context, OnIsEnabledListener listener) {
        listener.onIsEnabledRead(true);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }
}
