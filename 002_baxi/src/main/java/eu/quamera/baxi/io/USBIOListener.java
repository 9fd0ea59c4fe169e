package eu.quamera.baxi.io;

public interface USBIOListener 
{
	/**
	 * Sends errors to the LinkLayer through the socket listener.
	 * Will be used by other parts for communicating errors to the LinkLayer.
	 * @param reason 
	 * @param errorMessage
	 */
	public void sendErrorToLinkLayer(USBErrorReason reason, String errorMessage);
	
	/**
	 * Sends data to the LinkLayer through the socket listener.
	 * Will be used by other parts for communicating data to the LinkLayer.
	 * @param buffer
	 */
	public void sendToLinkLayer(byte buffer[]);
	
	/**
	 * Sends notifications to the LinkLayer through the socket listener.
	 * Will be used by other parts for communicating notifications to the LinkLayer.
	 * @param type
	 */
	public void sendNotificationToLinkLayer(USBNotificationType type);
	
	/**
	 * Sends a log message.
	 * @param message
	 */
	public void sendLog(String message);
	
	/**
	 * Sends identity of the terminal to the LinkLayer through the socket listener.
	 * Will be used by other parts for communicating terminal unique identity to the LinkLayer.
	 * @param fxTerminalID
	 */	
	public void sendTerminalIDToLinklayer(String fxTerminalID);
}
