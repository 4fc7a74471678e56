/*
 * Carries a location result: CallbackRet's flag, platform and desc plus latitude and longitude,
 * which stay 0.0 until assigned. toString writes all five to the debug log and returns only the
 * constant "LocationRet".
 */
package com.tencent.msdk.api;

import com.tencent.msdk.tools.Logger;

/**
 * LocationRet class
 */
public class LocationRet extends CallbackRet
{
	public double				  latitude;
	public double				  longitude;

	public LocationRet() {
		super();
	}

	public LocationRet(int flag, int platform, String desc)
	{
		super(flag, platform, desc);
	}

	public void toLog()
	{
		Logger.d("***********************Location Info***********************");
		Logger.d("desc: " + this.desc);
		Logger.d("flag: " + this.flag);
		Logger.d("platform: " + this.platform);
		Logger.d("longitude: " + this.longitude);
		Logger.d("latitude: " + this.latitude);
		Logger.d("***********************LoginInfo***********************");
	}

	public String toString()
	{
		toLog();
		return "LocationRet" ;
	}
}
