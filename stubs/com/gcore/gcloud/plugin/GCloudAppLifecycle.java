/*
 * Stand-in for the GCloud SDK's app lifecycle hub, which is not rebuilt here: it keeps the
 * observers' names and the lifecycle events that reach it, in order. Only the members that the
 * game code calls.
 */
package com.gcore.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    public final List<String> observers = new CopyOnWriteArrayList<>();
    public final List<String> events = new CopyOnWriteArrayList<>();

    public void addObserverByName(String className) {
        observers.add(className);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        events.add("onCreate");
    }

    public void onStart() {
        events.add("onStart");
    }

    public void onResume() {
        events.add("onResume");
    }

    public void onPause() {
        events.add("onPause");
    }

    public void onStop() {
        events.add("onStop");
    }

    public void onRestart() {
        events.add("onRestart");
    }

    public void onDestroy() {
        events.add("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        events.add("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        events.add("onActivityResult " + requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        events.add("onRequestPermissionsResult " + requestCode);
    }
}
