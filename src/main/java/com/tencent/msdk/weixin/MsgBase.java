/*
 * Message types that are themselves JSONObjects, each carrying a type string fixed at
 * construction. Subclasses supply getMsgKey; checkParam returns the trimmed error text, which is
 * empty when valid.
 */
package com.tencent.msdk.weixin;

import com.tencent.msdk.tools.CommonUtil;

import org.json.JSONObject;

abstract public class MsgBase extends JSONObject
{
	public String mMsgType;	// message type,custom
	
	public MsgBase(String msgType)
	{
		mMsgType = msgType;
	}
	
	abstract public String getMsgKey();
	
	public String checkParam()
	{
		String error = "";
		// check
		if(CommonUtil.ckIsEmpty(mMsgType))
			error += "mMsgType cann't be Empty;  ";	
		return error.trim();
	}
	
	public String getMsgType()
	{
		return mMsgType;
	}
}
