/*
 * Defines the operations the rest of the program uses to drive a terminal link, independent of the
 * transport underneath.
 */
package eu.quamera.baxi.io;

public abstract class TerminalIO {
	
	public abstract void dispose();
	public abstract boolean connect();
	public abstract boolean disconnect();
	public abstract boolean open(int port, int baud, String deviceString);
	public abstract boolean isOpen();
	public abstract boolean close(boolean bRestartSocket);
	public abstract boolean sendMessage(byte[] buf, int length);
	
}
