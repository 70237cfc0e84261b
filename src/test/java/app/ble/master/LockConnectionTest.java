/*
 * Drives MasterDeviceManager and its Legacy and BLUEnet subtypes under Robolectric against a
 * JustinBleService whose public fields (address, key, dropsLink, services, version) are set per
 * case. A run starts with onEvent and only moves on when the test idles or steps the main looper,
 * so each test controls when queued work runs. The run helpers turn every onError and onGattError
 * call into a string such as "400 true". Comparing the whole list therefore checks that exactly
 * one report arrived and what its retry flag was. clearEntries is exercised after a finished
 * handshake and in the middle of one, to check that the session closes and that the same lock can
 * take the next run.
 */
package app.ble.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.saltosystems.justinmobile.sdk.ble.JustinBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ble.model.error.ConnectionError;
import app.ble.model.lock.LockInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockConnectionTest {

	/**
	 * Address the lock object is given and the advertisements name; a run whose advertisement
	 * names any other address is expected to end in a retryable 400.
	 */
	private static final String LOCK = "00:11:22:33:44:55";

	@Test
	public void opensLockConnectionOnTheStandIn() {
		Context context = RuntimeEnvironment.getApplication();
		JustinBleService lock = new JustinBleService(context);
		lock.address = LOCK;
		// Any report fails the test, so it passes only if no run reports an error.
		ManagerListener listener = new ManagerListener() {
			@Override
			public void onError(ConnectionError error, boolean retry) {
				fail("error " + error.getCode());
			}

			@Override
			public void onGattError(GattError gattError) {
				fail("gatt error");
			}
		};
		// Two runs, each with a fresh manager from the factory but the same lock object, check
		// that a second connection opens just as the first did.
		for (int run = 0; run < 2; run++) {
			EntryCollector manager = DeviceManagerFactory.create(context, lock, new AdvertisementData(1, LOCK, false));
			manager.onEvent(new LockInfo(), 0, listener);
			shadowOf(Looper.getMainLooper()).idle(); // the lock's broadcasts arrive
			// Read only after the idle, because the session is active only once the broadcasts
			// queued by onEvent have been handled.
			assertTrue(((MasterDeviceManager) manager).session.isActive());
		}
		// BLUEnet: the lock's nonce comes back signed with the key both sides hold
		LockInfo info = new LockInfo();
		// The chained assignment gives the lock and the LockInfo the same key bytes, which the
		// handshake needs to reach PROCESS_OK; a different key in the LockInfo ends the run with
		// "400 false" instead.
		info.key = lock.key = "0123456789abcdef".getBytes();
		EntryCollector bluenet = DeviceManagerFactory.create(context, lock, new AdvertisementData(2, LOCK, true));
		bluenet.onEvent(info, 0, listener);
		shadowOf(Looper.getMainLooper()).idle();
		// The cast succeeds only because the factory returns a BluenetDeviceManager for this
		// advertisement.
		assertEquals(HandshakeState.PROCESS_OK, ((BluenetDeviceManager) bluenet).protocolFlow.getState());
		assertTrue(((BluenetDeviceManager) bluenet).session.isActive());
		// The session is checked right after clearEntries without idling, so it must close
		// synchronously.
		bluenet.clearEntries();
		assertFalse(((BluenetDeviceManager) bluenet).session.isActive());
	}

	/**
	 * The lock and the address are passed through unchanged, so a null lock or a null address
	 * reaches the manager and its failure path can be tested.
	 */
	private List<String> run(JustinBleService lock, String address) {
		return run(new LegacyDeviceManager(RuntimeEnvironment.getApplication(), lock,
				new AdvertisementData(1, address, false)), new LockInfo());
	}

	/**
	 * Records every report, then idles four seconds of simulated time so that delayed tasks posted
	 * within that window also run before the list is returned.
	 */
	private List<String> run(MasterDeviceManager manager, LockInfo info) {
		final List<String> reports = new ArrayList<>();
		manager.onEvent(info, 0, new ManagerListener() {
			@Override
			public void onError(ConnectionError error, boolean retry) {
				reports.add(error.getCode() + " " + retry);
			}

			@Override
			public void onGattError(GattError gattError) {
				reports.add("gatt");
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return reports;
	}

	/**
	 * A fresh lock object per case, so changing one field leaves the other cases untouched.
	 */
	private JustinBleService lock() {
		JustinBleService lock = new JustinBleService(RuntimeEnvironment.getApplication());
		lock.address = LOCK;
		return lock;
	}

	private static BluenetDeviceManager bluenet(JustinBleService lock) {
		return new BluenetDeviceManager(RuntimeEnvironment.getApplication(), lock, new AdvertisementData(2, LOCK, true));
	}

	/** The lock info of a BLUEnet lock whose key it sets to the one the lock info holds. */
	private static LockInfo keyed(JustinBleService lock) {
		LockInfo info = new LockInfo();
		// Both fields end up holding the same array.
		info.key = lock.key = "0123456789abcdef".getBytes();
		return info;
	}

	@Test
	public void eachFailureReachesTheListenerOnceWithItsRetryFlag() {
		// A null lock is expected to give 500 without retry.
		assertEquals("[500 false]", run(null, LOCK).toString());
		// A null address gives a non-retryable 400.
		assertEquals("[400 false]", run(lock(), null).toString());
		// After the two failed runs, no broadcast receiver may remain registered with the
		// application.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		// A lock that advertises a different address gives the same code as a null address, but
		// this time with retry set.
		assertEquals("[400 true]", run(lock(), "66:55:44:33:22:11").toString());
		JustinBleService dropping = lock();
		dropping.dropsLink = true;
		assertEquals("[406 false]", run(dropping, LOCK).toString());
		JustinBleService twoServices = lock();
		twoServices.services = 2;
		assertEquals("[409 true]", run(twoServices, LOCK).toString());
		JustinBleService version2 = lock();
		version2.version = "0002";
		assertEquals("[412 false]", run(version2, LOCK).toString());
		JustinBleService malformed = lock();
		malformed.version = "1";
		// A version string of the wrong length gives the same 412 as "0002".
		assertEquals("[412 false]", run(malformed, LOCK).toString());
		JustinBleService bluenet = lock();
		keyed(bluenet);
		LockInfo wrongKey = new LockInfo();
		wrongKey.key = "fedcba9876543210".getBytes();
		// Only the key in the LockInfo differs from the lock's key.
		assertEquals("[400 false]", run(bluenet(bluenet), wrongKey).toString());
	}

	@Test
	public void aBluenetRunStartedRightAfterClearEntriesOpensTheSession() {
		JustinBleService lock = lock();
		LockInfo info = keyed(lock);
		BluenetDeviceManager manager = bluenet(lock);
		// Reuses one manager for a second run after clearEntries; both runs must finish with no
		// reports, and the session must be open again at the end.
		assertEquals("[]", run(manager, info).toString());
		manager.clearEntries();
		assertEquals("[]", run(manager, info).toString());
		assertTrue(manager.session.isActive());
	}

	@Test
	public void aRunCancelledBeforeTheSignedNonceLeavesTheLockReadyForTheNext() {
		JustinBleService lock = lock();
		LockInfo info = keyed(lock);
		BluenetDeviceManager cancelled = bluenet(lock);
		cancelled.onEvent(info, 0, null);
		// Steps the looper one task at a time until the handshake reaches ENABLE_INDICATION. The
		// cap of 100 tasks makes a flow that never gets there fail instead of looping forever.
		for (int task = 0; cancelled.protocolFlow.getState() != HandshakeState.ENABLE_INDICATION; task++) {
			assertTrue("the nonce is read", task < 100);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Cancels at that exact step, then idles so that every task the cancelled run already
		// posted drains before the next manager starts on the same lock.
		cancelled.clearEntries();
		shadowOf(Looper.getMainLooper()).idle();
		BluenetDeviceManager next = bluenet(lock);
		assertEquals("[]", run(next, info).toString());
		assertTrue(next.session.isActive());
	}

	@Test
	public void clearEntriesCancelsARun() {
		final List<ConnectionError> reports = new ArrayList<>();
		// The address differs from the lock's, which on its own gives a retryable 400.
		// clearEntries right after onEvent must suppress that report and leave the flow IDLE, even
		// four seconds later.
		MasterDeviceManager manager = new LegacyDeviceManager(RuntimeEnvironment.getApplication(), lock(),
				new AdvertisementData(1, "66:55:44:33:22:11", false));
		manager.onEvent(new LockInfo(), 0, new ManagerListener() {
			@Override
			public void onError(ConnectionError error, boolean retry) {
				reports.add(error);
			}

			@Override
			public void onGattError(GattError gattError) {
			}
		});
		manager.clearEntries();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(reports.isEmpty());
		assertEquals(HandshakeState.IDLE, manager.protocolFlow.getState());
	}

}
