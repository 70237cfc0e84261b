/*
 * Runs the legacy lock handshake on top of MasterDeviceManager. GATT broadcasts are turned into
 * connection events in onBroadcast, and these drive a state machine from IDLE through
 * CONNECTED_WITH_SERVICES and READ_PROTOCOL_INFO to HANDLE_PROTOCOL_VERSION. Entering
 * CONNECTED_WITH_SERVICES requests the version characteristic read, and its value comes back as a
 * data broadcast. That value is parsed into protocolFlow.description, checked, and then used to
 * open a lock session. Failures set an error code on the flow and fire disconnect, and the
 * disconnect listener decides whether the run is retried.
 */
package app.ble.master;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.saltosystems.justinmobile.sdk.ble.JustinBleService;

import java.util.List;
import java.util.UUID;

import app.ble.model.error.ConnectionError;

public class LegacyDeviceManager extends MasterDeviceManager {

	private Logger logger = LoggerFactory.getLogger(LegacyDeviceManager.class);

	public LegacyDeviceManager(Context context, JustinBleService bleService, AdvertisementData advertisement) {
		super(context, bleService, advertisement);
	}

	@Override
	protected void onBroadcast(final Intent intent) {
		final String action = intent.getAction();
		if (action == null) {
			return;
		}

		final int TYPE_CONNECTED_WITH_SERVICES = 2;

		logger.info("Action: " + action + " State: " + protocolFlow.getState());
		// Maps each known action string to a code from 0 to 3; any other action gets -1, which
		// matches no case and is ignored.
		final int actionStatus = action.equals("com.saltosystems.bluetooth.ACTION_GATT_CONNECTED") ?
				0 : action.equals("com.saltosystems.bluetooth.ACTION_GATT_DISCONNECTED") ?
				1 : action.equals("com.saltosystems.bluetooth.ACTION_GATT_SERVICES_DISCOVERED") ?
						TYPE_CONNECTED_WITH_SERVICES :
						action.equals("com.saltosystems.bluetooth.ACTION_DATA_AVAILABLE") ?
								3
								: -1;
		switch (actionStatus) {


			case 0:
				// Being connected cancels the 3-second timeout posted by onEvent, so it no longer
				// reports 400.
				timeoutHandler.removeCallbacksAndMessages(null);
				connectionState.setConnected(true);
				break;
			case 1:
				connectionState.setConnected(false);
				if (protocolFlow.getState() == HandshakeState.IDLE) { // ignore if disconnect comes while we are in IDLE
					return;
				} else {
					logger.info("ACTION_GATT_DISCONNECTED received");
					// Code 406 is retried only while a session is active; see the disconnect
					// listener.
					protocolFlow.error = new ConnectionError(406);
					protocolFlow.trigger(ConnectionEvent.disconnect);
				}
				break;

			case TYPE_CONNECTED_WITH_SERVICES:
				// A services broadcast advances the flow only during a run that is already
				// connected; otherwise it is just logged.
				if ( connectionState.isRunning() && connectionState.isConnected() ) {
					logger.info("Triggering connectedWithServices when: " +protocolFlow.getState().name());
					protocolFlow.trigger(ConnectionEvent.connectedWithServices);
				} else {
					logger.trace(String.format("Triggered connectedWithServices when running: %s and connected: %s", connectionState.isRunning(),
							connectionState.isConnected()));
				}
				break;

			case 3:

				String data = intent.getStringExtra("com.saltosystems.bluetooth.EXTRA_DATA");
				logger.info("Received data: " + data + " " + LegacyDeviceManager.class.getName());

				if (protocolFlow.getState() == HandshakeState.READ_PROTOCOL_INFO) {
					// A six-character value splits into a two-character prefix and four characters
					// for HexUtils.decodeHex, whose bytes are reversed before parsing. With a
					// prefix other than "01" nothing fires, so the flow stays in
					// READ_PROTOCOL_INFO.
					if (data.length() == 6) {
						String val = data.substring(0, 2);
						String data2 = data.substring(2);
						byte[] decoded;
						// any other prefix is ignored
						if (val.compareTo("01") == 0) {

							decoded = HexUtils.decodeHex(data2);
							ByteArrays.reverse(decoded);

							protocolFlow.description = ProtocolVersionParser.parse(decoded);
							logger.info("trigger receivedProtocolInfo");
							protocolFlow.trigger(ConnectionEvent.receivedProtocolInfo);

						}
					} else {
						// A value of any other length sends the flow back to IDLE, and the
						// unexpectedResponse listener reports 412.
						protocolFlow.trigger(ConnectionEvent.unexpectedResponse);
					}
				} else {
					logger.info("New data and not in READ_PROTOCOL_INFO");
				}

				break;

		}
	}

	@Override
	protected void buildStateMachine() {
		// The machine is built once per manager and reused by every later run.
		if ( stateMachine != null ) {
			return;
		}
		final StateMachineBuilder<BasicState> builder = StateMachineBuilder.create(HandshakeState.IDLE);
		// Path: IDLE, then CONNECTED_WITH_SERVICES, then READ_PROTOCOL_INFO, then
		// HANDLE_PROTOCOL_VERSION. A disconnect at any of the three later levels returns to IDLE, as
		// does an unexpected response while reading the protocol info.
		stateMachine = builder.build(StateMachineBuilder.on(ConnectionEvent.connectedWithServices).to(HandshakeState.CONNECTED_WITH_SERVICES).then(
				StateMachineBuilder.on(ConnectionEvent.readProtocolInfo).to(HandshakeState.READ_PROTOCOL_INFO).then(
						StateMachineBuilder.on(ConnectionEvent.receivedProtocolInfo).to(HandshakeState.HANDLE_PROTOCOL_VERSION).then(
							StateMachineBuilder.on(ConnectionEvent.disconnect).to(HandshakeState.IDLE))
				,	StateMachineBuilder.on(ConnectionEvent.disconnect).to(HandshakeState.IDLE)
				,	StateMachineBuilder.on(ConnectionEvent.unexpectedResponse).to(HandshakeState.IDLE))
				,StateMachineBuilder.on(ConnectionEvent.disconnect).to(HandshakeState.IDLE)));
		stateMachine.setErrorListener(new DefaultErrorListener());
	}

	@Override
	protected void registerStateHandlers() {
		stateMachine.addStateListener(HandshakeState.IDLE, new StateListener<BasicState>() {
			@Override
			public void onState(final BasicState basicState) {
			}
		});

		stateMachine.addEventListener(ConnectionEvent.disconnect, new StateListener<ManagerState>() {
			@Override
			public void onState(final ManagerState basicState) {
				// When no code was set, for example after a failed characteristic read, the run
				// ends with 400 and no retry.
				if (protocolFlow.error != null) {
					// errors are not retried, except code 409, or 406 while the session is active
					final boolean retry;
					final int code = protocolFlow.error.getCode();
					switch (code) {
						case 409:
							retry = true;
							break;
						case 406:
							retry = (session != null && session.isActive());
							break;
						default:
							retry = false;
					}
					finish(protocolFlow.error, true, retry);
				} else {
					notifyError(new ConnectionError(400), true);
				}
			}
		});

		// Malformed version data ends the run like an unsupported version: 412, not retried.
		stateMachine.addEventListener(ConnectionEvent.unexpectedResponse, new StateListener<ManagerState>() {
			@Override
			public void onState(final ManagerState basicState) {
				notifyError(new ConnectionError(412), true);
			}
		});

		stateMachine.addEnterListener(HandshakeState.CONNECTING, new StateListener<BasicState>() {
			@Override
			public void onState(final BasicState basicState) {

			}
		});

		stateMachine.addStateListener(HandshakeState.CONNECTED_WITH_SERVICES, new StateListener<BasicState>() {
			@Override
			public void onState(final BasicState basicState) {
				logger.info("CONNECTED AND GOT SERVICES");
				// The read starts as soon as services are known, with no other step in between.
				basicState.dispatch(ConnectionEvent.readProtocolInfo);
			}
		});

		stateMachine.addStateListener(HandshakeState.READ_PROTOCOL_INFO, new StateListener<BasicState>() {
			@Override
			public void onState(final BasicState basicState) {
				logger.info("READ_PROTOCOL_INFO");
				// A null service means lockService has already set 409 and fired disconnect, so
				// nothing more is done here.
				final BluetoothGattService gatt = lockService(basicState);
				if ( gatt != null ) {
					final BluetoothGattCharacteristic description = gatt.getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"));
					// The value comes back later through the data broadcast handled in
					// onBroadcast. If readCharacteristic returns false, no error is set, so the run ends with 400.
					if ( !bleService.readCharacteristic(description) ) {
						basicState.trigger(ConnectionEvent.disconnect);
					} else {
						logger.info("VERSION INFO SUCCESSFULLY READ");
					}
				}
			}
		});

		stateMachine.addStateListener(HandshakeState.HANDLE_PROTOCOL_VERSION, new StateListener<BasicState>() {
			@Override
			public void onState(final BasicState basicState) {
				logger.info("HANDLE_PROTOCOL_VERSION");
				boolean an_error = false;

				logger.info("lock version: " + protocolFlow.description + "");

				// An empty or unsupported description ends the run with 412, which falls into the
				// not-retried default case.
				if (TextUtils.isEmpty(protocolFlow.description)
						|| !ManagerUtils.isSupportedVersion(protocolFlow.description)) {
					logger.info("Error managing received version");
					an_error = true;
				}

				if (an_error) {
					basicState.error = new ConnectionError(412);
					logger.trace(basicState.error.getMessage());
					basicState.trigger(ConnectionEvent.disconnect);
					return;
				}
				onVersionAccepted(basicState);
			}
		});

	}

	/**
	 * @return the lock's one service, or null when there are none or several: the run then ends
	 * with 409, which is retried
	 */
	BluetoothGattService lockService(final BasicState basicState) {
		// The service list may be null, and Optional turns that into the same failure path as a
		// wrong count.
		final Optional<List<BluetoothGattService>> services =
				Optional.fromNullable(bleService.getSupportedGattServices());
		if ( services.isPresent() && services.get().size() == 1 ) {
			return services.get().get(0);
		}
		logger.info("NO_SERVICES_FOUND_ERROR");
		basicState.error = new ConnectionError(409);
		basicState.trigger(ConnectionEvent.disconnect);
		return null;
	}

	/**
	 * Opens the lock session once the version is accepted.
	 */
	void onVersionAccepted(final BasicState basicState) {
		// Broadcasts stop reaching onBroadcast from here on, because the session takes over the
		// connection with the shared listener and connection flags.
		unregisterStateReceiver();
		session = ManagerUtils.createSession(protocolFlow.description, context, bleService, listener, connectionState);
		if (session == null) {
			// No error code is set on this path, so the disconnect listener reports 400.
			basicState.trigger(ConnectionEvent.disconnect); // will not retry
			return;
		}
		session.open(lockInfo);
	}

}
