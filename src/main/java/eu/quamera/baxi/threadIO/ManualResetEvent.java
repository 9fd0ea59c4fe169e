package eu.quamera.baxi.threadIO;

/**
 * Event that stays set until reset, releasing every waiter while set.
 */
public class ManualResetEvent {

	private final Object _lock = new Object();
	private boolean _signalled;

	public ManualResetEvent(boolean initialState) {
		_signalled = initialState;
	}

	public void set() {
		synchronized (_lock) {
			_signalled = true;
			_lock.notifyAll();
		}
	}

	public void reset() {
		synchronized (_lock) {
			_signalled = false;
		}
	}

	/**
	 * Waits until the event is set, at most timeoutMs; 0 waits without limit. Returns true when
	 * set and false on timeout. An interrupt ends the wait with true and sets the thread's
	 * interrupt flag again, so a stopping thread leaves its receive at once.
	 */
	public boolean waitOne(int timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		synchronized (_lock) {
			try {
				while (!_signalled) {
					if (timeoutMs == 0) {
						_lock.wait();
					} else {
						long left = deadline - System.currentTimeMillis();
						if (left <= 0) {
							return false;
						}
						_lock.wait(left);
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return true;
		}
	}
}
