/*
 * Prints debug text to standard output, gated by one process-wide trace level. The level starts at
 * LOG_NEVER, so nothing prints until SetTraceLevel is called.
 */
package eu.quamera.baxi.log;

public class BaxiDebug {
	private static enTraceLevel traceLevel  = enTraceLevel.LOG_NEVER;
	
	public static void Print(String message)
	{
		// Any level other than LOG_NEVER prints every message; the level is not compared further.
		if (traceLevel != enTraceLevel.LOG_NEVER)
		{
			System.out.println(message);
		}
	}
        public static void SetTraceLevel(enTraceLevel tl)
        {
            traceLevel = tl;
        }
        static void PrintLevel1(String message)
        {
           // intentionally prints nothing
        }
}
