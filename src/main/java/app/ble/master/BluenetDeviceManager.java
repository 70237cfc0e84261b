package app.ble.master;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import com.saltosystems.justinmobile.sdk.ble.JustinBleService;

import java.util.Arrays;
import java.util.UUID;

/**
 * Handles BLUEnet advertisements. After the legacy version check it writes the app protocol, IDD and
 * AT, reads the lock's random nonce and writes it back signed with the lock key (AES-128), then opens
 * a session. Each write is answered by the lock with 90 00, or 6F 00 when it refuses.
 */
public class BluenetDeviceManager extends LegacyDeviceManager {

	private static final UUID CONTROL = UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17");

	/** The app's protocol version, 1.0, little-endian. */
	private static final byte[] APP_PROTOCOL = {0x00, 0x01};

	private BluetoothGattCharacteristic control;

	private byte[] nonce;

	public BluenetDeviceManager(Context context, JustinBleService bleService, AdvertisementData advertisement) {
		super(context, bleService, advertisement);
	}

	@Override
	protected void onBroadcast(final Intent intent) {
		final Named state = protocolFlow.getState();
		if (state == HandshakeState.READ_PROTOCOL_INFO
				|| !"com.saltosystems.bluetooth.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
			super.onBroadcast(intent);
			return;
		}
		final String data = intent.getStringExtra("com.saltosystems.bluetooth.EXTRA_DATA");
		final ConnectionEvent ack = state == HandshakeState.WRITE_APP_PROTOCOL ? ConnectionEvent.readProtocolInfo
				: state == HandshakeState.WRITE_IDD_AND_AT ? ConnectionEvent.writeIddAndAtAck
				: state == HandshakeState.ENABLE_INDICATION ? ConnectionEvent.writeRandomSigned
				: ConnectionEvent.writeRandomSignedAck;
		if (state == HandshakeState.READ_RANDOM_NONCE && data != null && data.length() == 32) {
			nonce = HexUtils.decodeHex(data);
			protocolFlow.trigger(ConnectionEvent.enableIndication);
		} else if ("6F00".equals(data)) {
			protocolFlow.trigger(ConnectionEvent.disconnect); // refused: 400, not retried
		} else if (!"9000".equals(data) || !protocolFlow.trigger(ack)) {
			protocolFlow.trigger(ConnectionEvent.unexpectedResponse);
		}
	}

	@Override
	protected void buildStateMachine() {
		if ( stateMachine != null ) {
			return;
		}
		stateMachine = StateMachineBuilder.<BasicState>create(HandshakeState.IDLE).build(
				step(ConnectionEvent.connectedWithServices, HandshakeState.CONNECTED_WITH_SERVICES,
				step(ConnectionEvent.writeAppProtocol, HandshakeState.WRITE_APP_PROTOCOL,
				step(ConnectionEvent.readProtocolInfo, HandshakeState.READ_PROTOCOL_INFO,
				step(ConnectionEvent.receivedProtocolInfo, HandshakeState.HANDLE_PROTOCOL_VERSION,
				step(ConnectionEvent.writeIddAndAt, HandshakeState.WRITE_IDD_AND_AT,
				step(ConnectionEvent.writeIddAndAtAck, HandshakeState.READ_RANDOM_NONCE,
				step(ConnectionEvent.enableIndication, HandshakeState.ENABLE_INDICATION,
				step(ConnectionEvent.writeRandomSigned, HandshakeState.WRITE_SIGNED_RANDOM,
				step(ConnectionEvent.writeRandomSignedAck, HandshakeState.PROCESS_OK))))))))),
				StateMachineBuilder.on(ConnectionEvent.disconnect).to(HandshakeState.IDLE));
		stateMachine.setErrorListener(new DefaultErrorListener());
	}

	/**
	 * A transition to target, out of which go next, a disconnect and an unexpected response (both
	 * back to IDLE).
	 */
	private static Transition step(ConnectionEvent event, HandshakeState target, Transition... next) {
		final Transition[] out = Arrays.copyOf(next, next.length + 2);
		out[next.length] = StateMachineBuilder.on(ConnectionEvent.disconnect).to(HandshakeState.IDLE);
		out[next.length + 1] = StateMachineBuilder.on(ConnectionEvent.unexpectedResponse).to(HandshakeState.IDLE);
		return StateMachineBuilder.on(event).to(target).then(out);
	}

	@Override
	protected void registerStateHandlers() {
		// IDLE, disconnect, unexpectedResponse, READ_PROTOCOL_INFO and HANDLE_PROTOCOL_VERSION as in Legacy
		super.registerStateHandlers();
		stateMachine.addStateListener(HandshakeState.CONNECTED_WITH_SERVICES,
				s -> s.dispatch(ConnectionEvent.writeAppProtocol));
		stateMachine.addStateListener(HandshakeState.WRITE_APP_PROTOCOL, s -> {
			final BluetoothGattService gatt = lockService(s);
			if (gatt != null) {
				control = gatt.getCharacteristic(CONTROL);
				started(s, bleService.write(control, APP_PROTOCOL));
			}
		});
		stateMachine.addStateListener(HandshakeState.WRITE_IDD_AND_AT,
				s -> started(s, bleService.write(control, new byte[0])));
		stateMachine.addStateListener(HandshakeState.READ_RANDOM_NONCE, s -> started(s, bleService.readCharacteristic(control)));
		stateMachine.addStateListener(HandshakeState.ENABLE_INDICATION,
				s -> started(s, bleService.enableIndication(control)));
		stateMachine.addStateListener(HandshakeState.WRITE_SIGNED_RANDOM, s -> started(s, bleService.write(control,
				AesCipher.encrypt(nonce, lockInfo.key, null, AesCipher.BlockMode.ECB))));
		stateMachine.addStateListener(HandshakeState.PROCESS_OK, s -> super.onVersionAccepted(s));
	}

	/**
	 * The session opens only once the lock has accepted the signed nonce (PROCESS_OK).
	 */
	@Override
	void onVersionAccepted(final BasicState basicState) {
		basicState.dispatch(ConnectionEvent.writeIddAndAt);
	}

	/**
	 * A request the lock did not take ends the run with 400, not retried.
	 */
	private static void started(final BasicState basicState, boolean started) {
		if (!started) {
			basicState.trigger(ConnectionEvent.disconnect);
		}
	}

}
