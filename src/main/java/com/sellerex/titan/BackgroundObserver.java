/*
 * Turns per-activity lifecycle callbacks into app-wide foreground and background events for one
 * Listener. A count of started activities rises on start and falls on stop. The listener hears
 * onForeground when the count goes from 0 to 1 and onBackground when it returns to 0, except while
 * an activity is being recreated for a configuration change.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BackgroundObserver implements Application.ActivityLifecycleCallbacks {

    public int activitiesStarted = 0;
    public boolean isActivityChangingConfiguration = false;
    public Listener listener;

    public interface Listener {
        void onForeground(Context context);
        void onBackground(Context context);
    }

    public BackgroundObserver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        activitiesStarted++;

        if (activitiesStarted == 1 && !isActivityChangingConfiguration) {
            listener.onForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) { }

    @Override
    public void onActivityPaused(@NonNull Activity activity) { }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Recorded before decrementing. During a rotation, the stop then reaches 0 without
        // onBackground, and the recreated activity's start still sees the flag and skips
        // onForeground.
        isActivityChangingConfiguration = activity.isChangingConfigurations();

        activitiesStarted--;

        if (activitiesStarted == 0 && !isActivityChangingConfiguration) {
            listener.onBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) { }
}
