/*
 * Unit tests for the BLE stack helpers. They cover the state machine built by StateMachineBuilder,
 * ISO 7816 framing and chaining in Iso7816Layer, and stack version detection from a SELECT. They
 * also cover several byte, CRC and AES helpers, EntryAdapter's one-entry-per-key rule, and
 * SerialExecutor's ordering. Each test builds its own objects, except FlagRegistry, whose BLE flag
 * the helpers test sets back to false before it ends.
 */
package app.ble.master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public class FramingTest {

	/**
	 * Lets APDUs be written with spaces between fields. The spaces are removed before decoding.
	 */
	private static byte[] hex(String s) {
		return HexUtils.decodeHex(s.replace(" ", ""));
	}

	/**
	 * Sends one command APDU and returns describe's text for the response, which the assertions
	 * expect as upper-case hex such as "9000".
	 */
	private static String send(Iso7816Layer layer, String apdu) {
		return ProtocolVersionParser.describe(layer.processCommand(hex(apdu)));
	}

	@Test
	public void stateMachineLooksUpTheCurrentStateAndRejectsUnknownEvents() {
		// Two chained transitions: IDLE goes to CONNECTED_WITH_SERVICES on connectedWithServices,
		// which goes to READ_PROTOCOL_INFO on readProtocolInfo.
		StateMachine<BasicState> machine = StateMachineBuilder.<BasicState>create(HandshakeState.IDLE).build(
				StateMachineBuilder.on(ConnectionEvent.connectedWithServices).to(HandshakeState.CONNECTED_WITH_SERVICES).then(
						StateMachineBuilder.on(ConnectionEvent.readProtocolInfo).to(HandshakeState.READ_PROTOCOL_INFO)));
		BasicState state = new BasicState();
		machine.start(true, state);
		// The listener dispatches the next event as soon as CONNECTED_WITH_SERVICES is entered, so
		// one trigger walks both transitions.
		machine.addStateListener(HandshakeState.CONNECTED_WITH_SERVICES, s -> s.dispatch(ConnectionEvent.readProtocolInfo));
		// From IDLE there is no transition on readProtocolInfo, so trigger returns false and the
		// state stays the same.
		assertFalse(state.trigger(ConnectionEvent.readProtocolInfo));
		assertTrue(state.trigger(ConnectionEvent.connectedWithServices));
		assertEquals(HandshakeState.READ_PROTOCOL_INFO, state.getState());
		// After the state is forced back to IDLE, dispatching the same event throws
		// LogicViolationException instead of returning false.
		state.setState(HandshakeState.IDLE);
		try {
			state.dispatch(ConnectionEvent.readProtocolInfo);
			fail();
		} catch (LogicViolationException expected) {
		}
	}

	@Test
	public void isoLayerFramesSimpleRequests() {
		Iso7816Layer layer = new Iso7816Layer(StackVersionDetector.StackVersion.STACK_0100);
		// CLA 00, INS 01, P1 P2 00 00, Lc 03 with three data bytes, and Le 10. The expected reply
		// is the data followed by 9000.
		assertEquals("AABBCC9000", send(layer, "00 01 00 00 03 AABBCC 10"));
		StringBuilder data = new StringBuilder();
		// 0x80 bytes of 5A: Lc 80 is 128, and with Le FF the reply still carries all the data plus
		// 9000.
		for (int i = 0; i < 0x80; i++) data.append("5A");
		assertEquals(data + "9000", send(layer, "00 01 00 00 80" + data + "FF"));
	}

	@Test
	public void isoLayerChainsCommandsAndResponses() {
		Iso7816Layer layer = new Iso7816Layer(StackVersionDetector.StackVersion.STACK_0100);
		// CLA 10 sets the ISO 7816 chaining bit, so each part is acknowledged with 9000 and held
		// until the last part arrives.
		assertEquals("9000", send(layer, "10 C2 00 00 02 0102"));
		assertEquals("9000", send(layer, "10 C2 00 00 02 0304"));
		// The final part, with CLA 00, adds 05, so the data is 0102030405. Le 02 limits the reply
		// to 0102, and 6103 says three bytes remain.
		assertEquals("01026103", send(layer, "00 01 00 00 01 05 02"));
		// GET RESPONSE (INS C0) with Le 02 returns 0304, and 6101 leaves one byte.
		assertEquals("03046101", send(layer, "00 C0 00 00 02"));
		// The last byte, 05, comes with 9000, which ends the chain.
		assertEquals("059000", send(layer, "00 C0 00 00 02"));
		// A new request after that is framed normally.
		assertEquals("079000", send(layer, "00 01 00 00 01 07 10"));
	}

	@Test
	public void isoLayerAnswersMalformedApdusWith6F00AndStartsOver() {
		Iso7816Layer layer = new Iso7816Layer(StackVersionDetector.StackVersion.STACK_0100);
		assertEquals("9000", send(layer, "10 C2 00 00 01 01"));
		// A two-byte APDU is malformed, so the reply is 6F00 and the chain started just before is
		// dropped.
		assertEquals("6F00", send(layer, "00 01"));
		// With the chain dropped there is nothing pending, so GET RESPONSE also gets 6F00.
		assertEquals("6F00", send(layer, "00 C0 00 00 02"));
		// The layer recovers, and the next well-formed request is answered normally.
		assertEquals("029000", send(layer, "00 01 00 00 01 02 10"));
		// A layer built for STACK_UNKNOWN answers 6F00 even to a well-formed request.
		assertEquals("6F00", send(new Iso7816Layer(StackVersionDetector.StackVersion.STACK_UNKNOWN), "00 01 00 00 01 02 10"));
	}

	@Test
	public void isoLayerCleanUpDropsAHalfDoneChain() {
		Iso7816Layer layer = new Iso7816Layer(StackVersionDetector.StackVersion.STACK_0100);
		assertEquals("9000", send(layer, "10 C2 00 00 02 0102"));
		// cleanUp discards the held 0102, so the next request returns only its own 05.
		layer.cleanUp();
		assertEquals("059000", send(layer, "00 01 00 00 01 05 10"));
		// Data 010203 with Le 02 gives 0102 plus 6101, leaving one byte pending.
		assertEquals("01026101", send(layer, "00 01 00 00 03 010203 02"));
		layer.cleanUp();
		// The second cleanUp dropped that pending byte, so GET RESPONSE gets 6F00.
		assertEquals("6F00", send(layer, "00 C0 00 00 02"));
	}

	@Test
	public void isoLayerMaxLengthBoundsRequestsUntilReset() {
		Iso7816Layer layer = new Iso7816Layer(StackVersionDetector.StackVersion.STACK_0100);
		// From here on, requests with more than two data bytes are refused.
		layer.setMaxLength(2);
		assertEquals("01029000", send(layer, "00 01 00 00 02 0102 10"));
		// Lc 03 is above the maximum of 2, so the reply is 6F00.
		assertEquals("6F00", send(layer, "00 01 00 00 03 010203 10"));
		// After reset, the same three-byte request is accepted again.
		layer.reset();
		assertEquals("0102039000", send(layer, "00 01 00 00 03 010203 10"));
	}

	@Test
	public void detectsStackVersionFromSelectAid() {
		StackVersionDetector detector = new StackVersionDetector();
		// SELECT by name (00 A4 04 00) with Lc 03, where the bytes A0 0100 map to STACK_0100.
		assertEquals(StackVersionDetector.StackVersion.STACK_0100, detector.detectStackVersion(hex("00 A4 04 00 03 A0 0100")));
		// Version bytes 0200 are not recognised.
		assertEquals(StackVersionDetector.StackVersion.STACK_UNKNOWN, detector.detectStackVersion(hex("00 A4 04 00 03 A0 0200")));
		// The same bytes with Lc 04 are also unknown, so the length is checked as well as the
		// content.
		assertEquals(StackVersionDetector.StackVersion.STACK_UNKNOWN, detector.detectStackVersion(hex("00 A4 04 00 04 A0 0100")));
	}

	@Test
	public void helpers() {
		// The CRC of the ASCII digits 1 to 9 must equal the two bytes 6E 90, in that order.
		assertArrayEquals(hex("6E90"), Crc16.crc16("123456789".getBytes()));
		assertEquals("1.0", ProtocolVersionParser.parse(hex("0100")));
		byte[] key = hex("000102030405060708090A0B0C0D0E0F");
		for (AesCipher.BlockMode mode : new AesCipher.BlockMode[]{AesCipher.BlockMode.CBC, AesCipher.BlockMode.ECB}) {
			// A round trip in both CBC and ECB with PKCS5 padding, using the fill IV both ways:
			// decrypting the sealed bytes must give back "lock".
			byte[] sealed = AesCipher.encryptWithPadding("lock".getBytes(), key, AesCipher.getFillIv(), mode, AesCipher.Padding.PKCS5Padding);
			assertEquals("lock", new String(AesCipher.decryptWithPadding(sealed, key, AesCipher.getFillIv(), mode, AesCipher.Padding.PKCS5Padding)));
		}
		byte[] bytes = hex("0102030405");
		// Only indices 0–1 and then 2–4 get reversed, so 0102030405 becomes 0201030405 and then
		// 0201050403.
		ByteArrays.reverseRange(bytes, -1, 2);
		ByteArrays.reverseRange(bytes, 2, 9);
		assertArrayEquals(hex("0201050403"), bytes);
		// FlagRegistry holds shared state, so BLE is set back to false at the end. HCE is never
		// set and reads false.
		FlagRegistry.setFlag(FlagRegistry.TransportType.BLE, true);
		assertTrue(FlagRegistry.getFlag(FlagRegistry.TransportType.BLE));
		assertFalse(FlagRegistry.getFlag(FlagRegistry.TransportType.HCE));
		FlagRegistry.setFlag(FlagRegistry.TransportType.BLE, false);
		assertFalse(FlagRegistry.getFlag(FlagRegistry.TransportType.BLE));
	}

	@Test
	public void entryAdapterKeepsOneEntryPerAddressInSortOrder() {
		EntryAdapter adapter = new EntryAdapter();
		adapter.addIfAbsent(new AdvertisementData(1, "B", false));
		adapter.addIfAbsent(new AdvertisementData(2, "A", false));
		// This entry has the same key, B, as the first one, so addIfAbsent skips it and the entry
		// with id 1 stays.
		adapter.addIfAbsent(new AdvertisementData(3, "B", true));
		// Sorted by key, A (id 2) comes before B (id 1).
		adapter.sortItems(Comparator.comparing(AdvertisementData::getKey));
		assertEquals(2, adapter.getCount());
		assertEquals(2, adapter.getItemId(0));
		assertEquals(1, adapter.getItemId(1));
		adapter.clearItems();
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void serialExecutorRunsTasksOneAfterAnotherOffTheCaller() throws InterruptedException {
		// Three tasks, where task 0 parks for 50,000,000 ns (50 ms), so a runner that works in
		// parallel would let 1 or 2 finish first.
		SerialExecutor executor = new SerialExecutor();
		StringBuffer order = new StringBuffer();
		Set<Thread> threads = ConcurrentHashMap.newKeySet();
		CountDownLatch done = new CountDownLatch(3);
		for (int i = 0; i < 3; i++) {
			final int n = i;
			executor.execute(() -> {
				if (n == 0) LockSupport.parkNanos(50_000_000);
				order.append(n);
				threads.add(Thread.currentThread());
				done.countDown();
			});
		}
		// Waits up to five seconds for all three tasks to count down.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The order 012, despite task 0's delay, shows that the tasks never overlap.
		assertEquals("012", order.toString());
		assertEquals(1, threads.size());
		// All three tasks ran on one thread, and that thread is not the caller's, so execute does
		// not run tasks inline.
		assertFalse(threads.contains(Thread.currentThread()));
	}

}
