/*
 * Decodes a hex string, in either letter case, into its bytes.
 */
package app.ble.master;

import com.google.common.io.BaseEncoding;

import java.util.Locale;

public class HexUtils {

	public static byte[] decodeHex(String hex) {
		return BaseEncoding.base16().decode(hex.toUpperCase(Locale.ROOT));
	}

}
