/*
 * Callbacks for the requesting side. An implementation is passed to BTRequestProtocol, which
 * registers it with BTProtocol as the response listener. That class's reading thread calls
 * onReceiveError, inherited from BTProtocolListener, when a read throws an IOException. The
 * methods are named after the request methods of BTRequestProtocol and the send methods of
 * BTRespInterface.
 */
package com.dralelix.bayteklib;

/**
 * Interface for the response listener.
 */
public interface BTRespListener extends BTProtocolListener {
	/**
	 * Values arrive as Java's signed byte, so any value above 127 shows up as negative; value &
	 * 0xFF restores it, so 200 arrives as -56 and -56 & 0xFF gives 200.
	 */
	public abstract void onMachineIDReceived(byte machineID);
	
	public abstract void onMajGameVerReceived(byte majVer);
	
	public abstract void onMinGameVerReceived(byte minVer);
	
	public abstract void onPHSubminGameVerReceived(byte phSubminVer);
	
	public abstract void ondMajAuxVerReceived(byte majAuxVer);
	
	public abstract void onMinAuxVerReceived(byte minAuxVer);
	
	public abstract void onPHMajAuxVerReceived(byte phMajAuxVer);

	public abstract void onPHMinAuxVerReceived(byte phMinAuxVer);
	
	public abstract void onPlaySoundACKReceived();
	
	/**
	 * Each part of the score has its own callback, matching the separate getLastScoreLSB and
	 * getLastScoreMSB requests.
	 */
	public abstract void onLastScoreLSBReceived(byte lastScoreLSB);
	
	public abstract void onLastScoreMSBReceived(byte lastScoreMSB);
	
	public abstract void onLightsACKReceived(byte lightCode);
	
	public abstract void onGameModeReceived(byte gameMode);
	
	public abstract void onToggleInputACKReceived(byte inputBitmask);
	
	public abstract void onAddCreditsACKReceived(byte noOfCredits);
	
	public abstract void onClearAllCreditsACKReceived();
	
	public abstract void onDispenseTicketsACKReceived(byte noOfTickets);
	
	public abstract void onPHAddTicketsACKReceived(byte noOfTickets);
	
	public abstract void onNoOfPlayedGamesLSBReceived(byte noOfPlayedGamesLSB);
	
	public abstract void onNoOfPlayedGamesMSBReceived(byte noOfPlayedGamesMSB);
	
	public abstract void onNoOfDispensedTicketsLSBReceived(byte noOfDispensedTicketsLSB);
	
	public abstract void onNoOfDispensedTicketsMSBReceived(byte noOfDispensedTicketsMSB);
	
	public abstract void onFBCurrentDailyHighScoreReceived(byte currentDailyHighscore);
	
	/**
	 * The added and redeemed totals are split over three callbacks each, and the printed total
	 * over two, just as their requests are.
	 */
	public abstract void onPHTotalAddedTicketsLSBReceived(byte noOfAddedTicketsLSB);
	
	public abstract void onPHTotalAddedTicketsMLSBReceived(byte noOfAddedTicketsMLSB);
	
	public abstract void onPHTotalAddedTicketsMSBReceived(byte noOfAddedTicketsMSB);
	
	public abstract void onPHTotalRedeemedTicketsLSBReceived(byte noOfRedeemedTicketsLSB);
	
	public abstract void onPHTotalRedeemedTicketsMLSBReceived(byte noOfRedeemedTicketsMLSB);
	
	public abstract void onPHTotalRedeemedTicketsMSBReceived(byte noOfRedeemedTicketsMSB);
	
	public abstract void onPHTotalPrintedTicketsMSBReceived(byte noOfPrintedTicketsMSB);
	
	public abstract void onPHTotalPrintedTicketsLSBReceived(byte noOfPrintedTicketsLSB);
	
	/**
	 * Unlike the other callbacks, this one takes two bytes: the location and its count.
	 */
	public abstract void onPHNumberOfVendSucceededReceivedForLocation(byte location, byte noOfVendSucceeded);
	
	public abstract void onPHNumberOfVendFailedReceivedForLocation(byte location, byte noOfVendFailed);
}
