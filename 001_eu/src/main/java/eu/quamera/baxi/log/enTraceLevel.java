/*
 * Orders the trace levels by numeric code, from LOG_NEVER (0, no file logging) to LOG_ALWAYS (4);
 * callers compare getValue results to decide what to write.
 */
package eu.quamera.baxi.log;

public enum enTraceLevel 
{
	LOG_NEVER(0),
	LOG_ERR(1),
	LOG_TRACE(2),
	LOG_DEBUG(3),
	LOG_ALWAYS(4);
	
    private int code;
    
    private enTraceLevel(int code) 
    {
        this.code = code;
    }
    
    /**
     * Any code outside 0 to 4, e.g. 7 or -1, becomes LOG_NEVER, which turns file logging off.
     */
    public static enTraceLevel setFromIntValue(int code)
    {
    	 switch (code) 
    	 {
    	 	case 0 : return LOG_NEVER;
    	 	case 1 : return LOG_ERR;
    	 	case 2 : return LOG_TRACE;
    	 	case 3 : return LOG_DEBUG;
    	 	case 4 : return LOG_ALWAYS;
    	 	default: return LOG_NEVER;
    	 }
    }

    public int getValue() 
    {
        return code;
    }	
}
