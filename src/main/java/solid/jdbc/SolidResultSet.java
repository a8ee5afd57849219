package solid.jdbc;

import java.sql.DataTruncation;
import java.sql.SQLWarning;

/**
 * A result set, as far as the column bindings see it: the warnings that reading raises.
 */
class SolidResultSet
{
    private SQLWarning s_warnings = null;

    /**
     * Chains a read DataTruncation for column col, counted from 0, onto the warnings.
     */
    void DataTruncWrn( int col, int dataSize, int transferSize )
    {
        // DataTruncation counts from 1, so column 3 is reported as 4. The flags mark a read, not a
        // parameter.
        SQLWarning w = new DataTruncation( col + 1, false, true, dataSize, transferSize );
        if ( s_warnings == null )
            s_warnings = w;
        else
            s_warnings.setNextWarning( w );
    }

    SQLWarning getWarnings()
    {
        return s_warnings;
    }
}
