/*
 * Plain result holder. The no-argument constructor sets flag to -1, so a result that was never
 * filled in does not read as success.
 */
package com.tencent.msdk.api;

/**
 * Base of the sign-in SDK's results: a flag (0 is success), the platform and a description.
 */
public class CallbackRet {
	public int flag = -1;
	public int platform = 0;
	public String desc = "";

	public CallbackRet() {
	}

	public CallbackRet(int flag, int platform, String desc) {
		this.flag = flag;
		this.platform = platform;
		this.desc = desc;
	}
}
