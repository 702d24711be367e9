/*
 * Answers each test request through line with the matching send call, built from fields the tests
 * set beforehand. It records only onInvalidCommandReceived and onReceiveError in told, for the
 * tests to read. line must be set before the first request arrives, since every other callback
 * writes through it. Counters wider than a byte go out one byte per request by shifting and
 * casting. The add and dispense callbacks update those same counters, so a later stats read
 * includes them.
 */
package com.dralelix.bayteklib;

/**
 * Plays the machine in the tests: answers each request from its own state with the matching
 * send* call, and records what else it is told.
 */
class Machine implements BTReqListener {
	BTResponseProtocol line;
	final Calls told = new Calls();
	/**
	 * gameMode starts at 2 and all the others at 0. Each int is sent a byte at a time: score,
	 * playedGames, dispensed and printed in two bytes, added and redeemed in three.
	 */
	int score, credits, inputs, gameMode = 2, playedGames, dispensed, dailyHighScore, added, redeemed, printed;
	/**
	 * 256 entries, so every unsigned location byte from 0 to 255 has a slot.
	 */
	final int[] vendsSucceeded = new int[256], vendsFailed = new int[256];
	
	/**
	 * Answers with the ID of its own line's type, which the tests see as 0, 1 or 3.
	 */
	public void onGetMachineIDReceived() { line.sendMachineID(line.machineID); }
	public void onGetMajGameVerReceived() { line.sendMajGameVer((byte) 1); }
	public void onGetMinGameVerReceived() { line.sendMinGameVer((byte) 2); }
	public void onGetdMajAuxVerReceived() { line.senddMajAuxVer((byte) 3); }
	public void onGetMinAuxVerReceived() { line.sendMinAuxVer((byte) 4); }
	public void onGetPHSubminGameVerReceived() { line.sendPHSubminGameVer((byte) 5); }
	public void onGetPHMajAuxVerReceived() { line.sendPHMajAuxVer((byte) 6); }
	public void onGetPHMinAuxVerReceived() { line.sendPHMinAuxVer((byte) 7); }
	public void onPlaySoundReceived() { line.sendPlaySoundACK(); }
	public void onGetLastScoreLSBReceived() { line.sendLastScoreLSB((byte) score); }
	public void onGetLastScoreMSBReceived() { line.sendLastScoreMSB((byte) (score >> 8)); }
	/**
	 * Echoes the light code it received.
	 */
	public void onSetLightsReceived(byte lightCode) { line.sendLightsAck(lightCode); }
	public void onGetGameModeReceived() { line.sendGameMode((byte) gameMode); }
	public void onToggleInputReceived(byte inputBitmask) {
		// XOR flips the masked bits: 0 ^ 5 = 5, then 5 ^ 1 = 4.
		inputs ^= inputBitmask;
		line.sendToggleInputACK((byte) inputs);
	}
	public void onAddCreditsReceived(byte noOfCredits) {
		// & 0xFF adds the byte as unsigned. The ack carries the new total, cast down to one byte.
		credits += noOfCredits & 0xFF;
		line.sendAddCreditsACK((byte) credits);
	}
	public void onClearAllCreditsReceived() {
		credits = 0;
		line.sendClearAllCreditsACK();
	}
	public void onDispenseTicketsReceived(byte noOfTickets) {
		dispensed += noOfTickets & 0xFF;
		// The ack echoes the ticket count. The running total is kept in dispensed for the stats
		// reads.
		line.sendDispenseTicketsACK(noOfTickets);
	}
	public void onPHAddTicketsReceived(byte noOfTickets) {
		added += noOfTickets & 0xFF;
		line.sendPHAddTicketsACK(noOfTickets);
	}
	public void onGetNoOfPlayedGamesLSBReceived() { line.sendNoOfPlayedGamesLSB((byte) playedGames); }
	public void onGetNoOfPlayedGamesMSBReceived() { line.sendNoOfPlayedGamesMSB((byte) (playedGames >> 8)); }
	public void onGetNoOfDispensedTicketsLSBReceived() { line.sendNoOfDispensedTicketsLSB((byte) dispensed); }
	public void onGetNoOfDispensedTicketsMSBReceived() { line.sendNoOfDispensedTicketsMSB((byte) (dispensed >> 8)); }
	public void onGetFBCurrentDailyHighScoreReceived() { line.sendFBCurrentDailyHighScore((byte) dailyHighScore); }
	public void onGetPHTotalAddedTicketsLSBReceived() { line.sendPHTotalAddedTicketsLSB((byte) added); }
	public void onGetPHTotalAddedTicketsMLSBReceived() { line.sendPHTotalAddedTicketsMLSB((byte) (added >> 8)); }
	/**
	 * Third byte of the 24-bit total: 0x030201 >> 16 is 3.
	 */
	public void onGetPHTotalAddedTicketsMSBReceived() { line.sendPHTotalAddedTicketsMSB((byte) (added >> 16)); }
	public void onGetPHTotalRedeemedTicketsLSBReceived() { line.sendPHTotalRedeemedTicketsLSB((byte) redeemed); }
	public void onGetPHTotalRedeemedTicketsMLSBReceived() { line.sendPHTotalRedeemedTicketsMLSB((byte) (redeemed >> 8)); }
	public void onGetPHTotalRedeemedTicketsMSBReceived() { line.sendPHTotalRedeemedTicketsMSB((byte) (redeemed >> 16)); }
	public void onGetPHTotalPrintedTicketsMSBReceived() { line.sendPHTotalPrintedTicketsMSB((byte) (printed >> 8)); }
	public void onGetPHTotalPrintedTicketsLSBReceived() { line.sendPHTotalPrintedTicketsLSB((byte) printed); }
	public void onGetPHNumberOfVendSucceededForLocationReceived(byte location) {
		// & 0xFF turns a location sent as (byte) 200 into index 200 instead of -56. The cast sends
		// the low 8 bits of the count.
		line.sendPHNumberOfVendSucceeded((byte) vendsSucceeded[location & 0xFF]);
	}
	public void onGetPHNumberOfVendFailureForLocationReceived(byte location) {
		line.sendPHNumberOfVendFailed((byte) vendsFailed[location & 0xFF]);
	}
	/**
	 * Records the exception and sends nothing, so an invalid request gets no reply.
	 */
	public void onInvalidCommandReceived(Exception ex) { told.add("onInvalidCommandReceived", ex); }
	public void onReceiveError(Exception exception) { told.add("onReceiveError", exception); }
}
