/*
 * Tests the bindings that character() builds on column 0 and wide() builds on column 1. The tests
 * cover round trips of text and integers, truncation of a parameter that is too long, and text
 * read as a number or a date. They also cover blank padding under useCharPadding and maxfieldsize,
 * UTF-8 on the connection, and refusal of an unpaired surrogate. Every test builds fresh bindings
 * on the connection, statement and result set it inherits.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.DataTruncation;
import java.sql.Types;

import org.junit.Test;

public class CharacterBindingTest extends BindingTestBase
{
    /**
     * The binding goes through stmt, so a maxfieldsize set on stmt applies to it.
     */
    private SolidTC character( int sqltype, int len )
    {
        return new SolidTC( conn, 0, stmt, new SolidColProp( sqltype, len ) );
    }

    private SolidTW wide( int sqltype, int len )
    {
        return new SolidTW( conn, 1, stmt, new SolidColProp( sqltype, len ) );
    }

    @Test
    public void characterValueRoundTrip() throws Exception
    {
        SolidTC c = character( Types.VARCHAR, 20 );
        assertEquals( "hello", roundTrip( c, "hello" ) );
        c.setInt( 1234 );
        c.setParameterData();
        assertEquals( 1234, c.getInt( rset ) );
    }

    @Test
    public void wideCharacterValueRoundTrip() throws Exception
    {
        // Characters outside Latin-1, such as the euro sign and a CJK character, must come back
        // unchanged.
        assertEquals( "Gr\u00fc\u00dfe \u20ac \u4e16", roundTrip( wide( -9, 20 ), "Gr\u00fc\u00dfe \u20ac \u4e16" ) );
    }

    @Test
    public void stringLongerThanColumnIsTruncationOfParameterFromOne()
    {
        SolidTC c = character( Types.VARCHAR, 3 );
        DataTruncation t = assertThrows( DataTruncation.class, () -> c.setString( "abcd" ) );
        // The index is the column number counted from 1, so column 0 reports 1, and the truncation
        // is flagged as one of a parameter.
        assertEquals( 1, t.getIndex() );
        assertTrue( t.getParameter() );
    }

    @Test
    public void textReadAsNumberOrDate() throws Exception
    {
        SolidTC c = character( Types.VARCHAR, 20 );
        roundTrip( c, "300" );
        assertEquals( 300, c.getShort( rset ) );
        // 300 fits a short but lies above a byte's 255, so the byte read fails.
        assertState( "22003", () -> c.getByte( rset ) );
        roundTrip( c, "abc" );
        // "abc" is no number, which gives 22005, and no date, which gives 22007.
        assertState( "22005", () -> c.getInt( rset ) );
        assertState( "22007", () -> c.getDate( rset ) );
        SolidTC d = character( Types.VARCHAR, 20 );
        roundTrip( d, "2.345" );
        // 2.345 at scale 2 gives 2.35, so a final 5 rounds up rather than to the even 2.34.
        assertEquals( new BigDecimal( "2.35" ), d.getBigDecimal( rset, 2 ) );
        SolidTW w = wide( -9, 20 );
        roundTrip( w, "2.345" );
        assertEquals( new BigDecimal( "2.35" ), w.getBigDecimal( rset, 2 ) );
    }

    @Test
    public void charPaddingAndMaxFieldSize() throws Exception
    {
        conn.useCharPadding = true;
        // With padding on, CHAR and type -8 fill up to the declared length of 10, but VARCHAR does
        // not.
        assertEquals( "abc       ", roundTrip( character( Types.CHAR, 10 ), "abc" ) );
        assertEquals( "abc", roundTrip( character( Types.VARCHAR, 10 ), "abc" ) );
        assertEquals( "abc       ", roundTrip( wide( -8, 10 ), "abc" ) );
        stmt.maxfieldsize = 5;
        // A limit of 5 cuts the value to "abcde" and also cuts the padding of "abc" to 5
        // characters.
        assertEquals( "abcde", roundTrip( character( Types.CHAR, 10 ), "abcdefgh" ) );
        assertEquals( "abc  ", roundTrip( character( Types.CHAR, 10 ), "abc" ) );
    }

    @Test
    public void utf8ConnectionCarriesNonAsciiText() throws Exception
    {
        conn.isUTF8 = true;
        assertEquals( "Gr\u00fc\u00dfe", roundTrip( character( Types.VARCHAR, 10 ), "Gr\u00fc\u00dfe" ) );
        // The stored value is 7 bytes: the 5 characters take one byte each, and ü and ß each add
        // one more in UTF-8.
        assertEquals( 7, hstmt.Get8BitStringData( 0, 0, new byte[0], 0 ) );
    }

    @Test
    public void unpairedSurrogateIsRefused() throws Exception
    {
        SolidTW w = wide( -9, 10 );
        // A proper surrogate pair passes the check.
        assertEquals( "\ud83d\ude00", roundTrip( w, "\ud83d\ude00" ) );
        // The high surrogate is followed by 'b'. setString still accepts it, and the refusal comes
        // only when the value is sent.
        w.setString( "a\ud800b" );
        assertState( "D1009", w::setParameterData );
    }
}
