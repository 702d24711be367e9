package com.dralelix.bayteklib;

/**
 * We have BTReqListener (for request) and BTRespListener (for response),
 * both of them implements this interface.
 * This interface declares callbacks that are common to both of them
 *
 */
public interface  BTProtocolListener {
	/**
	 * If the packet was invalid due to wrong version or packet content,
	 * this callback will be used
	 * For example we received a packet prizehub specific for a not-prizehub machine
	 * @param ex
	 */
	public void onInvalidCommandReceived (Exception ex);
	/**
	 * Used to notify the user of an error while receiving
	 * @param exception
	 */
	public void onReceiveError (Exception exception);
}
