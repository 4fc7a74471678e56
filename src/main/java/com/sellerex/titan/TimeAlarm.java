/*
 * Turns a scheduled alarm Intent into a system notification. onReceive resolves the app's launch
 * activity class and passes the work to CreateNotificationTask. The three-argument
 * handleLocalNotification reads the extras and posts a notification only when GameApp has no
 * instance or reports itself stopped; whenever extras exist, it then calls
 * GameApp.cancelNotification with the id. createNotification picks one ID for both the tap intent
 * and the notification, ensures a channel exists on API 26 and later, sets icons (optionally
 * downloading a large image over HTTP), text, sound through the package's asset provider, and
 * colour, then posts the result.
 */
package com.sellerex.titan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TimeAlarm extends BroadcastReceiver
{
    // Keys for notification Intent.
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_MESSAGE = "msg";
    public static final String NOTIFICATION_SOUND = "sound";
    /**
     * Read with getInt, so a missing key yields 0; the same applies to the colour key.
     */
    public static final String NOTIFICATION_ID = "id";
    public static final String NOTIFICATION_USER_ID = "userId";
    public static final String NOTIFICATION_IMAGE_URL = "imageURL";
    public static final String NOTIFICATION_CHANNEL_ID = "channelId";
    public static final String NOTIFICATION_CHANNEL_NAME = "channelName";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "channelDesc";
    public static final String NOTIFICATION_COLOR = "color";

    /**
     * Channel used when the Intent carries no channel ID or an empty one.
     */
    public static final String DEFAULT_CHANNEL_ID = "default";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        handleLocalNotification(context, intent);
    }

    /**
     * A missing launch intent, a missing component or an unknown class throws inside the try and
     * is swallowed, so no notification is shown.
     */
    public static void handleLocalNotification(Context context, Intent intent)
    {
        try
        {
            final String packageName = context.getPackageName();
            final String className = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
            new CreateNotificationTask(context, intent, Class.forName(className)).execute();
        }
        catch (Exception e)
        {
        }
    }

    public static void handleLocalNotification(Context context, Intent intent, Class<?> clss)
    {
        BaseBundle extras = intent.getExtras();
        if (extras != null)
        {
            // The title stays null when its key is absent. The other string reads also give null
            // for missing keys.
            String title = extras.containsKey(NOTIFICATION_TITLE) ? extras.getString(NOTIFICATION_TITLE) : null;
            String msg = extras.getString(NOTIFICATION_MESSAGE);
            String sound = extras.getString(NOTIFICATION_SOUND);
            int id = extras.getInt(NOTIFICATION_ID);
            String userId = extras.getString(NOTIFICATION_USER_ID);
            String imageURL = extras.getString(NOTIFICATION_IMAGE_URL);
            String channelId = extras.getString(NOTIFICATION_CHANNEL_ID);
            String channelName = extras.getString(NOTIFICATION_CHANNEL_NAME);
            String channelDescription = extras.getString(NOTIFICATION_CHANNEL_DESCRIPTION);
            int color = extras.getInt(NOTIFICATION_COLOR);

            if (GameApp.getInstance() == null || GameApp.getInstance().isStopped())
            {
                createNotification(context, msg, title, sound, userId, imageURL, channelId, channelName, channelDescription, color, clss, null);
            }

            GameApp.cancelNotification(id);
        }
    }

    /**
     * Connect and read each time out after 5 seconds. The stream is closed in finally even when
     * reading throws. An error status makes getInputStream throw IOException, which
     * createNotification catches.
     */
    public static byte[] downloadContent(String url) throws IOException
    {
        InputStream input = null;
        try
        {
            URL connectURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) connectURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.getDoInput();
            connection.connect();
            input = connection.getInputStream();

            return readStream(input);
        }
        finally
        {
            if (input != null)
            {
                input.close();
            }
        }
    }

    /**
     * Copies the stream in 16 KiB chunks until read returns -1. An empty stream gives a
     * zero-length array, and the input is left open for the caller to close.
     */
    public static byte[] readStream(InputStream input) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        while (true)
        {
            int bytesRead = input.read(buffer, 0, buffer.length);
            if (bytesRead == -1)
            {
                break;
            }
            output.write(buffer, 0, bytesRead);
        }
        output.flush();

        return output.toByteArray();
    }

    /**
     * Prefers a string resource named app_name. If none exists, it falls back to the manifest
     * label resource, then to the non-localized label.
     */
    public static String getApplicationName(Context ctx)
    {
        final ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        final Resources resources = ctx.getResources();

        int stringId = resources.getIdentifier("app_name", "string", ctx.getPackageName());
        if (stringId == 0)
        {
            stringId = applicationInfo.labelRes;
        }

        String result;
        if (stringId == 0)
        {
            result = applicationInfo.nonLocalizedLabel.toString();
        }
        else
        {
            result = ctx.getString(stringId);
        }
        return result;
    }

    public static void createNotification(Context ctx, @NonNull String message, String title, String _sound, String userId, String imageURL, String channelId, String channelName, String channelDescription, int color, Class<?> clss, Service foregroundService)
    {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
        {
            return;
        }

        final ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        final String packageName = ctx.getPackageName();
        final Resources resources = ctx.getResources();
        final String app_name = getApplicationName(ctx);

        final int apiLevel = Build.VERSION.SDK_INT;

        // An empty title lets the isEmpty checks below treat a missing title and a blank one
        // alike.
        if (title == null)
        {
            title = "";
        }

        int icon = applicationInfo.icon;

        Intent appIntent = new Intent(ctx, clss);
        // Reuses an activity already at the top of the task instead of stacking a new one.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The same ID serves as the PendingIntent request code and the notify ID. Two alarms with
        // the same title and no user ID therefore collide, and the second replaces the first.
        int appIntentID;
        if (userId != null && !userId.isEmpty())
        {
            appIntent.putExtra("userId", userId);
            appIntentID = userId.hashCode();
        }
        else if (!title.isEmpty())
        {
            appIntentID = title.hashCode();
        }
        else
        {
            appIntentID = message.hashCode();
        }

        // By default we show notifications on the default channel, unless channelId is
        // specified by caller code.
        final String defaultChannel;
        if (channelId == null || channelId.isEmpty())
        {
            defaultChannel = DEFAULT_CHANNEL_ID;
        }
        else
        {
            defaultChannel = channelId;
        }

        // Channels exist only from API 26. Creating a channel whose ID already exists is allowed
        // and does not add a second one.
        if (apiLevel >= android.os.Build.VERSION_CODES.O)
        {
            // With no channel name supplied, the app name is used, or the platform's "untitled"
            // string if that is null.
            if (channelName == null || channelName.isEmpty())
            {
                if (app_name != null)
                {
                    channelName = app_name;
                }
                else
                {
                    channelName = ctx.getString(android.R.string.untitled);
                }
            }
            NotificationChannel defaultNotificationChannel = new NotificationChannel(defaultChannel, channelName, NotificationManager.IMPORTANCE_LOW);
            if (channelDescription != null)
            {
                defaultNotificationChannel.setDescription(channelDescription);
            }
            notificationManager.createNotificationChannel(defaultNotificationChannel);
        }

        // FLAG_IMMUTABLE is required when targeting API 31 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, appIntentID, appIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, defaultChannel);

        notificationBuilder.setContentIntent(contentIntent);
        // The app icon is the fallback small icon; a drawable named ic_notification replaces it
        // when getIdentifier finds one (non-zero).
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setGroup(ctx.getPackageName());
        notificationBuilder.setAutoCancel(true);

        try
        {
            final int ic_notification = resources.getIdentifier("ic_notification", "drawable", packageName);
            if (ic_notification != 0)
            {
                notificationBuilder.setSmallIcon(ic_notification);
            }
        }
        catch (android.content.res.Resources.NotFoundException ignored)
        { // nop
        }

        // The large icon comes from the downloaded image when a URL is given and the download
        // succeeds. Otherwise it comes from a drawable named ic_icon, if present.
        boolean iconSet = false;
        if (imageURL != null && !imageURL.isEmpty())
        {
            try
            {
                byte[] content = downloadContent(imageURL);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeByteArray(content, 0, content.length));
                iconSet = true;
            }
            catch (IOException e)
            {
                // Fall back to the bundled icon below
            }
        }
        if (!iconSet)
        {
            try
            {
                final int ic_icon = resources.getIdentifier("ic_icon", "drawable", packageName);
                if (ic_icon != 0)
                {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, ic_icon));
                }
            }
            catch (android.content.res.Resources.NotFoundException ignored)
            { // nop
            }
        }


        if (!title.isEmpty())
        {
            notificationBuilder.setContentTitle(title);
        }

        // The message also becomes the ticker and the expanded big-text body.
        if (message != null && !message.isEmpty())
        {
            notificationBuilder.setContentText(message);
            notificationBuilder.setTicker(message);
            notificationBuilder.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(message));
        }

        String sound = _sound;
        if (sound != null && !sound.isEmpty())
        {
            sound = sound.replaceAll("res/", "");
            sound = sound.replaceAll("\\.wav", "\\.ogg");
            sound = sound.replaceAll("\\.caf", "\\.ogg");

            String packageName2 = ctx.getPackageName();
            final String assetsProviderAuthority = packageName2 + ".assetprovider";
            notificationBuilder.setSound(Uri.parse("content://" + assetsProviderAuthority + "/" + sound));
        }

        // Zero, which is also the value when the key is missing, leaves the system accent colour.
        if (color != 0)
        {
            notificationBuilder.setColor(color);
        }

        Notification notification = notificationBuilder.build();

        // The default sound is added only when no custom sound was set; vibration and lights are
        // always requested.
        if (sound == null || sound.isEmpty())
        {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        try
        {
            notificationManager.notify(appIntentID, notification);
        }
        catch (SecurityException ignored)
        {
        } // Do nothing, we'll just not show notification in that case
    }
}
