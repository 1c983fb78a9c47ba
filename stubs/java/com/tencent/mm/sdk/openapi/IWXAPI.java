// Stand-in for WeChat's SDK interface (the served SDK has another package).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
