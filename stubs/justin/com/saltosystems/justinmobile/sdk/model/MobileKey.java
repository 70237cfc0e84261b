// Stand-in for the lock SDK's mobile key (a device).
package com.saltosystems.justinmobile.sdk.model;

public class MobileKey {

	private final String key;

	public MobileKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

}
