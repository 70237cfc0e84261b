// Stand-in for the lock SDK's exception (a device).
package com.saltosystems.justinmobile.sdk.exceptions;

public class JustinBleException extends Exception {

	public JustinBleException(String message) {
		super(message);
	}

}
