/*
 * Checks the manifest entry of a download service, but only when the SAVE_UPDATE key in
 * msdkconfig.ini reads true. Each broken rule adds one message to the returned list, so an empty
 * list means either that the check passed or that it was skipped.
 */
package com.tencent.msdk.doctor.checklist;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.tencent.msdk.doctor.CheckBase;

import java.util.ArrayList;

public class Myapp extends CheckBase {
	
	public Myapp(Activity ctx) {
		super(ctx);
	}

	@Override
	public ArrayList<String> check() {
		
		ArrayList<String> list = new ArrayList<String>();
		String packageName = mContext.getPackageName();
		// The expected full process name is the package name plus the suffix; for example, package
		// "com.example.game" gives "com.example.game:TMAssistantDownloadSDKService".
		String serviceName = packageName+":TMAssistantDownloadSDKService";
		
		String value = getValueFromAssetsFile("SAVE_UPDATE", "msdkconfig.ini");
		// Boolean.valueOf is true only for "true" in any letter case, so a missing key or any
		// other text skips every check.
		if(! Boolean.valueOf(value)){
			return list; 
		}
		
		ServiceInfo serviceInfo;
		try {
			serviceInfo = mContext.getPackageManager().getServiceInfo(new ComponentName(packageName, "com.tencent.tmdownloader.TMAssistantDownloadService"),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			list.add("Lack of service: " + "com.tencent.tmdownloader.TMAssistantDownloadService");
			// Returns at once because there is no ServiceInfo left to inspect.
			return list;
		}
		if(serviceInfo.exported){
			list.add("Msdk: the exported of " + "com.tencent.tmdownloader.TMAssistantDownloadService" +" must be false"); 
		}
		if(!serviceInfo.processName.equals(serviceName)){
			list.add("Msdk: the process of " + "com.tencent.tmdownloader.TMAssistantDownloadService" +" must be :TMAssistantDownloadSDKService"); 
		}
		
		return list;
	}

}
