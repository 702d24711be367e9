package com.dralelix.bayteklib;

/**
 * You shall use this interface to create a request to send to your BT machine
 */
public interface BTReqInterface {
	
	//**************Setup methods****************//
	/**
	 * Ask the machine what kind of device it is.
	 */
	public boolean getMachineID ();
	
	/**
	 * Major version for game
	 */
	public boolean getMajGameVer ();
	public boolean getMinGameVer ();
	public boolean getPHSubminGameVer ();
	public boolean getdMajAuxVer ();
	public boolean getMinAuxVer ();
	public boolean getPHMajAuxVer ();
	public boolean getPHMinAuxVer ();
	

	
	//~~~~~~~~~~~~General use part~~~~~~~~~~~~~~~
	public boolean playSound ();
	
	/**
	 * The two halves form one 16-bit value. Example: LSB 0x34 and MSB 0x12 give 0x1234 (4660).
	 */
	public boolean getLastScoreLSB ();
	
	public boolean getLastScoreMSB ();
	
	public boolean setLights (byte lightsCommand);
	
	public boolean getGameMode ();
	
	public boolean toggleInput (byte inputControlCode);
	
	public boolean addCredits (byte numCredits);
	
	public boolean clearAllCredits ();
	
	public boolean dispenseTickets (byte numTickets);
	
	public boolean phAddTickets (byte numTickets);
	
	
	//~~~~~~~~~~~Machine stats part~~~~~~~~~~~~~~
	/***
	 * Following methods works only flappy/piano
	 */
	public boolean getNoOfPlayedGamesLSB();
	
	public boolean getNoOfPlayedGamesMSB();
	
	public boolean getNoOfDispensedTicketsLSB();
	
	public boolean getNoOfDispensedTicketsMSB();

	public boolean getFBCurrentDailyHighScore();
	
	/**
	 * Prizehub methods
	 */
	public boolean getPHTotalAddedTicketsLSB();
	
	/**
	 * PrizeHub added and redeemed totals have three bytes. Example: LSB 0x01, MLSB 0x02 and MSB
	 * 0x03 give 0x030201 (197121).
	 */
	public boolean getPHTotalAddedTicketsMLSB();
	
	public boolean getPHTotalAddedTicketsMSB();
	
	public boolean getPHTotalRedeemedTicketsLSB();
	
	public boolean getPHTotalRedeemedTicketsMLSB();
	
	public boolean getPHTotalRedeemedTicketsMSB();
	
	public boolean getPHTotalPrintedTicketsMSB();
	
	public boolean getPHTotalPrintedTicketsLSB();
	
	/**
	 * The location code is sent as the request payload. The reply's count is reported against the
	 * location last requested, so wait for it before asking about another location.
	 */
	public boolean getPHNumberOfVendSucceededForLocation (byte locationCode);
	
	public boolean getPHNumberOfVendFailureForLocation (byte locationCode);
	




}
