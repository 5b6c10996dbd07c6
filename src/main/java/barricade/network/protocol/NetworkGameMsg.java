package barricade.network.protocol;

import java.io.UnsupportedEncodingException;

/**
 * Base of every network game message: a byte array whose first byte is the message type.<br>
 * Strings and numbers travel as UTF-8 text ended by '\0'.
 */
public abstract class NetworkGameMsg {

	/** Type byte of TopologyMsg. */
	public static final byte TOPOLOGY_MSG = 8;

	/** Type byte of ChangeGameParameterMsg. */
	public static final byte CHANGE_GAME_PARAMETER_MSG = 20;

	/**
	 * Returns the number of bytes from index up to, not including, the next '\0'.
	 * @param msg the message
	 * @param index where the string starts
	 * @return the string's length in bytes
	 * @throws ArrayIndexOutOfBoundsException when no '\0' ends the string (a truncated message)
	 */
	protected static int getStringLength(byte[] msg, int index) {
		int end = index;
		while (msg[end] != 0) {
			end++;
		}
		return end - index;
	}

	/**
	 * @return the message as a byte array, type byte first
	 * @throws UnsupportedEncodingException if UTF-8 is not supported
	 */
	public abstract byte[] getBytes() throws UnsupportedEncodingException;
}
