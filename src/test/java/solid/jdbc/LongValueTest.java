/*
 * Tests long values sent and read in pieces. The piece size is cut to 4 before each test, so every
 * value spans several pieces. The tests cover round trips through getString, the byte and
 * character streams and getBytes, a link lost after the first piece, and stream parameters cut to
 * the length they are given.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

import org.junit.Before;
import org.junit.Test;

import ssa.SSA_STMT;
import ssa.SsaException;

public class LongValueTest extends BindingTestBase
{
    private static final String TEXT = "abcdefghijklmnopqrstuvwxyz";
    private static final String WIDE = "Gr\u00fc\u00dfe aus K\u00f6ln \u20ac";

    @Before
    public void smallPieces()
    {
        // With 4, the 26 letters of TEXT take seven pieces: six of 4 and one of 2.
        conn.blobsize = 4;
    }

    private static String readAll( Reader r ) throws Exception
    {
        StringWriter w = new StringWriter();
        r.transferTo( w );
        return w.toString();
    }

    @Test
    public void characterLongValueTravelsInPieces() throws Exception
    {
        // On a UTF-8 connection WIDE is 21 bytes for its 16 characters, because ü, ß and ö add one
        // byte each and the euro sign adds two. Pieces of 4 bytes can therefore end inside a
        // character.
        conn.isUTF8 = true;
        SolidTC c = new SolidTC( conn, 0, stmt, new SolidColProp( Types.LONGVARCHAR, 100 ) );
        assertEquals( WIDE, roundTrip( c, WIDE ) );
        assertEquals( WIDE, new String( c.getAsciiStream( rset ).readAllBytes(),
                                        StandardCharsets.UTF_8 ) );
        assertEquals( WIDE, readAll( c.getCharacterStream( rset ) ) );
    }

    @Test
    public void wideLongValueTravelsInPieces() throws Exception
    {
        // This binding is on column 1 with type -10. Its unicode stream yields two bytes a
        // character, high byte first, so it is decoded as UTF-16BE.
        SolidTW w = new SolidTW( conn, 1, stmt, new SolidColProp( -10, 100 ) );
        assertEquals( WIDE, roundTrip( w, WIDE ) );
        assertEquals( WIDE, new String( w.getUnicodeStream( rset ).readAllBytes(),
                                        StandardCharsets.UTF_16BE ) );
        assertEquals( WIDE, readAll( w.getCharacterStream( rset ) ) );
    }

    @Test
    public void longValueReadAsBytesIsWhole() throws Exception
    {
        SolidTC c = new SolidTC( conn, 0, stmt, new SolidColProp( Types.LONGVARCHAR, 100 ) );
        roundTrip( c, TEXT );
        // getBytes must return the whole value, not only its first piece of 4.
        assertEquals( TEXT, new String( c.getBytes( rset ) ) );
        SolidTW w = new SolidTW( conn, 1, stmt, new SolidColProp( -10, 100 ) );
        roundTrip( w, TEXT );
        assertEquals( TEXT, new String( w.getBytes( rset ) ) );
    }

    @Test
    public void linkLostWhileReadingLongValueRaises08S01() throws Exception
    {
        // Any piece after the first (offset above 0) breaks the link before it is fetched, so the
        // first piece arrives and the next one fails.
        SSA_STMT breaking = new SSA_STMT( dbc )
        {
            public int Get8BitStringData( int col, int offset, byte[] buf, int max )
                throws SsaException, IOException
            {
                if ( offset > 0 )
                    dbc.BreakConnect();
                return super.Get8BitStringData( col, offset, buf, max );
            }
        };
        SolidTC c = new SolidTC( conn, 0, new SolidStatement( conn, breaking ),
                                 new SolidColProp( Types.LONGVARCHAR, 100 ) );
        c.setString( TEXT );
        c.setParameterData();
        // The read must fail with 08S01 rather than return the first letters it already has.
        assertState( "08S01", () -> c.getString( rset ) );
    }

    @Test
    public void streamParametersAreReadUpToTheirLength() throws Exception
    {
        SolidTC c = new SolidTC( conn, 0, stmt, new SolidColProp( Types.LONGVARCHAR, 100 ) );
        // Only the given length is sent: 10 of the 26 bytes, which gives the first ten letters.
        c.setAsciiStream( new ByteArrayInputStream( TEXT.getBytes() ), 10 );
        c.setParameterData();
        assertEquals( "abcdefghij", c.getString( rset ) );
        c = new SolidTC( conn, 0, stmt, new SolidColProp( Types.LONGVARCHAR, 100 ) );
        // A length equal to the whole text sends all 26 characters.
        c.setCharacterStream( new StringReader( TEXT ), 26 );
        c.setParameterData();
        assertEquals( TEXT, c.getString( rset ) );

        SolidTW w = new SolidTW( conn, 1, stmt, new SolidColProp( -10, 100 ) );
        // The stream's length is given in bytes, two for each of WIDE's 16 characters, so 32.
        byte[] b = WIDE.getBytes( StandardCharsets.UTF_16BE );
        w.setUnicodeStream( new ByteArrayInputStream( b ), b.length );
        w.setParameterData();
        assertEquals( WIDE, w.getString( rset ) );
    }
}
