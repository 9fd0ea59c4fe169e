package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.io.TerminalIO;

/**
 * Base of the link layers (TCP and RS-232). Each runs on its own thread until _exitThread is seen.
 */
public abstract class DFS13LinkLayerSM {

	public volatile boolean _exitThread = false;

	protected TerminalIO terminalIO;

	public void setTerminalIO(TerminalIO terminalIO) {
		this.terminalIO = terminalIO;
	}

	public abstract void doMainLinkLayerLoop();
}
