/*
 * Answers requests from another module. A background thread polls the input stream, gathers whole
 * packets and hands them to BTProtocol's parser. The send methods build response packets with
 * newRespPacket and write them through writeOnOs. writeOnOs keeps writes at least
 * MIN_SEND_INTERVAL milliseconds apart using lastSendTimestamp, which all the send methods share.
 * shutdown sets a flag that the polling loop checks while idle, then closes both streams. As on
 * the request side, a send method returns false without writing when the reply does not fit the
 * machineID.
 */
package com.dralelix.bayteklib;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A class implementing the communication protocol among modules.
 * This is the implementation that only receives requests and sends responses.
 */
public class BTResponseProtocol extends BTProtocol implements BTRespInterface {
	
	private OutputStream os;
	private InputStream is;
	private Thread t;
	/**
	 * Declared volatile so that the reader thread sees the value shutdown writes from another
	 * thread.
	 */
	private volatile boolean shuttingDown;
	/**
	 * Holds the time of the last successful write, or the time of construction before any write;
	 * msSinceLastDataSend only holds the gap computed in writeOnOs.
	 */
	private long lastSendTimestamp;
	private long msSinceLastDataSend;
	/**
	 * The minimum gap between two writes, in milliseconds.
	 */
	private static final int MIN_SEND_INTERVAL = 100;
	
	public BTResponseProtocol(byte machineID, final InputStream is, OutputStream os, BTReqListener listener) {
		// Passes listener as the request listener and null as the response listener, the reverse
		// of BTRequestProtocol.
		super(machineID, listener, null);
        this.os = os;
        this.is = is;
        shuttingDown = false;
        // Because the clock starts here, a reply sent within 100 ms of construction also waits out
        // the rest of the interval.
        lastSendTimestamp = System.currentTimeMillis();
        
        t = new Thread(new Runnable() {
        	@Override
			public void run() {
				byte[] data = new byte[MAX_PACKET_LEN];
				int filled = 0;
				try {
					BufferedInputStream br = new BufferedInputStream(is);
					while (true) {
						// Poll until data arrives, stopping once shutdown is requested
						while (br.available() == 0) {
							Thread.sleep(500);
							if (shuttingDown) {
								return;
							}
						}

						int bytesRead;
						// A packet may arrive over several reads; its bytes are kept until it is whole.
						// A failed read is logged.
						if ((bytesRead = br.read(data, filled, data.length - filled)) > 0) {
							if ((filled += bytesRead) == data.length) {
								filled = 0;
								parsePacket(data);
							}
						} else {
							// Reached when read returns 0 or -1 even though available() reported
							// data; the loop keeps going and any partial packet stays in the
							// buffer.
							System.err.println("Read error: expected 2 bytes, got " + bytesRead + "!");
						}
					}
				} catch (IOException | InterruptedException e) {
					// An I/O error, or an interrupt during the sleep, ends the thread after
					// telling the listener, if one was given.
					if (reqListener != null) {
						reqListener.onReceiveError(e);
					}
					return;
				}
			}
		});
        t.start();
    }
	
	private boolean writeOnOs(byte[] packet) {
		try {
			// Sleeps out the rest of the interval: if the last write was 40 ms ago, it sleeps 60
			// ms before writing.
			if ((msSinceLastDataSend = (System.currentTimeMillis() - lastSendTimestamp)) < MIN_SEND_INTERVAL) {
				Thread.sleep(MIN_SEND_INTERVAL - msSinceLastDataSend);
			}
			os.write(packet);
			// Updated only after a successful write; a failed or interrupted write leaves the
			// timestamp unchanged and returns false.
			lastSendTimestamp = System.currentTimeMillis();
			return true;
		} catch (IOException | InterruptedException e) {
			return false;
		}
	}
	
	/**
	 * The flag is set before the streams close, so an idle reader returns at its next check; null
	 * streams and errors on close are ignored.
	 */
	public void shutdown() {
        shuttingDown = true;
        try {
			os.close();
		} catch (IOException | NullPointerException e) {}
        try {
			is.close();
		} catch (IOException | NullPointerException e) {}
	}
	
	//General Packets
	
	@Override
	public boolean sendMachineID(byte machineID) {
		// The version and ID replies all use ID_GAME_VER_AND_ID and carry only the value, so
		// sendMachineID and sendMajGameVer build packets that differ only in that byte.
		return writeOnOs(newRespPacket(ID_GAME_VER_AND_ID, machineID));
	}
	
	@Override
	public boolean sendMajGameVer(byte majVer) { 
		return writeOnOs(newRespPacket(ID_GAME_VER_AND_ID, majVer));
	}
	
	@Override
	public boolean sendMinGameVer(byte minVer) { 
        return writeOnOs(newRespPacket(ID_GAME_VER_AND_ID, minVer));
	}
	
	@Override
	public boolean sendPHSubminGameVer(byte phSubminVer) { 
		if (machineID != PRIZE_HUB) {
			return false;
		}
       return writeOnOs(newRespPacket(ID_GAME_VER_AND_ID, phSubminVer));
	}
	
	@Override
	public boolean senddMajAuxVer(byte majAuxVer) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_GAME_VER_AND_ID, majAuxVer));
	}
	
	@Override
	public boolean sendMinAuxVer(byte minAuxVer) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_GAME_VER_AND_ID, minAuxVer));
	}
	
	@Override
	public boolean sendPHMajAuxVer(byte phMajAuxVer) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newRespPacket(ID_GAME_VER_AND_ID, phMajAuxVer));
	}

	@Override
	public boolean sendPHMinAuxVer(byte phMinAuxVer) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newRespPacket(ID_GAME_VER_AND_ID, phMinAuxVer));
	}

	@Override
	public boolean sendPlaySoundACK() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        // Acknowledgements that carry no value use the one-argument newRespPacket.
        return writeOnOs(newRespPacket(ID_PLAY_SOUND));
	}
	
	@Override
	public boolean sendLastScoreLSB(byte lastScoreLSB) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_LAST_SCORE, lastScoreLSB));
	}
	
	@Override
	public boolean sendLastScoreMSB(byte lastScoreMSB) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_LAST_SCORE, lastScoreMSB));
	}
	
	@Override	
	public boolean sendLightsAck(byte lightCode) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
		// ACK replies send the caller's byte, here the light code, as the value.
		return writeOnOs(newRespPacket(ID_SET_LIGHTS, lightCode));
	}
	
	@Override
	public boolean sendGameMode(byte gameMode) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_GAME_MODE, gameMode));
	}

	@Override	
	public boolean sendToggleInputACK(byte inputBitmask) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newRespPacket(ID_TOGGLE_INPUT, inputBitmask));
	}

	@Override	
	public boolean sendAddCreditsACK(byte noOfCredits) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newRespPacket(ID_ADD_CREDITS, noOfCredits));
	}
	
	@Override
	public boolean sendClearAllCreditsACK() {
		if (machineID == PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newRespPacket(ID_CLEAR_ALL_CREDITS));
	}
	
	@Override	
	public boolean sendDispenseTicketsACK(byte noOfTickets) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
		return writeOnOs(newRespPacket(ID_DISPENSE_TICKETS, noOfTickets));
	}
	
	@Override
	public boolean sendPHAddTicketsACK(byte noOfTickets) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_ADD_TICKETS, noOfTickets));
	}
	
	@Override
	public boolean sendNoOfPlayedGamesLSB(byte noOfPlayedGamesLSB) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        // The statistics replies share ID_MACHINE_STATS with no selector byte and differ only in
        // the value.
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfPlayedGamesLSB));
	}
	
	@Override
	public boolean sendNoOfPlayedGamesMSB(byte noOfPlayedGamesMSB) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfPlayedGamesMSB));
	}
	
	@Override
	public boolean sendNoOfDispensedTicketsLSB(byte noOfDispensedTicketsLSB) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfDispensedTicketsLSB));
	}
	
	@Override
	public boolean sendNoOfDispensedTicketsMSB(byte noOfDispensedTicketsMSB) {
		if (machineID == PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfDispensedTicketsMSB));
	}
	
	@Override
	public boolean sendFBCurrentDailyHighScore(byte currentDailyHighscore) {
		// Only a FLAPPY_BIRD machine may send this reply.
		if (machineID != FLAPPY_BIRD) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, currentDailyHighscore));
	}
	
	@Override
	public boolean sendPHTotalAddedTicketsLSB(byte noOfAddedTicketsLSB) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfAddedTicketsLSB));
	}
	
	@Override
	public boolean sendPHTotalAddedTicketsMLSB(byte noOfAddedTicketsMLSB) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfAddedTicketsMLSB));
	}
	
	@Override
	public boolean sendPHTotalAddedTicketsMSB(byte noOfAddedTicketsMSB) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfAddedTicketsMSB));
	}
	
	@Override
	public boolean sendPHTotalRedeemedTicketsLSB(byte noOfRedeemedTicketsLSB) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfRedeemedTicketsLSB));
	}

	@Override
	public boolean sendPHTotalRedeemedTicketsMLSB(byte noOfRedeemedTicketsMLSB) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfRedeemedTicketsMLSB));
	}
	
	@Override
	public boolean sendPHTotalRedeemedTicketsMSB(byte noOfRedeemedTicketsMSB) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfRedeemedTicketsMSB));
	}

	@Override
	public boolean sendPHTotalPrintedTicketsMSB(byte noOfPrintedTicketsMSB) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfPrintedTicketsMSB));
	}

	@Override
	public boolean sendPHTotalPrintedTicketsLSB(byte noOfPrintedTicketsLSB) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_MACHINE_STATS, noOfPrintedTicketsLSB));
	}

	@Override
	public boolean sendPHNumberOfVendSucceeded(byte noOfVendSucceeded) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        // Carries only the count; the location from the request is not part of this packet.
        return writeOnOs(newRespPacket(ID_PH_MACHINE_STATS_1, noOfVendSucceeded));
	}

	@Override
	public boolean sendPHNumberOfVendFailed(byte noOfVendFailed) {
		if (machineID != PRIZE_HUB) {
			return false;
		}
        return writeOnOs(newRespPacket(ID_PH_MACHINE_STATS_2, noOfVendFailed));
	}
}
