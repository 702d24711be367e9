package com.dralelix.bayteklib;

/**
 * Says what was wrong with a received packet. parsePacket does not throw it, but hands it to
 * onInvalidCommandReceived of the listener.
 */
public class BTProtoParseException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public BTProtoParseException(String message){
		super(message);
	}
}
