// Stand-in for the lock SDK's operation result (a device): 2 access granted, 3 access rejected.
package com.saltosystems.justinmobile.sdk.model;

public class Result {

	private final int code;

	public Result(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
