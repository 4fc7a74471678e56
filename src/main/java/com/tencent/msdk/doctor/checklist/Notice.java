/*
 * Validates manifest entries for a notice alert activity and a notice service when the needNotice
 * key in msdkconfig.ini is true. The activity's configChanges flags are checked against a set that
 * depends on the device API level, and its theme against a style looked up by name. The service is
 * checked only after the activity is found. A missing component adds one message and ends the
 * check.
 */
package com.tencent.msdk.doctor.checklist;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.tencent.msdk.doctor.CheckBase;
import com.tencent.msdk.tools.ResID;

import java.util.ArrayList;

public class Notice extends CheckBase {

	public Notice(Activity ctx) {
		super(ctx);
	}

	@Override
	public ArrayList<String> check() {
		ArrayList<String> list = new ArrayList<String>();
		String value = getValueFromAssetsFile("needNotice", "msdkconfig.ini");
		if(! Boolean.valueOf(value)) return list;
		String packageName = mContext.getPackageName();
		// The API level is read as a string and parsed with Integer.parseInt wherever it is
		// compared.
		String curSDKVersion = Build.VERSION.SDK;
		ActivityInfo info;
		
		try{
			info = mContext.getPackageManager().getActivityInfo(
					new ComponentName(packageName, "com.tencent.msdk.notice.AlertMsgActivity"),
					PackageManager.GET_META_DATA);
			int needconfig;  
			// HONEYCOMB_MR2 is API 13. From that level on, the screenSize flag is also required,
			// so the required mask grows from two bits to three.
			if (Integer.parseInt(curSDKVersion) < Build.VERSION_CODES.HONEYCOMB_MR2) {
				needconfig = ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION;						
			}else{
				needconfig = ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;		
			}
			// Every required bit must be set. For example, on API 19 a declaration of only
			// orientation|keyboardHidden lacks the screenSize bit, so the AND result differs from
			// needconfig and a message is added.
			if ((info.configChanges & needconfig) != needconfig) {
				if (Integer.parseInt(curSDKVersion) < Build.VERSION_CODES.HONEYCOMB_MR2) {				
					list.add("Msdk: the configChanges of " + "com.tencent.msdk.notice.AlertMsgActivity" +
							" must be " + "orientation|keyboardHidden");
				}else{
					list.add("Msdk: the configChanges of " + "com.tencent.msdk.notice.AlertMsgActivity" +
							" must be " + "orientation|screenSize|keyboardHidden");
				}
			}
			// The style is resolved by name in the app's own package. The activity must use
			// exactly this resource id, so a different style fails even if it derives from this
			// one.
			int theme = ResID.loadIdentifierResource(mContext.getResources(), "NoticeAlertTheme",
					"style", packageName);
			if(info.theme != theme){
				list.add("Msdk: the theme of " + "com.tencent.msdk.notice.AlertMsgActivity" +
						" must be NoticeAlertTheme"); 
			}
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			list.add("Msdk: Lack of activity: " +
				"com.tencent.msdk.notice.AlertMsgActivity");
			// Returning here skips the service lookup, so a missing activity yields exactly one
			// message.
			return list;
		}
		
		ServiceInfo serviceInfo;
		
		try {
			serviceInfo = mContext.getPackageManager().getServiceInfo(new ComponentName(packageName, "com.tencent.msdk.notice.RollFloatService"),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
			list.add("Lack of service: " 
					+ "com.tencent.msdk.notice.RollFloatService");
			return list;
		}
		if(serviceInfo == null)
			list.add("Lack of service: " 
					+ "com.tencent.msdk.notice.RollFloatService");
		return list;
	}

}
