/*
 * Runs each controller request across a BTRequestProtocol and a BTResponseProtocol joined by two
 * piped streams, with a scripted Machine answering, and compares the callback that comes back as a
 * "name arg" string from Calls. join builds a fresh pair each time it is called and records every
 * machine line, so the @After method can shut down lines that a later join in the same test
 * replaced. Requests go one at a time, each followed by a bounded wait for its reply. The rule
 * tests skip the streams and feed packets straight to parsePacket on a bare anonymous BTProtocol,
 * setting lastRequestPayload by hand because replies are read against the last request.
 */
package com.dralelix.bayteklib;

import static com.dralelix.bayteklib.BTProtocol.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

/**
 * Each use of the library as a round trip: a BTRequestProtocol and a BTResponseProtocol joined by
 * piped streams, with a Machine answering on the machine's end. Then the rules they rest on.
 */
public class BTProtocolTest {
	/**
	 * Every machine line built in the current test, not just the latest, so none of their readers
	 * outlive the test.
	 */
	private final List<BTResponseProtocol> lines = new ArrayList<>();
	private PipedOutputStream toMachine, toController;
	private BTRequestProtocol controller;
	private Machine machine;
	/**
	 * Replaced on each join, so callbacks from an earlier pair go to that pair's own Calls and
	 * never mix with the new one.
	 */
	private Calls replies;
	
	/**
	 * The two types may differ, which lets one test put a controller of one type against a machine
	 * of another. The machine line is set before the controller exists, so Machine never answers
	 * through a null line.
	 */
	private void join(byte controllerType, byte machineType) throws IOException {
		toMachine = new PipedOutputStream();
		toController = new PipedOutputStream();
		machine = new Machine();
		machine.line = new BTResponseProtocol(machineType, new PipedInputStream(toMachine), toController, machine);
		lines.add(machine.line);
		replies = new Calls();
		controller = new BTRequestProtocol(controllerType, new PipedInputStream(toController), toMachine, replies.resp());
	}
	
	private void join(byte machineType) throws IOException {
		join(machineType, machineType);
	}
	
	@After
	public void shutdown() {
		// Runs after each test. Controllers are not shut down here.
		for (BTResponseProtocol line : lines)
			line.shutdown();
	}
	
	/**
	 * Waits for the reply to a request that must have been sent.
	 */
	private String ask(boolean sent) throws InterruptedException {
		// A refused request returns false and nothing is sent, so no reply would come; failing
		// here gives a clear message instead of the three-second timeout in next().
		assertTrue("request refused", sent);
		return replies.next();
	}
	
	//~~~~~~~~~~~~Round trips~~~~~~~~
	
	@Test
	public void identifiesMachineAndReadsVersions() throws Exception {
		join(FLAPPY_BIRD);
		// The Flappy Bird ID comes back as 0, and Machine answers the version requests with 1 to
		// 4.
		assertEquals("onMachineIDReceived 0", ask(controller.getMachineID()));
		assertEquals("onMajGameVerReceived 1", ask(controller.getMajGameVer()));
		assertEquals("onMinGameVerReceived 2", ask(controller.getMinGameVer()));
		assertEquals("ondMajAuxVerReceived 3", ask(controller.getdMajAuxVer()));
		assertEquals("onMinAuxVerReceived 4", ask(controller.getMinAuxVer()));
		
		// A second pair in the same test; the first machine line stays in lines for shutdown.
		join(PRIZE_HUB);
		// PrizeHub's ID is 3, and its version requests are answered with 5 to 7.
		assertEquals("onMachineIDReceived 3", ask(controller.getMachineID()));
		assertEquals("onPHSubminGameVerReceived 5", ask(controller.getPHSubminGameVer()));
		assertEquals("onPHMajAuxVerReceived 6", ask(controller.getPHMajAuxVer()));
		assertEquals("onPHMinAuxVerReceived 7", ask(controller.getPHMinAuxVer()));
	}
	
	@Test
	public void controlsTheGame() throws Exception {
		join(PIANO_TILES);
		assertEquals("onPlaySoundACKReceived", ask(controller.playSound()));
		// Machine echoes the light code, so 6 and 0 are the two constants as they come back.
		assertEquals("onLightsACKReceived 6", ask(controller.setLights(LIGHTS_RED_CODE)));
		assertEquals("onLightsACKReceived 0", ask(controller.setLights(LIGHTS_GAME_CONTROL_CODE)));
		assertEquals("onGameModeReceived 2", ask(controller.getGameMode()));
		// Machine XORs each mask into its state: 0 ^ 5 = 5, then 5 ^ 1 = 4.
		assertEquals("onToggleInputACKReceived 5", ask(controller.toggleInput((byte) 0x05)));
		assertEquals("onToggleInputACKReceived 4", ask(controller.toggleInput((byte) 0x01)));
	}
	
	@Test
	public void readsLastScoreInTwoHalves() throws Exception {
		join(FLAPPY_BIRD);
		machine.score = 0x1234;
		// 0x1234 splits into 0x34 = 52 and 0x12 = 18.
		assertEquals("onLastScoreLSBReceived 52", ask(controller.getLastScoreLSB()));
		assertEquals("onLastScoreMSBReceived 18", ask(controller.getLastScoreMSB()));
	}
	
	@Test
	public void addsAndClearsCredits() throws Exception {
		join(FLAPPY_BIRD);
		assertEquals("onAddCreditsACKReceived 3", ask(controller.addCredits((byte) 3)));
		// The ack carries the running total: 3 + 2 = 5. After the clear, adding 1 gives 1.
		assertEquals("onAddCreditsACKReceived 5", ask(controller.addCredits((byte) 2)));
		assertEquals("onClearAllCreditsACKReceived", ask(controller.clearAllCredits()));
		assertEquals("onAddCreditsACKReceived 1", ask(controller.addCredits((byte) 1)));
	}
	
	@Test
	public void dispensesOrAddsTicketsOnCommand8() throws Exception {
		join(FLAPPY_BIRD);
		// (byte) 200 is negative as a Java byte but comes back unsigned as 200.
		assertEquals("onDispenseTicketsACKReceived 200", ask(controller.dispenseTickets((byte) 200)));
		assertEquals(200, machine.dispensed);
		
		join(PRIZE_HUB);
		// On PrizeHub the same command adds tickets, and it reaches the PrizeHub callback instead
		// of the dispense one.
		assertEquals("onPHAddTicketsACKReceived 9", ask(controller.phAddTickets((byte) 9)));
		assertEquals(9, machine.added);
	}
	
	@Test
	public void readsMachineStats() throws Exception {
		join(FLAPPY_BIRD);
		machine.playedGames = 0x0102;
		machine.dailyHighScore = 77;
		ask(controller.dispenseTickets((byte) 200));
		// The two dispenses total 300 = 0x012C, which the dispensed-tickets reads below return as
		// 44 and 1.
		ask(controller.dispenseTickets((byte) 100));
		// playedGames 0x0102 splits into 2 and 1.
		assertEquals("onNoOfPlayedGamesLSBReceived 2", ask(controller.getNoOfPlayedGamesLSB()));
		assertEquals("onNoOfPlayedGamesMSBReceived 1", ask(controller.getNoOfPlayedGamesMSB()));
		assertEquals("onNoOfDispensedTicketsLSBReceived 44", ask(controller.getNoOfDispensedTicketsLSB()));
		assertEquals("onNoOfDispensedTicketsMSBReceived 1", ask(controller.getNoOfDispensedTicketsMSB()));
		assertEquals("onFBCurrentDailyHighScoreReceived 77", ask(controller.getFBCurrentDailyHighScore()));
	}
	
	@Test
	public void readsPrizeHubTotals() throws Exception {
		join(PRIZE_HUB);
		machine.added = 0x030200;
		machine.redeemed = 0x060504;
		machine.printed = 0x0807;
		// The add of 1 makes added 0x030201, so its three bytes read 1, 2, 3.
		ask(controller.phAddTickets((byte) 1));
		assertEquals("onPHTotalAddedTicketsLSBReceived 1", ask(controller.getPHTotalAddedTicketsLSB()));
		assertEquals("onPHTotalAddedTicketsMLSBReceived 2", ask(controller.getPHTotalAddedTicketsMLSB()));
		assertEquals("onPHTotalAddedTicketsMSBReceived 3", ask(controller.getPHTotalAddedTicketsMSB()));
		assertEquals("onPHTotalRedeemedTicketsLSBReceived 4", ask(controller.getPHTotalRedeemedTicketsLSB()));
		assertEquals("onPHTotalRedeemedTicketsMLSBReceived 5", ask(controller.getPHTotalRedeemedTicketsMLSB()));
		assertEquals("onPHTotalRedeemedTicketsMSBReceived 6", ask(controller.getPHTotalRedeemedTicketsMSB()));
		// printed has two bytes, 0x0807, read as 7 and 8.
		assertEquals("onPHTotalPrintedTicketsLSBReceived 7", ask(controller.getPHTotalPrintedTicketsLSB()));
		assertEquals("onPHTotalPrintedTicketsMSBReceived 8", ask(controller.getPHTotalPrintedTicketsMSB()));
	}
	
	@Test
	public void readsVendsPerLocation() throws Exception {
		join(PRIZE_HUB);
		machine.vendsSucceeded[2] = 7;
		machine.vendsSucceeded[5] = 11;
		machine.vendsFailed[5] = 4;
		// The location byte indexes Machine's per-location arrays, so each location returns only
		// its own count.
		assertEquals("onPHNumberOfVendSucceededReceivedForLocation 2 7", ask(controller.getPHNumberOfVendSucceededForLocation((byte) 2)));
		assertEquals("onPHNumberOfVendSucceededReceivedForLocation 5 11", ask(controller.getPHNumberOfVendSucceededForLocation((byte) 5)));
		assertEquals("onPHNumberOfVendFailedReceivedForLocation 5 4", ask(controller.getPHNumberOfVendFailureForLocation((byte) 5)));
	}
	
	/**
	 * One refusal per kind of guard on each end. A refused call that wrote anyway would reach the
	 * other end before the machine ID round trip that follows.
	 */
	@Test
	public void refusesCommandsTheTypeLacks() throws Exception {
		join(PRIZE_HUB);
		// Each refused call returns false and writes nothing. The ID round trip that follows then
		// shows nothing else got through first.
		assertFalse(controller.playSound());
		assertFalse(machine.line.sendPlaySoundACK());
		assertEquals("onMachineIDReceived 3", ask(controller.getMachineID()));
		// none(0) polls without waiting; null means the machine was told of no invalid packet.
		assertNull(machine.told.none(0));
		
		join(FLAPPY_BIRD);
		assertFalse(controller.getPHNumberOfVendSucceededForLocation((byte) 1));
		assertFalse(machine.line.sendPHNumberOfVendSucceeded((byte) 1));
		assertEquals("onMachineIDReceived 0", ask(controller.getMachineID()));
		assertNull(machine.told.none(0));
		
		join(PIANO_TILES);
		assertFalse(controller.getFBCurrentDailyHighScore());
		assertFalse(machine.line.sendFBCurrentDailyHighScore((byte) 1));
		assertEquals("onMachineIDReceived 1", ask(controller.getMachineID()));
		assertNull(machine.told.none(0));
		
		// A Flappy Bird controller on a PrizeHub machine: each end gets what its type lacks.
		join(FLAPPY_BIRD, PRIZE_HUB);
		// The call passes the controller's Flappy Bird check and is written. The PrizeHub machine
		// rejects it on parsing and sends no reply.
		assertTrue(controller.playSound());
		assertEquals("onInvalidCommandReceived BTProtoParseException: Command \"play sound\" is not valid for PrizeHub", machine.told.next());
		// Now the machine sends a PrizeHub-only reply that the Flappy Bird controller rejects when
		// it parses it.
		assertTrue(machine.line.sendPHNumberOfVendSucceeded((byte) 3));
		assertEquals("onInvalidCommandReceived BTProtoParseException: \"get succeeded vend\" is only valid for PrizeHub", replies.next());
	}
	
	@Test
	public void reportsMalformedPackets() throws Exception {
		join(FLAPPY_BIRD);
		// Raw bytes bypass the send methods, so the parser's own checks are reached: a bad
		// preamble, an unknown command (the low nibble of 0xA9), and a bad last-score payload.
		toMachine.write(new byte[] {(byte) 0xC0, 0x00});
		assertEquals("onInvalidCommandReceived BTProtoParseException: Wrong packet preamble (0xc0)", machine.told.next());
		toMachine.write(new byte[] {(byte) 0xA9, 0x00});
		assertEquals("onInvalidCommandReceived BTProtoParseException: Invalid command received: 0x9", machine.told.next());
		toMachine.write(new byte[] {(byte) 0xA2, 0x05});
		assertEquals("onInvalidCommandReceived BTProtoParseException: Invalid payload 0x05 for \"last score\" packet", machine.told.next());
		toController.write(new byte[] {(byte) 0xBD, 0x00});
		assertEquals("onInvalidCommandReceived BTProtoParseException: Invalid command received: 0xd", replies.next());
		// Called directly because the length check applies to the array passed in, here 3 bytes
		// instead of 2.
		controller.parsePacket(new byte[] {(byte) 0xB1, 0x00, 0x00});
		assertEquals("onInvalidCommandReceived BTProtoParseException: Wrong packet length (3), it should be 2", replies.next());
	}
	
	/**
	 * A serial line may hand over a packet one byte per read. The machine's reader polls every 500
	 * ms, so its second byte comes later than that.
	 */
	@Test
	public void readsPacketsThatArriveOneByteAtATime() throws Exception {
		join(FLAPPY_BIRD);
		toMachine.write(0xA0);
		toMachine.flush();
		// 700 ms is longer than the reader's 500 ms poll, so the two bytes are certain to arrive
		// in separate reads and must be joined.
		Thread.sleep(700);
		toMachine.write(0x00);
		toMachine.flush();
		// The joined request reaches the machine, which answers with its ID.
		assertEquals("onMachineIDReceived 0", replies.next());
		toController.write(0xB8);
		toController.flush();
		// Splits a reply on the controller's side the same way, with a shorter gap.
		Thread.sleep(100);
		toController.write(0x05);
		toController.flush();
		assertEquals("onDispenseTicketsACKReceived 5", replies.next());
	}
	
	@Test
	public void spacesWritesAtLeast100msApart() throws Exception {
		join(FLAPPY_BIRD);
		assertTrue(machine.line.sendPlaySoundACK());
		long start = System.nanoTime();
		assertTrue(machine.line.sendPlaySoundACK());
		// 95 rather than 100 leaves slack for timer granularity.
		assertTrue((System.nanoTime() - start) / 1000000 >= 95);
		assertEquals("onPlaySoundACKReceived", replies.next());
		assertEquals("onPlaySoundACKReceived", replies.next());
	}
	
	@Test
	public void shutdownStopsTheReaderQuietly() throws Exception {
		join(FLAPPY_BIRD);
		machine.line.shutdown();
		// After shutdown a send returns false, and no callback comes within the next second.
		assertFalse(machine.line.sendMachineID((byte) 0));
		assertNull(machine.told.none(1000));
		// Polls up to 20 times 100 ms for the reader thread to end, judged by machineReaderRuns.
		for (int wait = 0; machineReaderRuns(); wait++) {
			assertTrue("reader still runs", wait < 20);
			Thread.sleep(100);
		}
	}
	
	private static boolean machineReaderRuns() {
		// A thread counts as the reader if any frame on its stack belongs to an inner class of
		// BTResponseProtocol.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(BTResponseProtocol.class.getName() + "$"))
					return true;
		return false;
	}
	
	/**
	 * An input stream that blocks until cut, then fails.
	 */
	private static class CutLine extends InputStream {
		final CountDownLatch cut = new CountDownLatch(1);
		
		@Override
		public int read() throws IOException {
			// Delegates to available, so both a read and an availability check block until the
			// latch is released and then fail.
			return available();
		}
		
		@Override
		public int available() throws IOException {
			try {
				// An interrupt only ends the wait early; the IOException is thrown either way.
				cut.await();
			} catch (InterruptedException e) {}
			throw new IOException("line cut");
		}
	}
	
	@Test
	public void failingInputReachesOnReceiveErrorOnBothEnds() throws Exception {
		CutLine toMachine = new CutLine(), toController = new CutLine();
		// Listeners start as null and are set afterwards, before either line is cut.
		BTResponseProtocol machineEnd = new BTResponseProtocol(FLAPPY_BIRD, toMachine, new PipedOutputStream(), null);
		BTRequestProtocol controllerEnd = new BTRequestProtocol(FLAPPY_BIRD, toController, new PipedOutputStream(), null);
		// Both ends report to one Calls, so the two lines are cut one after the other to tell
		// which end each record came from.
		Calls told = new Calls();
		machineEnd.setReqListener(told.req());
		controllerEnd.setRespListener(told.resp());
		toMachine.cut.countDown();
		assertEquals("onReceiveError IOException: line cut", told.next());
		toController.cut.countDown();
		assertEquals("onReceiveError IOException: line cut", told.next());
	}
	
	@Test
	public void reportsToListenersSetLater() throws Exception {
		toMachine = new PipedOutputStream();
		toController = new PipedOutputStream();
		machine = new Machine();
		// Both ends are built without listeners. They are set before the first request, and the
		// round trip shows the later listeners are used.
		machine.line = new BTResponseProtocol(PRIZE_HUB, new PipedInputStream(toMachine), toController, null);
		lines.add(machine.line);
		controller = new BTRequestProtocol(PRIZE_HUB, new PipedInputStream(toController), toMachine, null);
		replies = new Calls();
		machine.line.setReqListener(machine);
		controller.setRespListener(replies.resp());
		assertEquals("onMachineIDReceived 3", ask(controller.getMachineID()));
	}
	
	//~~~~~~~~~~~~Rules~~~~~~~~~~~~~~~
	
	/**
	 * Feeds one packet to a bare protocol of the given type, as if answering lastRequest, and
	 * returns what its listeners were told.
	 */
	private static String parse(byte type, int lastRequest, int preamble, int payload) throws InterruptedException {
		Calls told = new Calls();
		// Both listeners record into one Calls, so one result covers a packet read either as a
		// request or as a reply.
		BTProtocol protocol = new BTProtocol(type, told.req(), told.resp()) {};
		// Replies are read against this value, so a reply test must set the request it answers.
		protocol.lastRequestPayload = (byte) lastRequest;
		protocol.parsePacket(new byte[] {(byte) preamble, (byte) payload});
		String call = told.next();
		// Checks that the packet produced exactly one callback.
		assertNull("told twice", told.none(0));
		return call;
	}
	
	@Test
	public void incomingCommandsTheTypeLacksAreInvalidInBothDirections() throws Exception {
		String invalid = "onInvalidCommandReceived BTProtoParseException: ";
		assertEquals(invalid + "Command \"set lights\" is not valid for PrizeHub", parse(PRIZE_HUB, 0, 0xA3, 1));
		assertEquals(invalid + "Command \"last score\" is not valid for PrizeHub", parse(PRIZE_HUB, 0, 0xB2, 1));
		assertEquals(invalid + "Command \"get prizehub min aux version\" is valid only for PrizeHub", parse(FLAPPY_BIRD, 0, 0xA0, 5));
		// A reply with command 0 read against last request 5 gives the same error as the request
		// 0xA0 with payload 5.
		assertEquals(invalid + "Command \"get prizehub min aux version\" is valid only for PrizeHub", parse(PIANO_TILES, 5, 0xB0, 9));
		assertEquals(invalid + "\"get failed vend\" is only valid for PrizeHub", parse(PIANO_TILES, 0, 0xAC, 1));
		assertEquals(invalid + "\"get failed vend\" is only valid for PrizeHub", parse(FLAPPY_BIRD, 1, 0xBC, 9));
		assertEquals(invalid + "Command \"get current daily highscore\" is only valid for FlappyBird", parse(PIANO_TILES, 0, 0xAA, 4));
		// The reply side is also refused on Piano Tiles when read against last request 4.
		assertEquals(invalid + "Command \"get current daily highscore\" is only valid for FlappyBird", parse(PIANO_TILES, 4, 0xBA, 9));
	}
	
	@Test
	public void statsPayloadsOutOfEachTableAreInvalid() throws Exception {
		String invalid = "onInvalidCommandReceived BTProtoParseException: Invalid payload ";
		// A stats payload of 5 is refused for Flappy Bird and 8 for PrizeHub, on the request side
		// and when a reply is read against such a request.
		assertEquals(invalid + "(0x05) for \"get machine stats\" request", parse(FLAPPY_BIRD, 0, 0xAA, 5));
		assertEquals(invalid + "(0x08) for \"get machine stats\" request", parse(PRIZE_HUB, 0, 0xAA, 8));
		assertEquals(invalid + "(0x09) for \"get machine stats\" request", parse(PRIZE_HUB, 8, 0xBA, 9));
		// A last-score reply read against last request 2 is refused when its payload is 9.
		assertEquals(invalid + "0x09 for \"last score\" packet", parse(FLAPPY_BIRD, 2, 0xB2, 9));
	}
}
