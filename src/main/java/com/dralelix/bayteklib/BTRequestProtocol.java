/*
 * Sends request packets to another module, and on a background thread hands incoming packets to
 * BTProtocol's parser. The constructor registers the response listener with BTProtocol and starts
 * a thread that reads the input stream until end of stream. Each request method builds a packet
 * with newReqPacket and writes it through writeOnOs, returning whether the write went out. Many
 * requests depend on the inherited machineID: some are for a prize hub only, some are refused for
 * a prize hub, and one is accepted only for FLAPPY_BIRD; a request that does not fit returns false
 * without writing anything.
 */
package com.dralelix.bayteklib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A class implementing the communication protocol among modules.
 * This is the implementation that only sends requests to the other side.
 */
public class BTRequestProtocol extends BTProtocol implements BTReqInterface {
	/**
	 * Every request writes straight to this stream with no delay between packets, unlike
	 * BTResponseProtocol, which spaces its writes at least 100 ms apart.
	 */
	private OutputStream os;
	
	/**
	 * Passes null as the request listener and listener as the response listener; is is declared
	 * final because the anonymous reader thread captures it.
	 */
	public BTRequestProtocol(byte machineID, final InputStream is, OutputStream os, BTRespListener listener) {
		super(machineID, null, listener);
        this.os = os;
        
        new Thread(new Runnable() {
        	@Override
			public void run() {
				// One buffer of MAX_PACKET_LEN bytes is reused for every packet; parsePacket runs
				// on this same thread, so each call returns before the next read writes new bytes
				// into the buffer.
				byte[] data = new byte[MAX_PACKET_LEN];
				try {
					int bytesRead, filled = 0;
					// A packet may arrive over several reads; its bytes are kept until it is whole.
					while ((bytesRead = is.read(data, filled, data.length - filled)) != -1) {
						// filled counts the buffered bytes of the current packet, and each read
						// asks only for the bytes still missing, so the buffer never holds parts
						// of two packets. For a two-byte packet, reads of 1 and then 1 byte give
						// filled 1 and then 2, so one parse runs after the second read and filled
						// resets to 0.
						if ((filled += bytesRead) == data.length) {
							filled = 0;
							parsePacket(data);
						}
					}
				} catch (IOException e) {
					// A read error ends the thread, and the listener is told only if one was
					// given; a stream that simply ends (read returns -1) ends the thread with no
					// callback.
					if (respListener != null) {
						respListener.onReceiveError(e);
					}
				}
			}
		}).start();
    }
	
	/**
	 * Returns false instead of throwing when the write fails, so every request method reports a
	 * failed write as false, the same value it returns when the machine type refuses the request.
	 */
	private boolean writeOnOs(byte[] packet) {
		try {
			os.write(packet);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	//General Packets
	
	@Override
	public boolean getMachineID() {
		// The version and ID requests share ID_GAME_VER_AND_ID; the second argument selects which
		// value is asked for.
		return writeOnOs(newReqPacket(ID_GAME_VER_AND_ID, PL_GET_MACHINE_ID));
	}
	
	@Override
	public boolean getMajGameVer() {
		return writeOnOs(newReqPacket(ID_GAME_VER_AND_ID, PL_GET_MAJ_GAME_VER_ID));
	}

	@Override
	public boolean getMinGameVer() {
		return writeOnOs(newReqPacket(ID_GAME_VER_AND_ID, PL_GET_MIN_GAME_VER_ID));
	}

	@Override
	public boolean getPHSubminGameVer() {
		// For a prize hub only: any other machineID gets false and nothing is written.
		if (machineID != PRIZE_HUB) {
			return false;
		}
    	return writeOnOs(newReqPacket(ID_GAME_VER_AND_ID, PL_GET_PH_SMIN_GAME_VER_ID));
	}

	@Override
	public boolean getdMajAuxVer() {
		// Refused for a prize hub; every other machineID sends the request.
		if (machineID == PRIZE_HUB) {
			return false;
		}
    	return writeOnOs(newReqPacket(ID_GAME_VER_AND_ID, PL_GET_AUX_MAJ_VER_ID));
	}

	@Override
	public boolean getMinAuxVer() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
    	return writeOnOs(newReqPacket(ID_GAME_VER_AND_ID, PL_GET_AUX_MIN_VER_ID));
	}

	@Override
	public boolean getPHMajAuxVer() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_GAME_VER_AND_ID, PL_GET_PH_AUX_MAJ_VER_ID));
	}

	@Override
	public boolean getPHMinAuxVer() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_GAME_VER_AND_ID, PL_GET_PH_AUX_MIN_VER_ID));
	}

	@Override
	public boolean playSound() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
    	// Requests with no payload use the one-argument newReqPacket.
    	return writeOnOs(newReqPacket(ID_PLAY_SOUND));
	}

	@Override
	public boolean getLastScoreLSB() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
    	return writeOnOs(newReqPacket(ID_LAST_SCORE, PL_LAST_SCORE_LSB));
	}
	
	@Override
	public boolean getLastScoreMSB() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
    	return writeOnOs(newReqPacket(ID_LAST_SCORE, PL_LAST_SCORE_MSB));
	}
	
	@Override
	public boolean setLights(byte lightCode) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        // The caller's byte goes into the packet unchanged.
        return writeOnOs(newReqPacket(ID_SET_LIGHTS, lightCode));
	}
	
	@Override
	public boolean getGameMode() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
    	return writeOnOs(newReqPacket(ID_GAME_MODE));
	}
	
	@Override
	public boolean toggleInput(byte inputBitmask) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_TOGGLE_INPUT, inputBitmask));
	}

	@Override
	public boolean addCredits(byte noOfCredits) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_ADD_CREDITS, noOfCredits));
	}
	
	@Override
	public boolean clearAllCredits() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_CLEAR_ALL_CREDITS));
	}
	
	@Override
	public boolean dispenseTickets(byte noOfTickets) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newReqPacket(ID_DISPENSE_TICKETS, noOfTickets));
	}
	
	@Override
	public boolean phAddTickets(byte noOfTickets) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newReqPacket(ID_ADD_TICKETS, noOfTickets));
	}
	
	@Override
	public boolean getNoOfPlayedGamesLSB() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        // Machine statistics share ID_MACHINE_STATS and are told apart by the PL_ selector byte.
        return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_NO_OF_PLAYED_GAMES_LSB));
	}

	@Override
	public boolean getNoOfPlayedGamesMSB() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_NO_OF_PLAYED_GAMES_MSB));
	}

	@Override
	public boolean getNoOfDispensedTicketsLSB() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_NO_OF_DISP_TICKETS_LSB));
	}

	@Override
	public boolean getNoOfDispensedTicketsMSB() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
    	return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_NO_OF_DISP_TICKETS_MSB));
	}

	@Override
	public boolean getFBCurrentDailyHighScore() {
		// Only a FLAPPY_BIRD machine may ask for this; a prize hub or any other type gets false.
		if (machineID != FLAPPY_BIRD) {
			return false;
		}
    	return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_FB_CURR_DAILY_HIGHSCORE));
	}
	
	@Override
	public boolean getPHTotalAddedTicketsLSB() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_PH_TOT_ADDED_TICKETS_LSB));
	}

	@Override
	public boolean getPHTotalAddedTicketsMLSB() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_PH_TOT_ADDED_TICKETS_MLSB));
	}

	@Override 
	public boolean getPHTotalAddedTicketsMSB() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_PH_TOT_ADDED_TICKETS_MSB));
	}

	@Override
	public boolean getPHTotalRedeemedTicketsLSB() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_PH_TOT_REDEEMED_TICKETS_LSB));
	}

	@Override
	public boolean getPHTotalRedeemedTicketsMLSB() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_PH_TOT_REDEEMED_TICKETS_MLSB));
	}

	@Override
	public boolean getPHTotalRedeemedTicketsMSB() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_PH_TOT_REDEEMED_TICKETS_MSB));
	}

	@Override
	public boolean getPHTotalPrintedTicketsMSB() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_PH_TOT_PRINTED_TICKETS_MSB));
	}

	@Override
	public boolean getPHTotalPrintedTicketsLSB() {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_MACHINE_STATS, PL_PH_TOT_PRINTED_TICKETS_LSB));
	}
	
	@Override
	public boolean getPHNumberOfVendSucceededForLocation(byte location) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		// Vend counts use their own ids and send the location as the payload, so each location
		// needs its own request.
		return writeOnOs(newReqPacket(ID_PH_MACHINE_STATS_1, location));
	}

	@Override
	public boolean getPHNumberOfVendFailureForLocation(byte location) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newReqPacket(ID_PH_MACHINE_STATS_2, location));
	}
}
