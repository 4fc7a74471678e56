package com.rallaria.gamelet.api;

import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/// This class stores "states" of an app,
/// when an app has been set to some state, all views bound to it becomes some state,
/// and newly added views are set to the current state as well.
class AppState {
    public boolean visible = true;
    private Set<View> views;

    public AppState() {
        views = Collections.synchronizedSet(new HashSet<View>());
    }

    public void addView(View v) {
        // Adding and applying under one lock means applyToAllViews cannot run in between, so a new
        // view always ends in the current state.
        synchronized (views) {
            views.add(v);
            applyTo(v);
        }
    }

    public void applyToAllViews() {
        // Iterating a synchronized set needs its lock held; without it a concurrent add or remove
        // can throw ConcurrentModificationException.
        synchronized (views) {
            for (View view : views) {
                applyTo(view);
            }
        }
    }

    public void removeView(View v) {
        synchronized (views) {
            views.remove(v);
        }
    }

    private void applyTo(View v) {
        // Hidden views use INVISIBLE rather than GONE, so they keep their layout space.
        v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isEmpty() {
        return views.isEmpty();
    }
}
