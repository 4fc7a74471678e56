/*
 * Checks that a push library is linked in and that its activity, two services and receiver are
 * declared with the expected exported flags, process names and action. Only a missing library
 * class stops the check early. Each component is looked up in its own try block, so one absent
 * entry adds its message while the rest are still checked. All findings are collected into the
 * returned list.
 */
package com.tencent.msdk.doctor.checklist;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.tencent.msdk.doctor.CheckBase;

import java.util.ArrayList;
import java.util.List;

public class Push extends CheckBase{
	
	public Push(Activity ctx){
		super(ctx);
	}

	@Override
	public ArrayList<String> check() {
		
		ArrayList<String> list = new ArrayList<String>();
		String packageName = mContext.getPackageName();
		try {
			// Loading the class tells whether the jar is on the classpath. Without it, the
			// manifest checks below would have nothing to match, so the method returns right away.
			Class.forName("com.tencent.android.tpush.XGPushActivity");
		} catch (ClassNotFoundException e) {
			
			list.add("Xg_sdk.jar is not contained in your library"); 
			return list;
		}
		try{
			ActivityInfo aInfo = mContext.getPackageManager().getActivityInfo(new ComponentName(packageName, "com.tencent.android.tpush.XGPushActivity"),PackageManager.GET_META_DATA);
			if(aInfo.exported){
				list.add("the exported of " + "com.tencent.android.tpush.XGPushActivity" + " must be false"); 
			}
			// The theme resource id must equal the platform's Theme_NoDisplay id exactly.
			if(aInfo.theme != android.R.style.Theme_NoDisplay) {
				list.add("the theme of " + "com.tencent.android.tpush.XGPushActivity" + " need to fill in android:style/Theme.NoDisplay"); 
			}
		}catch (PackageManager.NameNotFoundException e) {
	        list.add("XGPushActivity must be defined in AndroidManifest.xml"); 
		}
		try{
			ServiceInfo sInfo = mContext.getPackageManager().getServiceInfo(new ComponentName(packageName, "com.tencent.android.tpush.service.XGPushService"),PackageManager.GET_META_DATA);
	        if(!sInfo.exported){
				list.add("the exported of " + "com.tencent.android.tpush.service.XGPushService" + " must be true"); 
			}
			// A substring test is used because processName holds the full name, for example
			// "com.example.game:xg_service_v2", not just the suffix from the manifest.
			if (!sInfo.processName.contains(":xg_service_v2")) {
				list.add("the process of " + "com.tencent.android.tpush.service.XGPushService" + " must be :xg_service_v2");
			}
		}catch (PackageManager.NameNotFoundException e) {
			list.add("Lack of recevice: " + "com.tencent.android.tpush.service.XGPushService");
		}
        try{
        	
        	ServiceInfo sInfo = mContext.getPackageManager().getServiceInfo(new ComponentName(packageName, "com.tencent.android.tpush.rpc.XGRemoteService"),PackageManager.GET_META_DATA);
        	
        	if(!sInfo.exported){
				list.add("the exported of " + "com.tencent.android.tpush.rpc.XGRemoteService" + " must be true"); 
			}
        	// The action is derived from the package, for example "com.example.game.PUSH_ACTION".
        	String action = packageName + ".PUSH_ACTION";
        	
        	// Lists the services whose intent filters accept this action. The service counts only
        	// if it is among them, not merely declared.
        	List<ResolveInfo> resolveInfoList=mContext.getPackageManager().queryIntentServices(new Intent(action), 0);
			boolean bFound = false;
			// A null or empty result and a result without the remote service both produce the same
			// message.
			if(resolveInfoList != null && resolveInfoList.size() != 0) {
			    for(ResolveInfo resolveInfo : resolveInfoList) {
			        ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			        if(serviceInfo != null) {
			            if("com.tencent.android.tpush.rpc.XGRemoteService".equals(serviceInfo.name)) {
			                bFound = true;
			                break;
			            }
			        }
			    }
			    if(!bFound) {
			    	list.add("the action of com.tencent.android.tpush.rpc.XGRemoteService must be " + action);
			    }
			} else {
				list.add("the action of com.tencent.android.tpush.rpc.XGRemoteService must be " + action);
			}
		}catch (PackageManager.NameNotFoundException e) {
			list.add("Lack of recevice: " + "com.tencent.android.tpush.rpc.XGRemoteService");
		}
        try{
		String flag = ":xg_service_v2";
		// Uses the same substring rule as the push service, so the receiver must run in that same
		// process.
		if(!mContext.getPackageManager().getReceiverInfo(new ComponentName(packageName, "com.tencent.android.tpush.XGPushReceiver"),PackageManager.GET_META_DATA).processName.contains(flag)){
			list.add("the process of " + "com.tencent.android.tpush.XGPushReceiver" + " must be " + flag);
		}
		}catch (PackageManager.NameNotFoundException e) {
			list.add("Lack of recevice: " + "com.tencent.android.tpush.XGPushReceiver");
		}
		
		return list;
		
	}
}
