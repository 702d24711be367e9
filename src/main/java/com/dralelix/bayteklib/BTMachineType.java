package com.dralelix.bayteklib;

/**
 * Machine model ID
 * It's sent as response of a BAYTEK_PROTO_PAYLOAD_GET_MACHINE_ID, a command to get machine ID
 */
public enum BTMachineType {
	BAYTEK_MACHINE_TYPE_FLAPPY_BIRD((byte)0x00),
	BAYTEK_MACHINE_TYPE_PIANO_TILES((byte)0x01),
	/**
	 * IDs are explicit bytes, not ordinals; 0x02 has no type here.
	 */
	BAYTEK_MACHINE_TYPE_PRIZE_HUB((byte)0x03);
	
	private byte id;
	
	BTMachineType(byte machineID){
		this.id = machineID;
	}
	
	public byte getId(){
		return this.id;
	}
}
