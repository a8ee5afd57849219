/*
 * Sends one value through each of eight column bindings and reads it back, then shows what a
 * failover does to the connection. Each value comes from the command line when exactly eight
 * arguments are given, and from the built-in defaults otherwise. Each column is set, sent and read
 * back, and its text is printed, or the SQLSTATE and message of the SQLException it raised. A
 * WaitingThread then watches a second SSA_DBC and gets event 1, and once it has ended, conn's
 * wait_rollback flag is printed and one more read shows the error that follows.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.sql.Types;

import ssa.SSA_DBC;
import ssa.SSA_STMT;

/**
 * Plays the part of the rest of the driver: binds one column of each type, sends a row of values
 * and reads it back, then lets a failover break the connection.
 *
 * java -cp target/classes solid.jdbc.Example [eight values]
 */
public class Example
{
    public static void main( String[] args ) throws Exception
    {
        // Any other count falls back to the defaults, because values[i] is read for every column
        // index up to seven.
        String[] values = args.length == 8 ? args : new String[] {
            "hello", "wide text", "42", "12.75", "3.5", "2026-12-12", "10:30:00",
            "2026-12-12 10:30:00.5" };
        SolidConnection conn = new SolidConnection();
        SSA_DBC dbc = new SSA_DBC();
        SSA_STMT hstmt = new SSA_STMT( dbc );
        SolidStatement stmt = new SolidStatement( conn, hstmt );
        SolidResultSet rset = new SolidResultSet();
        // Only the first two bindings take the SolidStatement; the other six take the handle
        // directly. Each binding's column number is its index in values.
        SolidTA[] cols = {
            new SolidTC( conn, 0, stmt, new SolidColProp( Types.VARCHAR, 40 ) ),
            new SolidTW( conn, 1, stmt, new SolidColProp( -9, 40 ) ),
            new SolidTI( conn, 2, hstmt, new SolidColProp( Types.INTEGER, 10 ) ),
            new SolidTN( conn, 3, hstmt ),
            new SolidTR( conn, 4, hstmt ),
            new SolidTDt( conn, 5, hstmt ),
            new SolidTT( conn, 6, hstmt ),
            new SolidTTs( conn, 7, hstmt ) };

        for ( int i = 0; i < cols.length; i++ )
        {
            String name = i + " " + cols[i].getClass().getSimpleName() + ": ";
            try
            {
                // Text that a column refuses, such as letters for the integer column, can fail
                // here in setString, so the catch prints its SQLSTATE in place of a value.
                cols[i].setString( values[i] );
                cols[i].setParameterData();
                System.out.println( name + cols[i].getString( rset ) );
            }
            catch ( SQLException e )
            {
                System.out.println( name + e.getSQLState() + " " + e.getMessage() );
            }
        }

        // Events are posted on watch, while the thread is given dbc, which the statement handle
        // uses, and conn, whose flag it sets.
        SSA_DBC watch = new SSA_DBC();
        WaitingThread waiter = new WaitingThread( watch, dbc, conn );
        waiter.start();
        watch.PostEvent( 1 );
        // Joining first means the flag is read only after the thread has ended.
        waiter.join();
        System.out.println( "failover: wait_rollback " + conn.wait_rollback );
        try
        {
            // The flag is now set, so this read of column 0 raises an error instead of returning
            // text.
            cols[0].getString( rset );
        }
        catch ( SQLException e )
        {
            System.out.println( "next read: " + e.getSQLState() + " " + e.getMessage() );
        }
    }
}
