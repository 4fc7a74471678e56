/*
 * Game activity for the Tencent build. Its constructor creates the MSDK, GCloud, TDM and TGPA
 * managers, and lifecycle events go to some or all of them after the base class handles each one.
 * onCreate stops early when msdkManager.onCreate returns true, and finishOnCreate stays blocked
 * until the whole onCreate path has run. Purchases use PurchaseManagerMidas, and tencentLoginDone
 * buys a stored pending purchase once login completes.
 */
package com.sellerex.titan.tencent;

import android.content.Intent;
import android.os.Bundle;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.sellerex.titan.GameApp;
import com.sellerex.titan.PurchaseManager;
import com.sellerex.titan.TimeAlarm;

public class GameAppTencent extends GameApp
{
	/**
	 * Static, so each new activity replaces the managers that other code reaches through these
	 * fields.
	 */
	public static MSDKManager msdkManager;
	public static GCloudManager gcloudManager;
	public static TDMManager tdmManager;
	public static TGPAManager tgpaManager;
	public boolean msdkInitialized;

    public GameAppTencent() {
        this(TimeAlarm.class, null);
    }

    public GameAppTencent(Class<?> timeAlarmClass, Class<?> notificationClass)
    {
    		super(timeAlarmClass, notificationClass);
    		msdkManager = new MSDKManager(this);
    		gcloudManager = new GCloudManager(this);
    		tdmManager = new TDMManager(this);
    		tgpaManager = new TGPAManager(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A true result returns before GCloud, voice, Pandora, TDM and TGPA are set up, which
		// leaves msdkInitialized false.
		if(msdkManager.onCreate()) {
			return;
		}
		gcloudManager.onCreate(savedInstanceState);
		GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

		// Set before finishOnCreate is called so that the guarded override lets the base version
		// run.
		msdkInitialized = true;
        Pandora.setActivity(this);

		tdmManager.onCreate(savedInstanceState);
		tgpaManager.onCreate(savedInstanceState);

		finishOnCreate();
	}
	 
	/**
	 * Calls made before onCreate has finished its full path are dropped, not deferred.
	 */
	@Override
	public void finishOnCreate()
	{
		if(!msdkInitialized) return;
		super.finishOnCreate();
	}
	 
	public String getOfferId() {
		return msdkManager.getOfferId();
	}
	 
	public boolean getUseTestPayments() {
		return msdkManager.getUseTestPayments();
	}

    @Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		msdkManager.onNewIntent(intent);
		gcloudManager.onNewIntent(intent);
	}
	 
    @Override
	public void onStop()
	{
		super.onStop();
		msdkManager.onStop();
		gcloudManager.onStop();
		tdmManager.onStop();
		tgpaManager.onStop();
	}
	 
    @Override
    public void onResume()
    {
        super.onResume();
		msdkManager.onResume();
		gcloudManager.onResume();
    }
	 
    @Override
    public void onPause()
    {
        super.onPause();
		msdkManager.onPause();
		gcloudManager.onPause();
		tdmManager.onPause();
		tgpaManager.onPause();
    }
	 
    @Override
    public void onRestart()
    {
        super.onRestart();
		msdkManager.onRestart();
		gcloudManager.onRestart();
    }
	 
    @Override 
	public void onDestroy()
	{
        // Pandora shuts down first, before the base class and the managers receive onDestroy.
        Pandora.deinitialize();
		super.onDestroy();
		msdkManager.onDestroy();
		gcloudManager.onDestroy();
		tdmManager.onDestroy();
		tgpaManager.onDestroy();
	}
	 
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
		msdkManager.onActivityResult(requestCode, resultCode, data);
		gcloudManager.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public PurchaseManager createPurchaseManager(String consumablesJson) {
        return new PurchaseManagerMidas(this);
    }
	 
	public void letUserLogout(int logOutReason) {
		msdkManager.letUserLogout(logOutReason);
	}
	 
	public void startWaiting() {
		msdkManager.startWaiting();
	}

    @Override
    public void tencentLoginDone() {
        // The cast relies on the manager coming from createPurchaseManager above; with no manager
        // yet, the method does nothing.
        PurchaseManagerMidas purchaseManager = (PurchaseManagerMidas)getPurchaseManager();
        if (purchaseManager == null) {
            return;
        }

        purchaseManager.init();
        // The pending id is cleared before buying, so a second login callback cannot buy it again;
        // an empty id means nothing was waiting.
        String startPendingPurchase = purchaseManager.startPendingPurchase;
        purchaseManager.startPendingPurchase = "";
        if (!startPendingPurchase.isEmpty()) {
            PurchaseManager.buyProduct(startPendingPurchase);
        }

    }

}
