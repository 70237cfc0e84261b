// Stand-in for the lock SDK's BLE service (a device): it plays one lock's GATT side through broadcasts.
package com.saltosystems.justinmobile.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.common.io.BaseEncoding;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JustinBleService {

	/** The lock's address: connect() connects only to it. */
	public String address;

	/** The protocol version the lock sends, as 4 hex digits, little-endian ("0001" is 1.0). */
	public String version = "0001";

	/** How many services the lock shows. */
	public int services = 1;

	/** The lock drops the link when its version is read. */
	public boolean dropsLink;

	/** The AES-128 key it shares with the app (a BLUEnet lock checks its signed nonce with it). */
	public byte[] key;

	/** The nonce last read and not yet answered with a signed write. */
	private byte[] nonce;

	private final Context context;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private String connected;

	public JustinBleService(Context context) {
		this.context = context;
	}

	/** Starts connecting; the lock answers later, on the main looper, if it has this address. */
	public boolean connect(String address) {
		if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
		if (address.equals(this.address)) {
			connected = address;
			send("ACTION_GATT_CONNECTED", null);
			send("ACTION_GATT_SERVICES_DISCOVERED", null);
		}
		return true;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		final List<BluetoothGattService> list = new ArrayList<>();
		for (int i = 0; i < services; i++) {
			final BluetoothGattService service = new BluetoothGattService(
					UUID.fromString("B6E60001-E2E3-BC82-4C72-929D0D29CA17"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"),
					BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
			service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_INDICATE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
			list.add(service);
		}
		return list;
	}

	/** Reads a characteristic (the version, or on B6E60003 a fresh random nonce); its value comes later as ACTION_DATA_AVAILABLE. */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null || connected == null) return false;
		if (characteristic.getUuid().toString().startsWith("b6e60003")) {
			nonce = new byte[16];
			new SecureRandom().nextBytes(nonce);
			send("ACTION_DATA_AVAILABLE", BaseEncoding.base16().encode(nonce));
		} else if (dropsLink) {
			disconnect();
		} else {
			send("ACTION_DATA_AVAILABLE", "01" + version);
		}
		return true;
	}

	/**
	 * Writes a value; the lock answers 9000. The first write after a nonce read must be that nonce
	 * encrypted with its key (AES-128 ECB), else it answers 6F00.
	 */
	public boolean write(BluetoothGattCharacteristic characteristic, byte[] value) {
		if (characteristic == null || connected == null) return false;
		boolean accepted = true;
		if (nonce != null) {
			try {
				final Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
				aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
				accepted = Arrays.equals(aes.doFinal(nonce), value);
			} catch (GeneralSecurityException e) {
				accepted = false;
			}
			nonce = null;
		}
		send("ACTION_DATA_AVAILABLE", accepted ? "9000" : "6F00");
		return true;
	}

	/** Enables indications of a characteristic; the lock answers 9000. */
	public boolean enableIndication(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null || connected == null) return false;
		send("ACTION_DATA_AVAILABLE", "9000");
		return true;
	}

	/** Disconnects; a nonce not yet answered goes with the link. */
	public void disconnect() {
		nonce = null;
		if (connected != null) {
			connected = null;
			send("ACTION_GATT_DISCONNECTED", null);
		}
	}

	/** Closes the connection; a nonce not yet answered goes with it. */
	public void close() {
		nonce = null;
		connected = null;
	}

	private void send(final String action, final String data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Intent intent = new Intent("com.saltosystems.bluetooth." + action);
				if (data != null) intent.putExtra("com.saltosystems.bluetooth.EXTRA_DATA", data);
				context.sendBroadcast(intent);
			}
		});
	}

}
