/*
 * Tests the date binding on column 5, the time binding on column 6 and the timestamp binding on
 * column 7. Text written without leading zeros reads back in full two-digit form and equals the
 * matching java.sql value. A value set after s_clear is still sent, a time reads its fraction in
 * nine digits, and incomplete text is refused with 22007.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.Test;

public class DateTimeBindingTest extends BindingTestBase
{
    @Test
    public void dateValueRoundTrip() throws Exception
    {
        SolidTDt d = new SolidTDt( conn, 5, hstmt );
        // A month and day written with one digit each read back with two.
        assertEquals( "2026-03-07", roundTrip( d, "2026-3-7" ) );
        assertEquals( Date.valueOf( "2026-03-07" ), d.getDate( rset ) );
    }

    @Test
    public void timeValueRoundTrip() throws Exception
    {
        SolidTT t = new SolidTT( conn, 6, hstmt );
        assertEquals( "09:05:07", roundTrip( t, "9:5:7" ) );
        assertEquals( Time.valueOf( "09:05:07" ), t.getTime( rset ) );
    }

    @Test
    public void timestampValueRoundTrip() throws Exception
    {
        SolidTTs ts = new SolidTTs( conn, 7, hstmt );
        // The half second reads back as a fraction of nine digits.
        assertEquals( "2026-12-12 10:30:00.500000000", roundTrip( ts, "2026-12-12 10:30:00.5" ) );
        assertEquals( Timestamp.valueOf( "2026-12-12 10:30:00.5" ), ts.getTimestamp( rset ) );
        // Read as a time, the timestamp keeps only its time of day.
        assertEquals( Time.valueOf( "10:30:00" ), ts.getTime( rset ) );
    }

    @Test
    public void valueSetAfterClearIsSent() throws Exception
    {
        SolidTT t = new SolidTT( conn, 6, hstmt );
        // Clearing before the value is set must not keep the later value from being sent.
        t.s_clear();
        assertEquals( "09:05:07", roundTrip( t, "9:5:7" ) );
        SolidTTs ts = new SolidTTs( conn, 7, hstmt );
        ts.s_clear();
        assertEquals( "2026-12-12 10:30:00.500000000", roundTrip( ts, "2026-12-12 10:30:00.5" ) );
    }

    @Test
    public void timeFractionReadsInNineDigits() throws Exception
    {
        SolidTT t = new SolidTT( conn, 6, hstmt );
        t.setTimestamp( Timestamp.valueOf( "2026-12-12 10:30:00.000005" ) );
        t.setParameterData();
        // The time binding keeps the timestamp's fraction: 5 microseconds read back as 000005000
        // nanoseconds.
        assertEquals( "10:30:00.000005000", t.getString( rset ) );
    }

    @Test
    public void textThatIsNoDateOrTimeRaises22007()
    {
        // A date missing its day, a word in place of a time, and a timestamp missing its time all
        // fail already in setString.
        assertState( "22007", () -> new SolidTDt( conn, 5, hstmt ).setString( "2026-12" ) );
        assertState( "22007", () -> new SolidTT( conn, 6, hstmt ).setString( "noon" ) );
        assertState( "22007", () -> new SolidTTs( conn, 7, hstmt ).setString( "2026-12-12" ) );
    }
}
