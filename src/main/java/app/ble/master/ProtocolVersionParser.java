package app.ble.master;

import com.google.common.io.BaseEncoding;

public class ProtocolVersionParser {

	/**
	 * @return the bytes in hex, for logs
	 */
	public static String describe(byte[] data) {
		return BaseEncoding.base16().encode(data);
	}

	/**
	 * @param version major and minor byte
	 * @return the version as "major.minor", for example "1.0"
	 */
	public static String parse(byte[] version) {
		return (version[0] & 0xff) + "." + (version[1] & 0xff);
	}

}
