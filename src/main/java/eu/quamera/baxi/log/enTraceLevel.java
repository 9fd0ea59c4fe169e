/*
 * Orders log severities by a numeric code, from LOG_NEVER (0) to LOG_ALWAYS (4). Filters compare
 * getValue results, and setFromIntValue maps a stored integer back to a constant.
 */
package eu.quamera.baxi.log;

public enum enTraceLevel {
	LOG_NEVER(0), 
	LOG_ERR(1), 
	LOG_TRACE(2), 
	LOG_DEBUG(3), 
	LOG_ALWAYS(4);

	private int code;

	private enTraceLevel(int code) {
		this.code = code;
	}

	
	public enTraceLevel setFromIntValue(int code) {
		switch (code) {
		case 0:
			return LOG_NEVER;
		case 1:
			return LOG_ERR;
		case 2:
			return LOG_TRACE;
		case 3:
			return LOG_DEBUG;
		case 4:
			return LOG_ALWAYS;

		default:
			/* Default return value */
			return LOG_NEVER;
		}

	}
	
	public int getValue() {
		return code;
	}
}
