package solid.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Calendar;

/**
 * A connection, as far as the column bindings see it: its settings, its warnings and the errors
 * it raises.
 */
class SolidConnection
{
    final Object s_mutex = new Object();
    /**
     * Must stay above 0: read divides byte_count by it, and setData sizes its buffers from it.
     */
    int blobsize = 1024; // piece size for long values
    boolean isUTF8 = false;
    boolean useCharPadding = false;
    /**
     * volatile so that the column's thread sees the flag the waiting thread sets.
     */
    volatile boolean wait_rollback = false; // set by WaitingThread on failover

    private SQLWarning s_warnings = null;
    private final Calendar s_tmpCalendar = Calendar.getInstance();

    private static String s_Message( String sqlstate )
    {
        // A state with no text here gets "Error " followed by the state.
        switch ( sqlstate )
        {
            case "08S01": return "Communication link failure";
            case "HYT00": return "Timeout expired";
            case "D1009": return "Text is not valid UTF-16";
            case "22005": return "Error in assignment";
            case "22007": return "Invalid datetime format";
            case "22003": return "Numeric value out of range";
            case "40001": return "Transaction rolled back";
            case "S1094": return "Invalid scale value";
            default: return "Error " + sqlstate;
        }
    }

    void s_AddAndThrowError( String sqlstate ) throws SQLException
    {
        s_AddAndThrowError( s_Message( sqlstate ), sqlstate, 0 );
    }

    void s_AddAndThrowError( ssa.SsaException e ) throws SQLException
    {
        // Every server exception becomes HY000 with the server's message.
        s_AddAndThrowError( e.getMessage(), "HY000", 0 );
    }

    void s_AddAndThrowError( String msg, String sqlstate, int code ) throws SQLException
    {
        // Only traces at level 2 and throws; the connection keeps no record of the error.
        SolidDriver.println( "SQLException " + sqlstate + ": " + msg, 2 );
        throw new SQLException( msg, sqlstate, code );
    }

    void s_AddWarning( String sqlstate )
    {
        // Warnings chain in order of arrival, and getWarnings returns the first.
        SQLWarning w = new SQLWarning( s_Message( sqlstate ), sqlstate );
        if ( s_warnings == null )
            s_warnings = w;
        else
            s_warnings.setNextWarning( w );
    }

    SQLWarning getWarnings()
    {
        return s_warnings;
    }

    /** The connection's one reusable calendar, in the default time zone. */
    Calendar getTmpCalendar()
    {
        // Shared by every caller. s_SetCalendar clears it before use, so no field carries over
        // from an earlier value.
        return s_tmpCalendar;
    }

    /** A new calendar set to now, in the default time zone. */
    Calendar getClientTimeZoneCalendar()
    {
        return Calendar.getInstance();
    }
}
