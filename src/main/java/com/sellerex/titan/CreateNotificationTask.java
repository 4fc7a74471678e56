/*
 * Runs TimeAlarm.handleLocalNotification with the given context, intent and activity class on
 * AsyncTask's background thread, returning no result.
 */
package com.sellerex.titan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Builds and posts a local notification off the main thread, since its image may be downloaded.
 */
public class CreateNotificationTask extends AsyncTask<Void, Void, Void> {
    public final Context context;
    public final Intent intent;
    public final Class<?> activityClass;

    public CreateNotificationTask(Context context, Intent intent, Class<?> activityClass) {
        this.context = context;
        this.intent = intent;
        this.activityClass = activityClass;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Nothing comes back to the main thread, since onPostExecute is not overridden.
        TimeAlarm.handleLocalNotification(context, intent, activityClass);
        return null;
    }
}
