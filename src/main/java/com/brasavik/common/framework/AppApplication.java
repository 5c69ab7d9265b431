/*
 * Keeps a static reference to the running Application and, at startup, builds a device and app
 * description string that ApiClient holds for later use.
 */
package com.brasavik.common.framework;

import android.app.Application;

import com.brasavik.common.net.ApiClient;
import com.brasavik.common.util.SystemUtils;

public class AppApplication extends Application {
	public static Application instance;

	private final String pairSeparator = ";";// 参数分隔
	private final String keyValueSeparator = "=";// key value分割
	
	private void initAppInfo() {
		// Each pair is written as key=value followed by a semicolon, the last one included, so the
		// string always ends in a separator, e.g. "platform=Android;".
		ApiClient.appInfo = 
				"appName" + keyValueSeparator + "shigongguanli" + pairSeparator +
				"appVersion" + keyValueSeparator + SystemUtils.getVersionName(this) + pairSeparator +
				"deviceModel" + keyValueSeparator + android.os.Build.MODEL +pairSeparator +
				"uuid" + keyValueSeparator + SystemUtils.getDeviceId(this) + pairSeparator +
				"os" + keyValueSeparator + android.os.Build.VERSION.RELEASE + pairSeparator +
				"channel" + keyValueSeparator + SystemUtils.getChannel(this) + pairSeparator +
				"platform" + keyValueSeparator + "Android" + pairSeparator; 
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initAppInfo();
	}
}
