package app.ble.master;

/**
 * The layer below the ISO-7816-4 framing. Nothing sits below it in this package, so it answers a
 * command of a known stack version with the command data itself (a loopback).
 */
public class LowerLayer {

	private final StackVersionDetector.StackVersion stackVersion;

	private int maxLength = -1;

	public LowerLayer(StackVersionDetector.StackVersion stackVersion) {
		this.stackVersion = stackVersion;
	}

	/**
	 * @param requestData the whole command data, without header and Le
	 * @return the response data, without status word
	 */
	public byte[] transceive(byte[] requestData) {
		if (stackVersion != StackVersionDetector.StackVersion.STACK_0100) throw new LayerException("Unknown stack version");
		if (maxLength > 0 && requestData.length > maxLength) throw new LayerException("Request longer than " + maxLength);
		return requestData.clone();
	}

	public void cleanUp() {
	}

	public void reset() {
		maxLength = -1;
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

}
