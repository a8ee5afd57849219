package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.SQLException;

import org.junit.function.ThrowingRunnable;

import ssa.SSA_DBC;
import ssa.SSA_STMT;

/**
 * Joins a connection, a statement on the stand-in server and a result set, as the driver does.
 */
abstract class BindingTestBase
{
    /**
     * JUnit makes a new instance for each test, so settings such as blobsize or maxfieldsize never
     * carry over.
     */
    SolidConnection conn = new SolidConnection();
    SSA_DBC dbc = new SSA_DBC();
    SSA_STMT hstmt = new SSA_STMT( dbc );
    SolidStatement stmt = new SolidStatement( conn, hstmt );
    SolidResultSet rset = new SolidResultSet();

    static void assertState( String sqlstate, ThrowingRunnable call )
    {
        // Fails unless the call throws an SQLException (or subclass) with exactly this state.
        assertEquals( sqlstate, assertThrows( SQLException.class, call ).getSQLState() );
    }

    /** Sets the value as text, sends it and reads it back as text. */
    String roundTrip( SolidTA binding, String value ) throws SQLException
    {
        // The order matters: a value is only readable after setParameterData has sent it.
        binding.setString( value );
        binding.setParameterData();
        return binding.getString( rset );
    }
}
