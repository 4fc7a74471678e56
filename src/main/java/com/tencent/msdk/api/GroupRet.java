/*
 * Carries the result of a group operation: CallbackRet's fields plus an error code and three
 * group-info objects, each created with the instance. toLog writes the base fields and error code
 * to the debug log, and toString calls it before returning a one-line summary.
 */
package com.tencent.msdk.api;

import com.tencent.msdk.qq.group.QQGroupInfo;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.weixin.group.WXGroupInfo;

/**
 * GroupRet class
 */
public class GroupRet extends CallbackRet
{
	/**
	 * Zero unless changed by whoever fills the result; it appears in both string forms.
	 */
	public int					  errorCode	= 0;
	/**
	 * Created up front like the other two info objects, but neither toLogString nor toString
	 * includes it.
	 */
	public QQGroupInfoV2		  mQQGroupInfoV2 = new QQGroupInfoV2();
	
	public QQGroupInfo          mQQGroupInfo = new QQGroupInfo();
	
	public WXGroupInfo          mWXGroupInfo = new WXGroupInfo();
	
	
	public GroupRet(int flag, int platform, String desc)
	{
		super(flag, platform, desc);
	}
	
	
	public QQGroupInfo getQQGroupInfo()
	{
		return mQQGroupInfo;
	}
	
	public WXGroupInfo getWXGroupInfo()
	  {
	    return mWXGroupInfo;
	  }


	public GroupRet() {
	super();
	}

	public void toLog()
	{
		Logger.d("***********************Location Info***********************");
		Logger.d("flag: " + this.flag);
		Logger.d("platform: " + this.platform);
		Logger.d("errorCode: " + this.errorCode);
		Logger.d("desc: " + this.desc);
		Logger.d("***********************LoginInfo***********************");
	}
	
	/**
	 * Joins CallbackRet's toString, the error code and the toString of both QQGroupInfo and
	 * WXGroupInfo, then prefixes "GroupRet==>"; unlike toString it does not log.
	 */
	public String toLogString(){
		String res = null;
		res = super.toString();
		res += "errorCode: " + this.errorCode + ";";
		res += mQQGroupInfo.toString();
		res += mWXGroupInfo.toString();
		res = "GroupRet==>"+res;
		return res;
	}
	
	/**
	 * Every call, including implicit ones from string concatenation, first writes to the debug log
	 * via toLog.
	 */
	public String toString()
	{
		toLog();
		return "GroupRet：flag: " + flag + "；platform: " + platform + "；errorCode: " + errorCode + "；desc: " + desc;
	}
}
