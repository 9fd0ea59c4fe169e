/*
 * Wraps one EnCommand value and a user message type in a message whose type is fixed as
 * CONTROL_COMMAND by the superclass call. The enum pairs each constant with an integer code, and
 * getValue and toString both work from that code. getName instead switches on the constant itself
 * to build a C_CMD label. The command is set once in the constructor and then only read through
 * getctrlCmd and getName.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * Internal signal sent as a CONTROL_COMMAND message, holding one EnCommand and the user message
 * type it relates to.
 */
public class ControlCommand extends DFS13Message {
	/**
	 * Each code equals the constant's position in declaration order, from 0 to 24, so getValue
	 * matches ordinal() as the list now stands. Inserting a constant mid-list without renumbering
	 * would break that match.
	 */
	public enum EnCommand {

		SEND_LOW_LEVEL_FAIL(0),
		NO_RESPONSE_FROM_TERMINAL(1),
		UNEXPECTED_TERMINAL_FRAME(2),
		UNKNOWN_TERMINAL_FRAME(3),
		HOST_DISCONNECT_REQ(4),
		HOST_NO_RESPONSE(5),
		HOST_CONNECT_FAILED(6),
		HOST_SEND_FAIL(7),
		TERMINAL_READY(8),
		OBSOLETE_TERMINAL_VERSION(9),
		MAXIMUM_APP_RESENDS(10),
		BAXI_LOCKED(11),
		MSGROUTER_GENERAL_ERROR(12),
		MSGROUTER_TIMEOUT(13),
		MSGROUTER_SOCKET_ERROR(14),
		MSGROUTER_MESSAGE_LENGTH_ERROR(15),
		MSGROUTER_SENDING_OF_MESSAGE_FAILED(16),
		MSGROUTER_CONNECTION_ERROR(17),
		SOCKET_CLIENT_CONNECTED(18),
		SOCKET_RECEIVE_GENERAL_ERROR(19),
		SOCKET_TIMEOUT(20),
		SOCKET_SOCKET_ERROR(21),
		SOCKET_MESSAGE_LENGTH_ERROR(22),
		SOCKET_SENDING_OF_MESSAGE_FAILED(23),
		SOCKET_CONNECTION_ERROR(24);

		/**
		 * The -1 default is always replaced, because the only constructor assigns the code.
		 */
		private int code = -1;

		EnCommand(int i) {
			this.code = i;
		}

		/**
		 * Callers get the numeric code, not the ordinal, so reordering constants keeps their
		 * values as long as the arguments stay the same.
		 */
		public int getValue() {
			return code;
		}

		/**
		 * This maps by numeric code, not by constant name. A new constant needs its own case here,
		 * or this returns an empty string.
		 */
		@Override
		public String toString() {
			String result = "";
			// A code with no case here leaves result as the empty string set above.
			switch (this.code) {
			case 0:
				result = "SEND_LOW_LEVEL_FAIL";
				break;
			case 1:
				result = "NO_RESPONSE_FROM_TERMINAL";
				break;
			case 2:
				result = "UNEXPECTED_TERMINAL_FRAME";
				break;
			case 3:
				result = "UNKNOWN_TERMINAL_FRAME";
				break;
			case 4:
				result = "HOST_DISCONNECT_REQ";
				break;
			case 5:
				result = "HOST_NO_RESPONSE";
				break;
			case 6:
				result = "HOST_CONNECT_FAILED";
				break;
			case 7:
				result = "HOST_SEND_FAIL";
				break;
			case 8:
				result = "TERMINAL_READY";
				break;
			case 9:
				result = "OBSOLETE_TERMINAL_VERSION";
				break;
			case 10:
				result = "MAXIMUM_APP_RESENDS";
				break;
			case 11:
				result = "BAXI_LOCKED";
				break;
			case 12:
				result = "MSGROUTER_GENERAL_ERROR";
				break;
			case 13:
				result = "MSGROUTER_TIMEOUT";
				break;
			case 14:
				result = "MSGROUTER_SOCKET_ERROR";
				break;
			case 15:
				result = "MSGROUTER_MESSAGE_LENGTH_ERROR";
				break;
			case 16:
				result = "MSGROUTER_SENDING_OF_MESSAGE_FAILED";
				break;
			case 17:
				result = "MSGROUTER_CONNECTION_ERROR";
				break;
			case 18:
				result = "SOCKET_CLIENT_CONNECTED";
				break;
			case 19:
				result = "SOCKET_RECEIVE_GENERAL_ERROR";
				break;
			case 20:
				// For example, SOCKET_TIMEOUT carries code 20, so it lands here and prints the
				// same text as its constant name.
				result = "SOCKET_TIMEOUT";
				break;
			case 21:
				result = "SOCKET_SOCKET_ERROR";
				break;
			case 22:
				result = "SOCKET_MESSAGE_LENGTH_ERROR";
				break;
			case 23:
				result = "SOCKET_SENDING_OF_MESSAGE_FAILED";
				break;
			case 24:
				result = "SOCKET_CONNECTION_ERROR";
				break;
			}
			return result;
		}
	}

	/**
	 * There is no setter and the field is assigned only in the constructor, so the command is
	 * fixed for the object's lifetime.
	 */
	private EnCommand _ctrlCmd;

	/**
	 * @return the _ctrlCmd
	 */
	public EnCommand getctrlCmd() {
		return _ctrlCmd;
	}

	/**
	 * cmd must not be null, because getName switches on it and would throw a NullPointerException.
	 */
	public ControlCommand(EnCommand cmd, Message.UsrMsgType usrMsgType) {
		// The type passed here is what marks this object as a control signal rather than a
		// protocol frame.
		super(Message.Type.CONTROL_COMMAND);
		// The user message type is kept in the inherited _usrMsgType field, not in a field of this
		// class.
		this._usrMsgType = usrMsgType;
		this._ctrlCmd = cmd;
	}

	/**
	 * Only eleven commands have a C_CMD name. TERMINAL_READY and every MSGROUTER_ and SOCKET_ code
	 * fall through to the default text.
	 */
	@Override
    public String getName() {
    	String commandName;
        // Switching on the enum constant makes the mapping follow constant identity, not its code.
        // For example, HOST_SEND_FAIL (code 7) yields "C_CMD_HOST_SEND_FAIL", while TERMINAL_READY
        // (code 8) yields the default text.
        switch (this.getctrlCmd())
        {
            case SEND_LOW_LEVEL_FAIL:
                commandName = "C_CMD_SEND_LOW_LEVEL_FAIL";
                break;
            case OBSOLETE_TERMINAL_VERSION:
                commandName = "C_CMD_OBSOLETE_TERMINAL_VERSION";
                break;
            case UNEXPECTED_TERMINAL_FRAME:
                commandName = "C_CMD_UNEXPECTED_TERMINAL_FRAME";
                break;
            case NO_RESPONSE_FROM_TERMINAL:
                commandName = "C_CMD_NO_RESPONSE_FROM_TERMINAL";
                break;
            case HOST_NO_RESPONSE:
                commandName = "C_CMD_HOST_NO_RESPONSE";
                break;
            case HOST_CONNECT_FAILED:
                commandName = "C_CMD_HOST_CONNECT_FAILED";
                break;
            case HOST_SEND_FAIL:
                commandName = "C_CMD_HOST_SEND_FAIL";
                break;
            case HOST_DISCONNECT_REQ:
                commandName = "C_CMD_HOST_DISCONNECT_REQ";
                break;
            case BAXI_LOCKED:
                commandName = "C_CMD_BAXI_LOCKED";
                break;
            case UNKNOWN_TERMINAL_FRAME:
                commandName = "C_CMD_UNKNOWN_TERMINAL_FRAME";
                break;
            case MAXIMUM_APP_RESENDS:
                commandName = "C_CMD_MAXIMUM_APP_RESENDS";
                break;
            default:
                commandName = "unknown C_CMD_cmd";
                break;
        }
		// The result is never null, because every path, the default included, assigns commandName.
		return commandName;
    }

}
