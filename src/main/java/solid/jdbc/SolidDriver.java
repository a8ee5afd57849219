package solid.jdbc;

import java.sql.DriverManager;

/**
 * Driver-wide tracing. A message goes to the DriverManager's log when its level is at or below
 * the trace level.
 */
final class SolidDriver
{
    /**
     * At the default 0, the errors traced at level 2 never reach the log.
     */
    static int s_tracelevel = 0;

    static void println( String msg, int level )
    {
        if ( level <= s_tracelevel )
            DriverManager.println( msg );
    }

    static void println( Exception e, String msg, int level )
    {
        if ( level <= s_tracelevel )
            DriverManager.println( msg + ": " + e );
    }
}
