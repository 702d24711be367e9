/*
 * A package-private set of replies, implemented by BTResponseProtocol, which sends each reply as a
 * packet and returns whether the write succeeded. It also returns false without writing when the
 * reply does not fit the machine type, as with the prize-hub-only methods and the ones refused for
 * a prize hub.
 */
package com.dralelix.bayteklib;

/**
 * Interface that contains all the main commands implemented by the protocol.
 */
interface BTRespInterface {
	
	//GENERAL RESPONSES
	
	public boolean sendMachineID(byte machineID);
	
	/**
	 * In BTResponseProtocol the version replies all use ID_GAME_VER_AND_ID and differ only in the
	 * value byte; no selector byte says which version is being sent.
	 */
	public boolean sendMajGameVer(byte majVer);
	
	public boolean sendMinGameVer(byte minVer);
	
	public boolean sendPHSubminGameVer(byte phSubminVer);
	
	public boolean senddMajAuxVer(byte majAuxVer);
	
	public boolean sendMinAuxVer(byte minAuxVer);
	
	public boolean sendPHMajAuxVer(byte phMajAuxVer);

	public boolean sendPHMinAuxVer(byte phMinAuxVer);
	
	public boolean sendPlaySoundACK();
	
	public boolean sendLastScoreLSB(byte lastScoreLSB);
	
	public boolean sendLastScoreMSB(byte lastScoreMSB);
	
	public boolean sendLightsAck(byte lightCode);
	
	public boolean sendGameMode(byte gameMode);
	
	public boolean sendToggleInputACK(byte inputBitmask);
	
	public boolean sendAddCreditsACK(byte noOfCredits);
	
	public boolean sendClearAllCreditsACK();
	
	public boolean sendDispenseTicketsACK(byte noOfTickets);
	
	public boolean sendPHAddTicketsACK(byte noOfTickets);
	
	public boolean sendNoOfPlayedGamesLSB(byte noOfPlayedGamesLSB);
	
	public boolean sendNoOfPlayedGamesMSB(byte noOfPlayedGamesMSB);
	
	public boolean sendNoOfDispensedTicketsLSB(byte noOfDispensedTicketsLSB);
	
	public boolean sendNoOfDispensedTicketsMSB(byte noOfDispensedTicketsMSB);
	
	/**
	 * In BTResponseProtocol, only a FLAPPY_BIRD machine sends this reply.
	 */
	public boolean sendFBCurrentDailyHighScore(byte currentDailyHighscore);
	
	public boolean sendPHTotalAddedTicketsLSB(byte noOfAddedTicketsLSB);
	
	public boolean sendPHTotalAddedTicketsMLSB(byte noOfAddedTicketsMLSB);
	
	public boolean sendPHTotalAddedTicketsMSB(byte noOfAddedTicketsMSB);
	
	public boolean sendPHTotalRedeemedTicketsLSB(byte noOfRedeemedTicketsLSB);
	
	public boolean sendPHTotalRedeemedTicketsMLSB(byte noOfRedeemedTicketsMLSB);
	
	public boolean sendPHTotalRedeemedTicketsMSB(byte noOfRedeemedTicketsMSB);
	
	public boolean sendPHTotalPrintedTicketsMSB(byte noOfPrintedTicketsMSB);

	public boolean sendPHTotalPrintedTicketsLSB(byte noOfPrintedTicketsLSB);
	
	/**
	 * Takes only the count; the location that the request carried is not a parameter here.
	 */
	public boolean sendPHNumberOfVendSucceeded(byte noOfVendSucceeded);
	
	public boolean sendPHNumberOfVendFailed(byte noOfVendFailed);
}
