/*
 * A short example: a controller asks a Flappy Bird machine for its ID, its last score and two
 * credit additions. The machine is not real: the BTReqListener below is a stand-in for the device,
 * a BTResponseProtocol that answers each request from its own state. The two ends are joined by
 * piped streams; on a real line they would be the serial port's streams.
 *
 * Run after the build: java -cp target/classes example/Example.java
 */
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.dralelix.bayteklib.BTProtocol;
import com.dralelix.bayteklib.BTReqListener;
import com.dralelix.bayteklib.BTRequestProtocol;
import com.dralelix.bayteklib.BTRespListener;
import com.dralelix.bayteklib.BTResponseProtocol;

/**
 * Runs the whole exchange in one thread: main sends each request and then blocks on Replies.values
 * until the reply's callback has put its value there.
 */
public class Example {
	/**
	 * Stand-in for the device: keeps a last score and a credit count and answers from them.
	 */
	static class Machine implements BTReqListener {
		/**
		 * Set in main right after the line is built and before the controller exists, so no
		 * request can reach these callbacks while it is still null.
		 */
		BTResponseProtocol line;
		/**
		 * 300 is 0x012C, so the two halves sent are 44 and 1, and main joins them back as (1 << 8)
		 * | 44 = 300.
		 */
		int lastScore = 300;
		/**
		 * Running total. Each add raises it and the acknowledgement carries the new total rather
		 * than the amount added, so main's adds of 2 and 3 are acknowledged as 2 and then 5.
		 */
		int credits = 0;
		
		public void onGetMachineIDReceived() { line.sendMachineID(BTProtocol.FLAPPY_BIRD); }
		/**
		 * The cast keeps only the low 8 bits: 300 becomes 44.
		 */
		public void onGetLastScoreLSBReceived() { line.sendLastScoreLSB((byte) lastScore); }
		/**
		 * Shift first, then cast: 300 >> 8 is 1.
		 */
		public void onGetLastScoreMSBReceived() { line.sendLastScoreMSB((byte) (lastScore >> 8)); }
		public void onAddCreditsReceived(byte noOfCredits) {
			// & 0xFF adds the byte as unsigned, so a payload of (byte) 200 adds 200, not -56.
			credits += noOfCredits & 0xFF;
			// The cast wraps a total above 255 back into one byte.
			line.sendAddCreditsACK((byte) credits);
		}
		
		/**
		 * Left empty, so any request for one of these gets no reply and errors are dropped; main
		 * sends none of them, as its take() would then block for good.
		 */
		public void onInvalidCommandReceived(Exception ex) {}
		public void onReceiveError(Exception exception) {}
		public void onGetMajGameVerReceived() {}
		public void onGetMinGameVerReceived() {}
		public void onGetPHSubminGameVerReceived() {}
		public void onGetdMajAuxVerReceived() {}
		public void onGetMinAuxVerReceived() {}
		public void onGetPHMajAuxVerReceived() {}
		public void onGetPHMinAuxVerReceived() {}
		public void onPlaySoundReceived() {}
		public void onSetLightsReceived(byte lightCode) {}
		public void onGetGameModeReceived() {}
		public void onToggleInputReceived(byte inputBitmask) {}
		public void onClearAllCreditsReceived() {}
		public void onDispenseTicketsReceived(byte noOfTickets) {}
		public void onPHAddTicketsReceived(byte noOfTickets) {}
		public void onGetNoOfPlayedGamesLSBReceived() {}
		public void onGetNoOfPlayedGamesMSBReceived() {}
		public void onGetNoOfDispensedTicketsLSBReceived() {}
		public void onGetNoOfDispensedTicketsMSBReceived() {}
		public void onGetFBCurrentDailyHighScoreReceived() {}
		public void onGetPHTotalAddedTicketsLSBReceived() {}
		public void onGetPHTotalAddedTicketsMLSBReceived() {}
		public void onGetPHTotalAddedTicketsMSBReceived() {}
		public void onGetPHTotalRedeemedTicketsLSBReceived() {}
		public void onGetPHTotalRedeemedTicketsMLSBReceived() {}
		public void onGetPHTotalRedeemedTicketsMSBReceived() {}
		public void onGetPHTotalPrintedTicketsMSBReceived() {}
		public void onGetPHTotalPrintedTicketsLSBReceived() {}
		public void onGetPHNumberOfVendSucceededForLocationReceived(byte location) {}
		public void onGetPHNumberOfVendFailureForLocationReceived(byte location) {}
	}
	
	/**
	 * The controller's listener: prints each reply and hands its value to main.
	 */
	static class Replies implements BTRespListener {
		/**
		 * Hands each reply value from the thread that runs the callback to main, which waits on
		 * take() until one is there.
		 */
		final BlockingQueue<Integer> values = new LinkedBlockingQueue<>();
		
		public void onMachineIDReceived(byte machineID) {
			System.out.println("Machine ID: " + machineID);
			// & 0xFF puts every queued value in 0..255.
			values.add(machineID & 0xFF);
		}
		public void onLastScoreLSBReceived(byte lastScoreLSB) {
			// Printed unsigned; with the machine's score of 300 this shows 44.
			System.out.println("Last score LSB: " + (lastScoreLSB & 0xFF));
			values.add(lastScoreLSB & 0xFF);
		}
		public void onLastScoreMSBReceived(byte lastScoreMSB) {
			System.out.println("Last score MSB: " + (lastScoreMSB & 0xFF));
			values.add(lastScoreMSB & 0xFF);
		}
		/**
		 * The value is the machine's total after the add, not the amount sent.
		 */
		public void onAddCreditsACKReceived(byte noOfCredits) {
			System.out.println("Credits added, machine now has: " + (noOfCredits & 0xFF));
			values.add(noOfCredits & 0xFF);
		}
		
		/**
		 * Errors and bad packets are dropped here, so a reply that fails to parse leaves main
		 * blocked in take().
		 */
		public void onInvalidCommandReceived(Exception ex) {}
		public void onReceiveError(Exception exception) {}
		public void onMajGameVerReceived(byte majVer) {}
		public void onMinGameVerReceived(byte minVer) {}
		public void onPHSubminGameVerReceived(byte phSubminVer) {}
		public void ondMajAuxVerReceived(byte majAuxVer) {}
		public void onMinAuxVerReceived(byte minAuxVer) {}
		public void onPHMajAuxVerReceived(byte phMajAuxVer) {}
		public void onPHMinAuxVerReceived(byte phMinAuxVer) {}
		public void onPlaySoundACKReceived() {}
		public void onLightsACKReceived(byte lightCode) {}
		public void onGameModeReceived(byte gameMode) {}
		public void onToggleInputACKReceived(byte inputBitmask) {}
		public void onClearAllCreditsACKReceived() {}
		public void onDispenseTicketsACKReceived(byte noOfTickets) {}
		public void onPHAddTicketsACKReceived(byte noOfTickets) {}
		public void onNoOfPlayedGamesLSBReceived(byte noOfPlayedGamesLSB) {}
		public void onNoOfPlayedGamesMSBReceived(byte noOfPlayedGamesMSB) {}
		public void onNoOfDispensedTicketsLSBReceived(byte noOfDispensedTicketsLSB) {}
		public void onNoOfDispensedTicketsMSBReceived(byte noOfDispensedTicketsMSB) {}
		public void onFBCurrentDailyHighScoreReceived(byte currentDailyHighscore) {}
		public void onPHTotalAddedTicketsLSBReceived(byte noOfAddedTicketsLSB) {}
		public void onPHTotalAddedTicketsMLSBReceived(byte noOfAddedTicketsMLSB) {}
		public void onPHTotalAddedTicketsMSBReceived(byte noOfAddedTicketsMSB) {}
		public void onPHTotalRedeemedTicketsLSBReceived(byte noOfRedeemedTicketsLSB) {}
		public void onPHTotalRedeemedTicketsMLSBReceived(byte noOfRedeemedTicketsMLSB) {}
		public void onPHTotalRedeemedTicketsMSBReceived(byte noOfRedeemedTicketsMSB) {}
		public void onPHTotalPrintedTicketsMSBReceived(byte noOfPrintedTicketsMSB) {}
		public void onPHTotalPrintedTicketsLSBReceived(byte noOfPrintedTicketsLSB) {}
		public void onPHNumberOfVendSucceededReceivedForLocation(byte location, byte noOfVendSucceeded) {}
		public void onPHNumberOfVendFailedReceivedForLocation(byte location, byte noOfVendFailed) {}
	}
	
	public static void main(String[] args) throws Exception {
		// One pipe per direction. Each PipedInputStream is connected to its output stream when it
		// is constructed.
		PipedOutputStream toMachine = new PipedOutputStream();
		PipedOutputStream toController = new PipedOutputStream();
		PipedInputStream machineIn = new PipedInputStream(toMachine);
		PipedInputStream controllerIn = new PipedInputStream(toController);
		
		Machine machine = new Machine();
		// The machine's end reads requests from machineIn and writes its replies into
		// toController.
		machine.line = new BTResponseProtocol(BTProtocol.FLAPPY_BIRD, machineIn, toController, machine);
		Replies replies = new Replies();
		// Built with the same machine type as the machine's end, so each side accepts the other's
		// commands.
		BTRequestProtocol controller = new BTRequestProtocol(BTProtocol.FLAPPY_BIRD, controllerIn, toMachine, replies);
		
		// A reply is matched to the last request, so each request waits for its reply.
		controller.getMachineID();
		// The ID value is discarded, but the take still holds back the next request until this
		// reply is in.
		replies.values.take();
		controller.getLastScoreLSB();
		int lsb = replies.values.take();
		controller.getLastScoreMSB();
		int msb = replies.values.take();
		// With lsb 44 and msb 1 this prints 300.
		System.out.println("Last score: " + ((msb << 8) | lsb));
		// Acknowledged with the machine's new total, 2; the add of 3 that follows is acknowledged
		// as 5.
		controller.addCredits((byte) 2);
		replies.values.take();
		controller.addCredits((byte) 3);
		replies.values.take();
		
		// Shuts down the machine's end only.
		machine.line.shutdown();
	}
}
