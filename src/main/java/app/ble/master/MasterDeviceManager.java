package app.ble.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.saltosystems.justinmobile.sdk.ble.JustinBleService;

import app.ble.model.error.ConnectionError;
import app.ble.model.lock.LockInfo;

/**
 * Base for lock connection managers. Subclasses supply the state machine, its handlers and
 * broadcast handling. Each onEvent call starts one run, which ends through finish or clearEntries.
 */
public abstract class MasterDeviceManager implements EntryCollector {

	private Logger logger = LoggerFactory.getLogger(MasterDeviceManager.class);

	ConnectionFlags connectionState;

	private AdvertisementData advertisement;

	private ManagerListener callback;

	LockInfo lockInfo;

	JustinBleService bleService;

	LockSession session;

	Handler timeoutHandler;

	Context context;

	private BroadcastReceiver stateReceiver;

	BasicState protocolFlow;

	StateMachine<BasicState> stateMachine;

	public MasterDeviceManager(Context context, JustinBleService bleService,
			AdvertisementData advertisement) {
		this.context = context;
		this.bleService = bleService;
		this.connectionState = new ConnectionFlags();
		this.advertisement = advertisement;
		this.protocolFlow = new BasicState();
	}

	/**
	 * Observes all failures and forwards them to the callback while running.
	 */
	final ManagerListener listener = new ManagerListener() {
		@Override
		public void onError(ConnectionError source, boolean retry) {
			// only send callback error if it is running
			if (connectionState.isRunning()) {
				// Running is cleared before anything is forwarded, so later errors in the same run
				// are dropped and the callback hears at most one failure per run.
				connectionState.setRunning(false);
				// The handler exists only after onEvent has run at least once.
				if ( timeoutHandler != null )
				timeoutHandler.removeCallbacksAndMessages(null);
				if (callback != null) {
					callback.onError(source,retry);
				}
			}
		}

		@Override
		public void onGattError(GattError gattError) {
			if (connectionState.isRunning()) {
				connectionState.setRunning(false);
				timeoutHandler.removeCallbacksAndMessages(null);
				if (callback != null) {
					callback.onGattError(gattError);
				}
			}

		}

	};

	/**
	 * Reports a failure and disconnects.
	 * @param res the result
	 */
	private void handleFailure(final ConnectionError res) {
		notifyError(res, true);
	}

	/**
	 * Disconnects the BLE connectivity.
	 */
	private void disconnectGatt() {
		logger.info("tryDisconnectGattIfConnected");
		// Exceptions are swallowed so that finish and clearEntries always go on to reset and
		// report.
		try {
			if ( bleService != null ) {
				bleService.disconnect();
				bleService.close();
			}
		} catch ( Exception e )  {
			//ignore
		}
	}

	/**
	 * Method used to hard reset.
	 */
	@Override
	public void clearEntries() {
		logger.info("Canceling MasterDeviceManager processes...");
		// Running is cleared first, so an error raised during this teardown is not forwarded
		// through listener.
		connectionState.setRunning(false);
		connectionState.setConnected(false);
		unregisterStateReceiver();
		callback = null;
		lockInfo = null;
		if ( timeoutHandler != null )
		timeoutHandler.removeCallbacksAndMessages(null);
		disconnectGatt();
		if ( protocolFlow != null ) {
			protocolFlow.setState(HandshakeState.IDLE);
		}
		if ( session != null ) {
			session.close();
		}
		logger.info("MasterDeviceManager processes cancelled");
	}

	@Override
	public void addEntry(final AdvertisementData entry) {
		advertisement = entry;
	}

	@Override
	public void onEvent(final LockInfo entry, int flags, ManagerListener callback) {
		connectionState.setRunning(true);
		connectionState.setConnected(false);

		lockInfo = entry;
		this.callback = callback;
		// Cleared so the 406 retry rule does not treat a session from an earlier run as active.
		this.session = null;

		final JustinBleService updatedBleService = bleService;
		if ( updatedBleService == null ) {
			// Without a service the run ends with 500, with no disconnect and no retry.
			finish(new ConnectionError(500), false, false);
			return;
		}

		logger.info("Starting flow version " );
		// The order matters: build the machine, attach handlers, put the shared state back to
		// IDLE, then start.
		buildStateMachine();
		registerStateHandlers();
		protocolFlow.clearFields();
		protocolFlow.setState(HandshakeState.IDLE);
		stateMachine.start(true,protocolFlow);

		// stop waiting for the connection after 3 seconds
		timeoutHandler = new Handler(context.getMainLooper());
		// Runs on the main looper after 3000 ms. A connected broadcast or any error forwarded by
		// listener removes it first. Otherwise it ends the run with 400, disconnecting and asking
		// for a retry.
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				logger.info("FIRED timeout de 3000");
				if (!connectionState.isConnected()) {
					logger.info("Not connected yet after 3000 ms");
					final ConnectionError error = new ConnectionError(400);
					finish(error, true, true); // we want to retry so we set true in last param
				}
			}
		}, 3000);

		// The field is copied once so the null checks and the connect call see the same object even if
		// addEntry replaces it.
		final AdvertisementData updatedAdvertisement = advertisement;
		// start the process!!!
		if ( updatedAdvertisement == null
				|| updatedAdvertisement.getAddress() == null
				|| !updatedBleService.connect(updatedAdvertisement.getAddress())) {

			// If there is no address or connect returns false, the flow gets a disconnect. If the
			// machine rejects that event, the failure is reported directly with 400.
			if ( !protocolFlow.trigger(ConnectionEvent.disconnect) ) handleFailure(new ConnectionError(400));
			return;
		}

		// listen for the GATT broadcasts of this connection
		unregisterStateReceiver();
		stateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				onBroadcast(intent);
			}
		};
		context.registerReceiver(stateReceiver, ManagerUtils.createIntentFilter());

	}

	protected abstract void onBroadcast(Intent intent);

	protected abstract void buildStateMachine();

	protected abstract void registerStateHandlers();

	/**
	 * proceedWithCallback becomes the disconnect argument of finish, and retry is always false.
	 */
	void notifyError(final ConnectionError res, boolean proceedWithCallback) {
		finish(res,proceedWithCallback,false);
	}

	/**
	 * Ends a run: clear the lock, stop broadcasts, return to IDLE, optionally disconnect, then
	 * report. listener forwards the report only if the run is still marked running.
	 */
	void finish(final ConnectionError result,boolean disconnect,boolean retry) {
		lockInfo = null;
		unregisterStateReceiver();
		if ( protocolFlow != null ) {
			protocolFlow.setState(HandshakeState.IDLE);
		}
		if ( disconnect ) {
			disconnectGatt();
		}
		listener.onError(result, retry);
	}

	/**
	 * Returns false when no receiver is currently registered, because unregisterReceiver throws in
	 * that case.
	 */
	boolean unregisterStateReceiver() {
		try {
			context.unregisterReceiver(stateReceiver);
			return true;
		}catch ( Exception e ) {
			return false;
		}
	}


}
