/*
 * Tests three numeric bindings: integer on column 2, whose SQL type each test chooses, decimal on
 * column 3 and double on column 4. The tests cover round trips, null decimals, and values refused
 * on set with a DataTruncation or 22005. They also cover range checks on narrowing reads, which
 * raise 22003, and the warnings raised when a fraction or a scale is lost.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.DataTruncation;
import java.sql.Types;

import org.junit.Test;

public class NumberBindingTest extends BindingTestBase
{
    private SolidTI integer( int sqltype )
    {
        // The SQL type sets the range the binding accepts, for example TINYINT against INTEGER.
        return new SolidTI( conn, 2, hstmt, new SolidColProp( sqltype, 10 ) );
    }

    @Test
    public void integerValueRoundTrip() throws Exception
    {
        SolidTI i = integer( Types.INTEGER );
        assertEquals( "-42", roundTrip( i, "-42" ) );
        assertEquals( -42L, i.getLong( rset ) );
    }

    @Test
    public void decimalValueRoundTrip() throws Exception
    {
        SolidTN n = new SolidTN( conn, 3, hstmt );
        assertEquals( "12345678901234567890.125", roundTrip( n, "12345678901234567890.125" ) );
        // The value is past the range of a long and keeps all its digits. At scale 2, .125 rounds
        // up to .13.
        assertEquals( new BigDecimal( "12345678901234567890.13" ), n.getBigDecimal( rset, 2 ) );
    }

    @Test
    public void nullDecimalReadsAsNull() throws Exception
    {
        SolidTN n = new SolidTN( conn, 3, hstmt );
        // A null sent reads back as null from getString and from both getBigDecimal forms.
        assertNull( roundTrip( n, null ) );
        assertNull( n.getBigDecimal( rset ) );
        assertNull( n.getBigDecimal( rset, 2 ) );
    }

    @Test
    public void doubleValueRoundTrip() throws Exception
    {
        SolidTR r = new SolidTR( conn, 4, hstmt );
        assertEquals( "3.25", roundTrip( r, "3.25" ) );
        // Read as an int, 3.25 drops its fraction and gives 3.
        assertEquals( 3, r.getInt( rset ) );
    }

    @Test
    public void integerSettersRefuseLostDataWithIndexFromOne() throws Exception
    {
        SolidTI tiny = integer( Types.TINYINT );
        tiny.setString( "-128" );
        // Both ends pass, -128 as a signed byte and 255 as an unsigned one; 256 is one past the
        // top.
        tiny.setString( "255" );
        DataTruncation t = assertThrows( DataTruncation.class, () -> tiny.setString( "256" ) );
        // Column 2 counted from 1 gives index 3.
        assertEquals( 3, t.getIndex() );
        // A fraction given as a double raises DataTruncation, while a long above 32 bits (2^32 +
        // 1), a decimal with a fraction, and text that is no number give 22005.
        assertThrows( DataTruncation.class, () -> integer( Types.INTEGER ).setDouble( 2.5 ) );
        assertState( "22005", () -> integer( Types.INTEGER ).setLong( 4294967297L ) );
        assertState( "22005", () -> integer( Types.INTEGER ).setBigDecimal( new BigDecimal( "2.5" ) ) );
        assertState( "22005", () -> integer( Types.INTEGER ).setString( "2x" ) );
    }

    @Test
    public void narrowingGettersPastRangeRaise22003() throws Exception
    {
        SolidTI i = integer( Types.INTEGER );
        roundTrip( i, "300" );
        assertState( "22003", () -> i.getByte( rset ) );
        SolidTN n = new SolidTN( conn, 3, hstmt );
        roundTrip( n, "4294967295" );
        // 4294967295 is the top of the unsigned 32-bit range that the int check allows, and as an
        // int it wraps to -1. One more is out of range.
        assertEquals( -1, n.getInt( rset ) );
        roundTrip( n, "4294967296" );
        assertState( "22003", () -> n.getInt( rset ) );
        SolidTR r = new SolidTR( conn, 4, hstmt );
        // The check fails NaN because every comparison with NaN is false.
        roundTrip( r, "NaN" );
        assertState( "22003", () -> r.getShort( rset ) );
        // 1e19 lies above 2^63, which is about 9.22e18, so it cannot be a long.
        roundTrip( r, "1e19" );
        assertState( "22003", () -> r.getLong( rset ) );
        assertState( "22005", () -> r.setString( "x" ) );
    }

    @Test
    public void warningsForLostFractionAndScale() throws Exception
    {
        SolidTN n = new SolidTN( conn, 3, hstmt );
        roundTrip( n, "12." );
        // "12." has no fractional digits to lose, so no warning is chained.
        assertEquals( 12L, n.getLong( rset ) );
        assertNull( rset.getWarnings() );
        roundTrip( n, "12.75" );
        assertEquals( 12L, n.getLong( rset ) );
        DataTruncation w = (DataTruncation)rset.getWarnings();
        // Losing .75 chains a read DataTruncation whose index is column 3 counted from 1.
        assertEquals( 4, w.getIndex() );
        assertTrue( w.getRead() );

        SolidTI i = integer( Types.INTEGER );
        // 2.00 is refused by neither check, since its fraction is zero, but dropping its scale
        // adds an S1094 warning to the connection rather than to the result set.
        i.setBigDecimal( new BigDecimal( "2.00" ) );
        assertEquals( "S1094", conn.getWarnings().getSQLState() );
        i.setParameterData();
        assertEquals( 2, i.getInt( rset ) );
    }
}
