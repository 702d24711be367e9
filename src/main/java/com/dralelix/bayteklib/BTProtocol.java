/*
 * Builds and decodes the two-byte packets of the Baytek protocol and turns received packets into
 * listener callbacks. A subclass is constructed with a machine ID and optional request and
 * response listeners, builds outgoing packets with newReqPacket/newRespPacket, and feeds incoming
 * bytes to parsePacket. parsePacket checks the length and the high nibble, then switches on the
 * low nibble (the command ID). Requests are dispatched on their own payload byte. Responses are
 * dispatched on lastRequestPayload, the payload of the most recently built request. That field is
 * the one piece of state shared between sending and parsing, so each response must be parsed
 * before the next request is built.
 */
package com.dralelix.bayteklib;

/**
 * Baytek protocol specifications
 * The most significant 4 bits of a received packet are used for packet preamble.
 * That is:
 * [Request] 0xAY where Y is the request code
 * [Response] 0xBY where Y is the ACK code
 * Please note that for some machine model some requests are not available
 * 
 * Meaning of request (or response) codes can be found in the ID_ constants below
 */

public abstract class BTProtocol {
	/**
	 * Length of a valid BT packet in bytes
	 */
	protected static final byte MAX_PACKET_LEN = 2;
	
	/**
	 * Colour codes for the set-lights command; 0x00 hands light control back to the game.
	 */
	public static final byte LIGHTS_GAME_CONTROL_CODE=0x00;		//lights are controlled by the game
	public static final byte LIGHTS_GREEN_CODE       =0x01;
	public static final byte LIGHTS_YELLOW_CODE		 =0x02;
	public static final byte LIGHTS_LIGHT_BLUE_CODE  =0x03;
	public static final byte LIGHTS_BLUE_CODE        =0x04;
	public static final byte LIGHTS_PURPLE_CODE		 =0x05;
	public static final byte LIGHTS_RED_CODE         =0x06;
	public static final byte LIGHTS_WHITE_CODE		 =0x07;
	
	/**
	 * Copied from BTMachineType so they can be compared directly with the machineID field; the
	 * values are 0x00, 0x01 and 0x03.
	 */
	public static final byte FLAPPY_BIRD	= BTMachineType.BAYTEK_MACHINE_TYPE_FLAPPY_BIRD.getId();
	public static final byte PIANO_TILES 	= BTMachineType.BAYTEK_MACHINE_TYPE_PIANO_TILES.getId();
	public static final byte PRIZE_HUB		= BTMachineType.BAYTEK_MACHINE_TYPE_PRIZE_HUB.getId();
	

	
	/**
	 * Positions inside the two-byte packet: byte 0 holds the preamble nibble plus the command ID,
	 * and byte 1 holds the payload.
	 */
	protected static final byte IDX_PREAMBLE		 = 0x00;
	protected static final byte IDX_PAYLOAD			 = 0x01;
	
	/**
	 * Intern code of the request (or response) code 
	 */
	protected static final byte ID_GAME_VER_AND_ID	 = 0x00;
	protected static final byte ID_PLAY_SOUND		 = 0x01;
	protected static final byte ID_LAST_SCORE		 = 0x02;
	protected static final byte ID_SET_LIGHTS		 = 0x03;
	protected static final byte ID_GAME_MODE		 = 0x04;
	protected static final byte ID_TOGGLE_INPUT		 = 0x05;
	protected static final byte ID_ADD_CREDITS		 = 0x06;
	protected static final byte ID_CLEAR_ALL_CREDITS = 0x07;
	protected static final byte ID_DISPENSE_TICKETS	 = 0x08;
	/**
	 * Same as dispense tickets, used only for prize hub
	 */
	protected static final byte ID_ADD_TICKETS	 	 = 0x08;
	protected static final byte ID_MACHINE_STATS	 = 0x0A;
	protected static final byte ID_PH_MACHINE_STATS_1= 0x0B;
	/**
	 * Used only for Prize hub
	 */
	protected static final byte ID_PH_MACHINE_STATS_2= 0x0C;
	
	/**
	 * Get machine ID / ACK payloads
	 */
	protected static final byte PL_NULL						= 0X00;
	
	/**
	 * Payload numbering restarts at 0x00 for every command ID, so the same byte means different
	 * things under different IDs, and parsePacket always reads a payload together with the ID.
	 */
	protected static final byte PL_GET_MACHINE_ID			= 0x00;
	protected static final byte PL_GET_MAJ_GAME_VER_ID		= 0x01;
	protected static final byte PL_GET_MIN_GAME_VER_ID		= 0x02;
	protected static final byte PL_GET_AUX_MAJ_VER_ID		= 0x03;
	protected static final byte PL_GET_AUX_MIN_VER_ID		= 0x04;
	
	/**
	 * Used by PrizeHub
	 */
	protected static final byte PL_GET_PH_SMIN_GAME_VER_ID  = 0x03;
	/**
	 * PrizeHub gives 0x03 and 0x04 different meanings from the constants above. parsePacket
	 * chooses the meaning from machineID, and only PrizeHub accepts 0x05.
	 */
	protected static final byte PL_GET_PH_AUX_MAJ_VER_ID	= 0x04;
	protected static final byte PL_GET_PH_AUX_MIN_VER_ID	= 0x05;
	
	/**
	 * Last score payloads
	 */
	protected static final byte PL_LAST_SCORE_LSB 			= 0X00;
	protected static final byte PL_LAST_SCORE_MSB			= 0x01;
	
	/**
	 * Machine stats payloads, not working on PrizeHub
	 */
	protected static final byte PL_NO_OF_PLAYED_GAMES_LSB	= 0x00;
	/**
	 * These payloads come in LSB/MSB pairs, so a caller needs two requests to read both bytes of
	 * one counter.
	 */
	protected static final byte PL_NO_OF_PLAYED_GAMES_MSB	= 0x01;
	protected static final byte PL_NO_OF_DISP_TICKETS_LSB	= 0x02;	
	protected static final byte PL_NO_OF_DISP_TICKETS_MSB	= 0x03;
	/**
	 * Shares the stats ID with the counters above but is accepted only when machineID is
	 * FLAPPY_BIRD; other machines get onInvalidCommandReceived.
	 */
	protected static final byte PL_FB_CURR_DAILY_HIGHSCORE	= 0x04;
	
	/**
	 * Machine stats payloads, working only on PrizeHub
	 */
	protected static final byte PL_PH_TOT_ADDED_TICKETS_LSB  	 =0X00;
	/**
	 * The added and redeemed totals are split over three payloads (LSB, MLSB, MSB), and the
	 * printed total is split over two.
	 */
	protected static final byte PL_PH_TOT_ADDED_TICKETS_MLSB 	 =0X01;
	protected static final byte PL_PH_TOT_ADDED_TICKETS_MSB  	 =0X02;
	protected static final byte PL_PH_TOT_REDEEMED_TICKETS_LSB   =0x03;
	protected static final byte PL_PH_TOT_REDEEMED_TICKETS_MLSB	 =0x04;
	protected static final byte PL_PH_TOT_REDEEMED_TICKETS_MSB   =0x05;
	protected static final byte PL_PH_TOT_PRINTED_TICKETS_LSB    =0x06;
	protected static final byte PL_PH_TOT_PRINTED_TICKETS_MSB	 =0x07;
	/**
	 * Preambles
	 */
	
	private static final byte MASK_PREAMBLE		= (byte)0xf0;
	/**
	 * Keeps the low nibble, so command IDs range from 0x00 to 0x0F and anything above is cut off
	 * when a packet is built.
	 */
	private static final byte MASK_ID			= (byte)0x0f;
	private static final byte REQ_PREAMBLE		= (byte)0xA0;
	private static final byte RESP_PREAMBLE		= (byte)0xB0;
	
	/**
	 * Listener interfaces for both request and response for a specific machine type
	 */
	protected BTReqListener 			reqListener;
	/**
	 * Either listener may be null; every notification below checks for null first, so a null
	 * listener silently drops that direction.
	 */
	protected BTRespListener			respListener;
	/**
	 * Machine type
	 */
	protected byte						machineID;
	/**
	 * Used to track the last request to identify the response
	 */
	protected byte						lastRequestPayload;
	
	/**
	 * Private so that subclasses must go through the three-argument constructor and always set a
	 * machine ID.
	 */
	private BTProtocol(){}
	
	protected BTProtocol (byte machineID, BTReqListener reqListener, BTRespListener respListener){
		this.machineID	= machineID;
		this.reqListener= reqListener;
		this.respListener = respListener;
		// Starting at 0 means a response that arrives before any request is decoded as an answer
		// to payload 0x00. For example, packet {0xB0, 0x01} yields onMachineIDReceived(0x01).
		this.lastRequestPayload = 0;
	}
	
	/**
	 * Listeners can be replaced or set to null at any time; parsePacket reads the current field on
	 * each call.
	 */
	public void setReqListener (BTReqListener reqListener){
		this.reqListener = reqListener;
	}
	
	public void setRespListener (BTRespListener respListener){
		this.respListener = respListener;
	}
	
	//**************Packet parsing methods*******************
	
	/**
	 * 
	 * @param preamble
	 * @param id
	 * @param payload
	 * @return a byte[2] packet containing both command and payload
	 */
	private byte[] newPacket(byte preamble, byte id, byte payload){
		// Always exactly two bytes long, the same length parsePacket requires.
		byte[] packet = new byte[MAX_PACKET_LEN];
		
		// Adds the masked ID to the preamble nibble. For example, REQ_PREAMBLE 0xA0 with
		// ID_SET_LIGHTS 0x03 gives 0xA3, and a red-lights request becomes {0xA3, 0x06}.
		packet[IDX_PREAMBLE] = (byte)(preamble + (id & MASK_ID));
		packet[IDX_PAYLOAD]	 = payload;
		
		return packet;
	}
	
	protected byte[] newReqPacket (byte id, byte payload){
		//to identify response while parsing protocol
		this.lastRequestPayload	= payload;
		return newPacket(REQ_PREAMBLE, id, payload);
	}
	
	protected byte[] newRespPacket (byte id, byte payload){
		return newPacket(RESP_PREAMBLE, id, payload);
	}
	
	protected byte[] newReqPacket (byte id){
		// Also resets lastRequestPayload to 0x00, because the one-argument overload sends PL_NULL.
		return newReqPacket(id, PL_NULL);
	}
	
	protected byte[] newRespPacket (byte id){
		return newRespPacket(id, PL_NULL);
	}
	
	/**
	 * Both sides of the comparison are sign-extended bytes. For example, 0xA3 & 0xF0 gives -96,
	 * which equals (byte)0xA0, so the match works even though the bytes are negative as Java
	 * values.
	 */
	private boolean shouldNotifyReqListener(byte packetPreamble){
		if (((packetPreamble & MASK_PREAMBLE) == REQ_PREAMBLE) && 
			(this.reqListener != null))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true only for a 0xB_ preamble with a response listener set; together with the
	 * request check, at most one direction fires per packet.
	 */
	private boolean shouldNotifyRespListener(byte packetPreamble){
		if (((packetPreamble & MASK_PREAMBLE) == RESP_PREAMBLE) &&
			(this.respListener != null))
			return true;
		else
			return false;
	}
	
	protected void parsePacket(byte[] packet){	
		// The direction is unknown at this point, so the length error goes to both listeners. A
		// one-byte or three-byte array never reaches the switch.
		if(packet.length != MAX_PACKET_LEN){
			BTProtoParseException ex = new BTProtoParseException("Wrong packet length ("+packet.length+"), it should be " + MAX_PACKET_LEN);
			
			if (this.respListener != null)
				this.respListener.onInvalidCommandReceived(ex);
			if (this.reqListener != null)
				this.reqListener.onInvalidCommandReceived(ex);
			return;
		}
		
		byte preamble = packet[IDX_PREAMBLE];
		
		// Any high nibble other than 0xA or 0xB is rejected here, and again both listeners hear
		// about it. A packet such as {0xC3, 0x00} stops here.
		if (((preamble & MASK_PREAMBLE) != REQ_PREAMBLE) &&
			((preamble & MASK_PREAMBLE) != RESP_PREAMBLE)){
			//invalid packet
			BTProtoParseException ex = new BTProtoParseException(String.format("Wrong packet preamble (0x%02x)", preamble));
			if (this.respListener != null)
				this.respListener.onInvalidCommandReceived(ex);
			if (this.reqListener != null)
				this.reqListener.onInvalidCommandReceived(ex);
			return;
		}
		
		//with masking we get only the command ID
		switch (preamble & MASK_ID){
			// The request branch reads the asked-for item from the payload, while the response
			// branch reads the answer from the payload and takes the item from lastRequestPayload.
			case ID_GAME_VER_AND_ID:{
				//could be a request or response
				if(shouldNotifyReqListener(preamble)){
					// A payload matching none of these cases produces no callback at all, because
					// this switch has no default branch.
					switch (packet[IDX_PAYLOAD]){
					
					case PL_GET_MACHINE_ID:		{this.reqListener.onGetMachineIDReceived();break;}
					case PL_GET_MAJ_GAME_VER_ID:{this.reqListener.onGetMajGameVerReceived();
												 break;}
					case PL_GET_MIN_GAME_VER_ID:{this.reqListener.onGetMinGameVerReceived();
												 break;}
					// Payload 0x03 means "aux major version" on Flappy Bird and Piano Tiles but
					// "submin game version" on PrizeHub, so the same byte goes to different
					// callbacks.
					case PL_GET_AUX_MAJ_VER_ID: 
						if (this.machineID == PRIZE_HUB)
							this.reqListener.onGetPHSubminGameVerReceived();
						else
							this.reqListener.onGetdMajAuxVerReceived();
						break;
					case PL_GET_AUX_MIN_VER_ID: 
						if (this.machineID == PRIZE_HUB)
							this.reqListener.onGetPHMajAuxVerReceived();
						else
							this.reqListener.onGetMinAuxVerReceived();
						break;
					// Payload 0x05 is reachable only through the PrizeHub numbering; on other
					// machines it is reported as invalid.
					case PL_GET_PH_AUX_MIN_VER_ID:
						if (this.machineID == PRIZE_HUB)
							this.reqListener.onGetPHMinAuxVerReceived();
						else
							this.reqListener.onInvalidCommandReceived(new BTProtoParseException("Command \"get prizehub min aux version\" is valid only for PrizeHub"));
						break;
					
					}
				}
				if (shouldNotifyRespListener(preamble)){
					// Decoding depends on the caller having built the matching get-version request
					// just before. For example, after newReqPacket(ID_GAME_VER_AND_ID,
					// PL_GET_MIN_GAME_VER_ID), the response {0xB0, 0x07} gives
					// onMinGameVerReceived(0x07).
					switch (lastRequestPayload){
					case PL_GET_MACHINE_ID:		this.respListener.onMachineIDReceived(packet[IDX_PAYLOAD]);
													break;
					case PL_GET_MAJ_GAME_VER_ID:	this.respListener.onMajGameVerReceived(packet[IDX_PAYLOAD]);
													break;
					case PL_GET_MIN_GAME_VER_ID:	this.respListener.onMinGameVerReceived(packet[IDX_PAYLOAD]);
													break;
					
					case PL_GET_AUX_MAJ_VER_ID:
														if (this.machineID == PRIZE_HUB)
															this.respListener.onPHSubminGameVerReceived(packet[IDX_PAYLOAD]);
														else
															this.respListener.ondMajAuxVerReceived(packet[IDX_PAYLOAD]);
														break;
					case PL_GET_AUX_MIN_VER_ID:
														if (this.machineID == PRIZE_HUB)	
															this.respListener.onPHMajAuxVerReceived(packet[IDX_PAYLOAD]);
														else
															this.respListener.onMinAuxVerReceived(packet[IDX_PAYLOAD]);
														break;
					case PL_GET_PH_AUX_MIN_VER_ID:
														if (this.machineID == PRIZE_HUB)
															this.respListener.onPHMinAuxVerReceived(packet[IDX_PAYLOAD]);
														else
															this.respListener.onInvalidCommandReceived(new BTProtoParseException("Command \"get prizehub min aux version\" is valid only for PrizeHub"));
											break;
					}
				}
				break;
			}//end GAME_VER_AND_ID
			// Each command from here to CLEAR_ALL_CREDITS first rejects PrizeHub. The error goes
			// only to the listener that matches the packet's direction, and the following break
			// skips the normal callbacks.
			case ID_PLAY_SOUND:{
				if (this.machineID == PRIZE_HUB){
					BTProtoParseException ex = new BTProtoParseException("Command \"play sound\" is not valid for PrizeHub");
					if (shouldNotifyReqListener(preamble)){
						reqListener.onInvalidCommandReceived(ex);
					}
					
					if (shouldNotifyRespListener(preamble))
						respListener.onInvalidCommandReceived(ex);
					break;
				}
				if (shouldNotifyReqListener(preamble))
					reqListener.onPlaySoundReceived();
				
				if (shouldNotifyRespListener(preamble))
					respListener.onPlaySoundACKReceived();
				
				// no payload
				break;
			}//end ID_PLAY_SOUND
			case ID_LAST_SCORE:{
				if (this.machineID == PRIZE_HUB){
					BTProtoParseException ex = new BTProtoParseException("Command \"last score\" is not valid for PrizeHub");
					if (shouldNotifyReqListener(preamble))
						reqListener.onInvalidCommandReceived(ex);
					if (shouldNotifyRespListener(preamble))
						respListener.onInvalidCommandReceived(ex);
					break;
				}
				
				if (shouldNotifyReqListener(preamble)){
					// Unlike the version branch, an unknown payload here is reported through
					// onInvalidCommandReceived.
					switch (packet[IDX_PAYLOAD]){
					case PL_LAST_SCORE_LSB:reqListener.onGetLastScoreLSBReceived();
										   break;
					case PL_LAST_SCORE_MSB:reqListener.onGetLastScoreMSBReceived();
										   break;
				    default:
				    	reqListener.onInvalidCommandReceived(new BTProtoParseException(String.format("Invalid payload 0x%02x for \"last score\" packet", packet[IDX_PAYLOAD])));
				    	break;
					}
					
				}
				
				if (shouldNotifyRespListener(preamble)){
					// The returned score byte sits in the payload, so the LSB or MSB half is
					// chosen from the stored request payload, not from the response.
					switch (lastRequestPayload){
					case PL_LAST_SCORE_LSB:respListener.onLastScoreLSBReceived(packet[IDX_PAYLOAD]);
										   break;
					case PL_LAST_SCORE_MSB:respListener.onLastScoreMSBReceived(packet[IDX_PAYLOAD]);
										   break;
				    default:
				    	respListener.onInvalidCommandReceived(new BTProtoParseException(String.format("Invalid payload 0x%02x for \"last score\" packet", packet[IDX_PAYLOAD])));
				    	break;
					}
				}
				break;
			}//end LAST_SCORE
			// Both the request and its acknowledgement carry the lights code in the payload, and
			// the code is passed through unchecked.
			case ID_SET_LIGHTS:{
				if (this.machineID == PRIZE_HUB){
					BTProtoParseException ex = new BTProtoParseException("Command \"set lights\" is not valid for PrizeHub");
					if (shouldNotifyReqListener(preamble))
						reqListener.onInvalidCommandReceived(ex);
					if (shouldNotifyRespListener(preamble))
						respListener.onInvalidCommandReceived(ex);
					break;
				}
				
				if (shouldNotifyReqListener(preamble))
					reqListener.onSetLightsReceived(packet[IDX_PAYLOAD]);
				
				if (shouldNotifyRespListener(preamble))
					respListener.onLightsACKReceived(packet[IDX_PAYLOAD]);
				
				break;
			}//end SET_LIGHTS
			// The request callback takes no argument, so the request payload is ignored; the
			// response payload carries the mode value.
			case ID_GAME_MODE:{
				if (this.machineID == PRIZE_HUB){
					BTProtoParseException ex = new BTProtoParseException("Command \"game mode\" is not valid for PrizeHub");
					if (shouldNotifyReqListener(preamble))
						reqListener.onInvalidCommandReceived(ex);
					if (shouldNotifyRespListener(preamble))
						respListener.onInvalidCommandReceived(ex);
					break;
				}
				
				if (shouldNotifyReqListener(preamble))
					reqListener.onGetGameModeReceived();
				
				if (shouldNotifyRespListener(preamble))
					respListener.onGameModeReceived(packet[IDX_PAYLOAD]);
				
				break;
			}//end GAME_MODE
			case ID_TOGGLE_INPUT:{
				if (this.machineID == PRIZE_HUB){
					BTProtoParseException ex = new BTProtoParseException("Command \"toggle input\" is not valid for PrizeHub");
					if (shouldNotifyReqListener(preamble))
						reqListener.onInvalidCommandReceived(ex);
					if (shouldNotifyRespListener(preamble))
						respListener.onInvalidCommandReceived(ex);
					break;
				}
				
				if (shouldNotifyReqListener(preamble))
					reqListener.onToggleInputReceived(packet[IDX_PAYLOAD]);
				
				if (shouldNotifyRespListener(preamble))
					respListener.onToggleInputACKReceived(packet[IDX_PAYLOAD]);
				
				break;
			}//end TOGGLE_INPUT
			// The credit count travels in the payload byte, so a single packet can add at most 255
			// credits, or 127 if the receiver treats the byte as signed.
			case (ID_ADD_CREDITS):{
				if (this.machineID == PRIZE_HUB){
					BTProtoParseException ex = new BTProtoParseException("Command \"add credits\" is not valid for PrizeHub");
					if (shouldNotifyReqListener(preamble))
						reqListener.onInvalidCommandReceived(ex);
					if (shouldNotifyRespListener(preamble))
						respListener.onInvalidCommandReceived(ex);
					break;
				}
				if (shouldNotifyReqListener(preamble))
					reqListener.onAddCreditsReceived(packet[IDX_PAYLOAD]);
				
				if (shouldNotifyRespListener(preamble))
					respListener.onAddCreditsACKReceived(packet[IDX_PAYLOAD]);
				
				break;
			}//end ADD_CREDITS
			case ID_CLEAR_ALL_CREDITS:{
				if (this.machineID == PRIZE_HUB){
					BTProtoParseException ex = new BTProtoParseException("Command \"clear all credits\" is not valid for PrizeHub");
					if (shouldNotifyReqListener(preamble))
						reqListener.onInvalidCommandReceived(ex);
					if (shouldNotifyRespListener(preamble))
						respListener.onInvalidCommandReceived(ex);
					break;
				}
				if (shouldNotifyReqListener(preamble))
					reqListener.onClearAllCreditsReceived();
				
				if (shouldNotifyRespListener(preamble))
					respListener.onClearAllCreditsACKReceived();
				
				break;
			}//end CLEAR_ALL_CREDITS
			// ID_ADD_TICKETS has the same value, so this branch handles both and picks the
			// PrizeHub add-tickets callbacks or the dispense callbacks from machineID.
			case ID_DISPENSE_TICKETS:{
				if (this.machineID == PRIZE_HUB){
					if (shouldNotifyReqListener(preamble))
						reqListener.onPHAddTicketsReceived(packet[IDX_PAYLOAD]);
					
					if (shouldNotifyRespListener(preamble))
						respListener.onPHAddTicketsACKReceived(packet[IDX_PAYLOAD]);
					break;
				}
				//Not PrizeHub
				if (shouldNotifyReqListener(preamble))
					reqListener.onDispenseTicketsReceived(packet[IDX_PAYLOAD]);
				
				if (shouldNotifyRespListener(preamble))
					respListener.onDispenseTicketsACKReceived(packet[IDX_PAYLOAD]);
				break;
			}//end DISPENSE_TICKETS
			// Both halves use two payload tables: the PrizeHub table, or the Flappy Bird/Piano
			// Tiles table in which only Flappy Bird accepts 0x04.
			case (ID_MACHINE_STATS):{
				if (shouldNotifyReqListener(preamble)){
					if (this.machineID == PRIZE_HUB){
						switch (packet[IDX_PAYLOAD]){
							case PL_PH_TOT_ADDED_TICKETS_LSB:    reqListener.onGetPHTotalAddedTicketsLSBReceived();
																 break;
							case PL_PH_TOT_ADDED_TICKETS_MLSB:   reqListener.onGetPHTotalAddedTicketsMLSBReceived();
																 break; 											
							case PL_PH_TOT_ADDED_TICKETS_MSB:    reqListener.onGetPHTotalAddedTicketsMSBReceived();
															 	 break;
							case PL_PH_TOT_REDEEMED_TICKETS_LSB: reqListener.onGetPHTotalRedeemedTicketsLSBReceived();
									 							 break;
							case PL_PH_TOT_REDEEMED_TICKETS_MLSB:reqListener.onGetPHTotalRedeemedTicketsMLSBReceived();
									 							 break;
							case PL_PH_TOT_REDEEMED_TICKETS_MSB: reqListener.onGetPHTotalRedeemedTicketsMSBReceived();
														 		 break;
							case PL_PH_TOT_PRINTED_TICKETS_LSB:  reqListener.onGetPHTotalPrintedTicketsLSBReceived();
									 							 break;
							case PL_PH_TOT_PRINTED_TICKETS_MSB:  reqListener.onGetPHTotalPrintedTicketsMSBReceived();
									 							 break;
					
							default:
								reqListener.onInvalidCommandReceived(new BTProtoParseException(String.format("Invalid payload (0x%02x) for \"get machine stats\" request", packet[IDX_PAYLOAD])));
								break;
						}
						// This break leaves the outer switch, not just the inner one. It is
						// harmless because a request preamble never matches the response branch
						// below.
						break;
					}//End PrizeHub
					switch (packet[IDX_PAYLOAD]){
						case PL_NO_OF_PLAYED_GAMES_LSB:	reqListener.onGetNoOfPlayedGamesLSBReceived();
														break;
						case PL_NO_OF_PLAYED_GAMES_MSB:	reqListener.onGetNoOfPlayedGamesMSBReceived();
														break;
						case PL_NO_OF_DISP_TICKETS_LSB: reqListener.onGetNoOfDispensedTicketsLSBReceived();
														break;	
						case PL_NO_OF_DISP_TICKETS_MSB:	reqListener.onGetNoOfDispensedTicketsMSBReceived();
														break;
						// Each arm of the if ends in its own break, so the invalid case never
						// falls into default and reports twice.
						case PL_FB_CURR_DAILY_HIGHSCORE:if (this.machineID == FLAPPY_BIRD){
															reqListener.onGetFBCurrentDailyHighScoreReceived();
															break;
														}
														else{
															reqListener.onInvalidCommandReceived(new BTProtoParseException("Command \"get current daily highscore\" is only valid for FlappyBird"));
															break;
														}
						default:
							reqListener.onInvalidCommandReceived(new BTProtoParseException(String.format("Invalid payload (0x%02x) for \"get machine stats\" request", packet[IDX_PAYLOAD])));
							break;

					}
				}
				
				if (shouldNotifyRespListener(preamble)){
					if (this.machineID == PRIZE_HUB){
						// The payload is the counter byte being returned, so the requested counter
						// is taken from lastRequestPayload. For example, after asking for
						// PL_PH_TOT_REDEEMED_TICKETS_MLSB (0x04), the response {0xBA, 0x2C} gives
						// onPHTotalRedeemedTicketsMLSBReceived(0x2C).
						switch (this.lastRequestPayload){
							case PL_PH_TOT_ADDED_TICKETS_LSB:    respListener.onPHTotalAddedTicketsLSBReceived(packet[IDX_PAYLOAD]);
																 break;
							case PL_PH_TOT_ADDED_TICKETS_MLSB:   respListener.onPHTotalAddedTicketsMLSBReceived(packet[IDX_PAYLOAD]);
																 break; 											
							case PL_PH_TOT_ADDED_TICKETS_MSB:    respListener.onPHTotalAddedTicketsMSBReceived(packet[IDX_PAYLOAD]);
															 	 break;
							case PL_PH_TOT_REDEEMED_TICKETS_LSB: respListener.onPHTotalRedeemedTicketsLSBReceived(packet[IDX_PAYLOAD]);
									 							 break;
							case PL_PH_TOT_REDEEMED_TICKETS_MLSB:respListener.onPHTotalRedeemedTicketsMLSBReceived(packet[IDX_PAYLOAD]);
									 							 break;
							case PL_PH_TOT_REDEEMED_TICKETS_MSB: respListener.onPHTotalRedeemedTicketsMSBReceived(packet[IDX_PAYLOAD]);
														 		 break;
							case PL_PH_TOT_PRINTED_TICKETS_LSB:  respListener.onPHTotalPrintedTicketsLSBReceived(packet[IDX_PAYLOAD]);
									 							 break;
							case PL_PH_TOT_PRINTED_TICKETS_MSB:  respListener.onPHTotalPrintedTicketsMSBReceived(packet[IDX_PAYLOAD]);
									 							 break;
							default:
								respListener.onInvalidCommandReceived(new BTProtoParseException(String.format("Invalid payload (0x%02x) for \"get machine stats\" request", packet[IDX_PAYLOAD])));
								break;
						}
						break;
					}//end prizeHub
					switch (lastRequestPayload){
					case PL_NO_OF_PLAYED_GAMES_LSB:
						this.respListener.onNoOfPlayedGamesLSBReceived(packet[IDX_PAYLOAD]);
						break;
					case PL_NO_OF_PLAYED_GAMES_MSB:
						this.respListener.onNoOfPlayedGamesMSBReceived(packet[IDX_PAYLOAD]);
						break;
					case PL_NO_OF_DISP_TICKETS_LSB:
						this.respListener.onNoOfDispensedTicketsLSBReceived(packet[IDX_PAYLOAD]);
						break;
					case PL_NO_OF_DISP_TICKETS_MSB:
						this.respListener.onNoOfDispensedTicketsMSBReceived(packet[IDX_PAYLOAD]);
						break;
					case PL_FB_CURR_DAILY_HIGHSCORE:
						if (this.machineID == FLAPPY_BIRD){
							this.respListener.onFBCurrentDailyHighScoreReceived(packet[IDX_PAYLOAD]);
							break;
						}
						else{
							this.respListener.onInvalidCommandReceived(new BTProtoParseException("Command \"get current daily highscore\" is only valid for FlappyBird"));
							break;
							}
					default:
						this.respListener.onInvalidCommandReceived(new BTProtoParseException(String.format("Invalid payload (0x%02x) for \"get machine stats\" request", packet[IDX_PAYLOAD])));
						break;
					}
				}
				
				break;
			}//end MACHINE_STATS
			
			// The request payload is a location code, so the response cannot tell which location
			// it belongs to. The location is taken from lastRequestPayload instead.
			case ID_PH_MACHINE_STATS_1:{		
				if (shouldNotifyReqListener(preamble)){
					if (this.machineID == PRIZE_HUB)
						this.reqListener.onGetPHNumberOfVendSucceededForLocationReceived(packet[IDX_PAYLOAD]);
					else
						this.reqListener.onInvalidCommandReceived(new BTProtoParseException("\"get succeeded vend\" is only valid for PrizeHub"));
					break;
				}//end request
				
				if (shouldNotifyRespListener(preamble)){
					// lastRequestPayload supplies the location as the first argument and the
					// response payload supplies the count. For example, a request for location
					// 0x02 followed by {0xBB, 0x09} gives (0x02, 0x09).
					if (this.machineID == PRIZE_HUB)
						this.respListener.onPHNumberOfVendSucceededReceivedForLocation(lastRequestPayload,packet[IDX_PAYLOAD]);
					else
						this.respListener.onInvalidCommandReceived(new BTProtoParseException("\"get succeeded vend\" is only valid for PrizeHub"));
					break;
				}
				
				break;
				
			}
			case ID_PH_MACHINE_STATS_2:{
				if (shouldNotifyReqListener(preamble)){
					if (this.machineID == PRIZE_HUB)
						this.reqListener.onGetPHNumberOfVendFailureForLocationReceived(packet[IDX_PAYLOAD]);
					else
						this.reqListener.onInvalidCommandReceived(new BTProtoParseException("\"get failed vend\" is only valid for PrizeHub"));
					break;
				}
				else	if (shouldNotifyRespListener(preamble)){
					if (this.machineID == PRIZE_HUB)
						this.respListener.onPHNumberOfVendFailedReceivedForLocation(lastRequestPayload, packet[IDX_PAYLOAD]);
					else
						this.respListener.onInvalidCommandReceived(new BTProtoParseException("\"get failed vend\" is only valid for PrizeHub"));
					break;
				}
				break;
			}

			// 0x09 and 0x0D-0x0F land here, and are reported to the listener of their direction.
			default:{
				// The ID is printed without zero padding, so command 0x0D appears as "0xd".
				BTProtoParseException ex = new BTProtoParseException(String.format("Invalid command received: 0x%1x", packet[IDX_PREAMBLE] & MASK_ID));
				if (shouldNotifyReqListener(preamble))
					reqListener.onInvalidCommandReceived(ex);
				if (shouldNotifyRespListener(preamble))
					respListener.onInvalidCommandReceived(ex);
				break;
			}

		}//End switch
	}
	
	
}
