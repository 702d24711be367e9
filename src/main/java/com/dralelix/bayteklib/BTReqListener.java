/*
 * Callbacks for the machine that answers requests. Each method is named after a request method of
 * BTRequestProtocol, and the ones that take a byte match the requests that send a payload byte. An
 * implementation is passed to BTResponseProtocol, whose constructor hands it to BTProtocol as the
 * request listener. When that class's reading thread hits an IOException or is interrupted, it
 * reports through onReceiveError, inherited from BTProtocolListener.
 */
package com.dralelix.bayteklib;

/**
 * Interface for the request listener.
 */
public interface BTReqListener extends BTProtocolListener {
	public abstract void onGetMachineIDReceived();
	
	public abstract void onGetMajGameVerReceived();
	
	public abstract void onGetMinGameVerReceived();
	
	public abstract void onGetPHSubminGameVerReceived();
	
	public abstract void onGetdMajAuxVerReceived();
	
	public abstract void onGetMinAuxVerReceived();
	
	public abstract void onGetPHMajAuxVerReceived();
	
	public abstract void onGetPHMinAuxVerReceived();
	
	public abstract void onPlaySoundReceived();
	
	public abstract void onGetLastScoreLSBReceived();
	
	public abstract void onGetLastScoreMSBReceived();
	
	/**
	 * lightCode is the byte that setLights places in the request packet;
	 * BTResponseProtocol.sendLightsAck takes the same kind of byte to send back.
	 */
	public abstract void onSetLightsReceived(byte lightCode);
	
	public abstract void onGetGameModeReceived();
	
	public abstract void onToggleInputReceived(byte inputBitmask);
	
	public abstract void onAddCreditsReceived(byte noOfCredits);
	
	public abstract void onClearAllCreditsReceived();
	
	public abstract void onDispenseTicketsReceived(byte noOfTickets);
	
	public abstract void onPHAddTicketsReceived(byte noOfTickets);
	
	public abstract void onGetNoOfPlayedGamesLSBReceived();
	
	public abstract void onGetNoOfPlayedGamesMSBReceived();
	
	public abstract void onGetNoOfDispensedTicketsLSBReceived();
	
	public abstract void onGetNoOfDispensedTicketsMSBReceived();
	
	public abstract void onGetFBCurrentDailyHighScoreReceived();
	
	public abstract void onGetPHTotalAddedTicketsLSBReceived();
	
	public abstract void onGetPHTotalAddedTicketsMLSBReceived();
	
	public abstract void onGetPHTotalAddedTicketsMSBReceived();
	
	public abstract void onGetPHTotalRedeemedTicketsLSBReceived();
	
	public abstract void onGetPHTotalRedeemedTicketsMLSBReceived();
	
	public abstract void onGetPHTotalRedeemedTicketsMSBReceived();
	
	public abstract void onGetPHTotalPrintedTicketsMSBReceived();
	
	public abstract void onGetPHTotalPrintedTicketsLSBReceived();
	
	/**
	 * location is the payload of the request, but the matching reply, sendPHNumberOfVendSucceeded,
	 * carries only the count and not the location.
	 */
	public abstract void onGetPHNumberOfVendSucceededForLocationReceived(byte location);
	
	public abstract void onGetPHNumberOfVendFailureForLocationReceived(byte location);
}
