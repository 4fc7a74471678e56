/*
 * Loads the GCloud native plugins, registers lifecycle observers and forwards the activity's
 * lifecycle events to GCloudAppLifecycle, but only after initGcloud has run. The constructor sets
 * the static instance, activity and flag that the static methods read. onCreate(Bundle) stores the
 * bundle that initGcloud later passes to GCloudAppLifecycle.onCreate, so both must come before
 * initGcloud. Until initGcloud has run, every forwarding method does nothing.
 */
package com.sellerex.titan.tencent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.sellerex.titan.GameApp;
import com.tencent.gcloud.plugin.PluginUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GCloudManager 
{
    public Bundle savedBundle;	
    public static GCloudManager instance;
    public static GameApp mainActivity;
    /**
     * Static and reset to false by each constructor, so a new manager forwards nothing until
     * initGcloud runs again.
     */
    public static boolean initialized;
    public final int PermissionRequestCode = 100;

    public GCloudManager(GameApp activity) {
        mainActivity = activity;
        instance = this;
        initialized = false;
    }
	
	/**
	 * Calls PluginUtils.loadLibrary through reflection. An Exception from the lookup, or one
	 * thrown inside the call and wrapped by invoke, falls back to System.loadLibrary with the same
	 * name.
	 */
	public static void loadPluginByReflection(String libName) {
        try {
            Class clazz = PluginUtils.class;
            Method loadLibraryMethod = clazz.getDeclaredMethod("loadLibrary", String.class);
            loadLibraryMethod.invoke(clazz, libName);
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(libName);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
	
    /**
     * Asks only for the listed permissions that are non-null and not yet granted, and shows no
     * prompt if none remain; the system reports the answer to the activity's
     * onRequestPermissionsResult with initRequestCode.
     */
    public final void RequestPermission(Activity mainActivity,List<String> dynamicPermissions,int initRequestCode) {
        if (mainActivity == null || dynamicPermissions == null) {
            return;
         }

        List<String> reqPermissions = new ArrayList<>();
        for (int i=0;i<dynamicPermissions.size();i++) {
            String permissionStr = dynamicPermissions.get(i);
            if (permissionStr != null && ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), permissionStr) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(permissionStr);
            }
        }

        if (reqPermissions.size() > 0) {
            ActivityCompat.requestPermissions(mainActivity, reqPermissions.toArray(new String[reqPermissions.size()]), initRequestCode);
        }
    }

	/**
	 * Runs only while initialized is false. The libraries load before the flag is set. The
	 * observers are registered by class name before the onCreate call, so they receive it. The
	 * constructor must already have set instance and mainActivity.
	 */
	public static void initGcloud()
	{
		if(initialized) return;
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("MinoMex");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("tgpa");
		initialized = true;

        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.minomex.tdm.gcloud.lifecycle.PluginReportLifecycle");

        instance.GCloudSDKRequestDynamicPermissions();
        
        GCloudAppLifecycle.Instance.onCreate(mainActivity,instance.savedBundle);
	}

    /**
     * Path of the app's external files directory, the folder that isPreDownloadEnv checks for its
     * flag file.
     */
    public static String getAPKUpdatePath() {
        return mainActivity.getExternalFilesDir("").getAbsolutePath();
    }

    /**
     * True only when a predownload.txt file exists in that directory; its content is never read.
     */
    public static boolean isPreDownloadEnv() {
        String flegFilePath = getAPKUpdatePath();
        flegFilePath += "/predownload.txt";
        File file = new File(flegFilePath);
        if (file.exists()) {
           return true;
        } else {
           return false;
        }
    }

	/**
	 * Passes an empty list, so RequestPermission finds nothing to ask for and shows no prompt.
	 */
	public final void GCloudSDKRequestDynamicPermissions() {
        List<String> reqPermissionList = new ArrayList<>();
        RequestPermission(mainActivity, reqPermissionList, PermissionRequestCode);
    }
	
	public void onCreate(Bundle savedInstanceState)
    {
        savedBundle = savedInstanceState;
    }

    /**
     * This and each forwarder below drop the event while initialized is false, so events before
     * initGcloud are lost, not queued.
     */
    public void onStart()
    {
        if (initialized) {
            GCloudAppLifecycle.Instance.onStart();
        }
    }

    public void onResume()
    {
        if (initialized) {
            GCloudAppLifecycle.Instance.onResume();
        }
    }

    public void onPause()
    {
        if (initialized) {
            GCloudAppLifecycle.Instance.onPause();
        }
    }

    public void onStop()
    {
        if (initialized) {
            GCloudAppLifecycle.Instance.onStop();
        }
    }

    public void onDestroy()
    {
        if (initialized) {
            GCloudAppLifecycle.Instance.onDestroy();
        }
    }

    public void onRestart()
    {
        if (initialized) {
            GCloudAppLifecycle.Instance.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        if (initialized) {
            GCloudAppLifecycle.Instance.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (initialized) {
            GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (initialized) {
            GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
