// Stand-in for WeChat's SDK factory: the API it makes registers nothing anywhere and
// only says whether it was given an app id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null && !id.isEmpty();
			}
		};
	}
}
