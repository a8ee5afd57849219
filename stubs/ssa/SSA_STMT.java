// Stand-in for the database server's client library (package ssa), which can't be had here.
package ssa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A statement on a connection. It holds one row, a value per column number counted from 0: a
 * Set...Param stores a copy of the value in its column, as a server does when a statement's
 * result row is its bound parameters, and a Get...Data reads it back. A long value is put in
 * pieces and stored when EndPutLongParamData closes it.
 */
public class SSA_STMT
{
    private final SSA_DBC dbc_;
    private final HashMap<Integer, Object> row_ = new HashMap<Integer, Object>();
    private final HashMap<Integer, Object> pending_ = new HashMap<Integer, Object>();

    public SSA_STMT( SSA_DBC dbc )
    {
        dbc_ = dbc;
    }

    private void s_Link() throws IOException
    {
        synchronized ( dbc_ )
        {
            if ( dbc_.broken || dbc_.disconnected )
                throw new IOException( "Connection to the server is broken" );
        }
    }

    private void put( int col, Object value ) throws IOException
    {
        s_Link();
        row_.put( col, value );
    }

    private <T> T get( int col, Class<T> kind ) throws SsaException, IOException
    {
        s_Link();
        Object value = row_.get( col );
        if ( !kind.isInstance( value ) )
            throw new SsaException( "Column " + col + " holds no " + kind.getSimpleName() + " value" );
        return kind.cast( value );
    }

    public void SetIntegerParam( int col, int value ) throws SsaException, IOException
    {
        put( col, value );
    }

    public int GetIntegerData( int col ) throws SsaException, IOException
    {
        return get( col, Integer.class );
    }

    public void SetDoubleParam( int col, double value ) throws SsaException, IOException
    {
        put( col, value );
    }

    public double GetDoubleData( int col ) throws SsaException, IOException
    {
        return get( col, Double.class );
    }

    /** The column holds a number, as a NUMERIC column does; null is SQL NULL. */
    public void SetDecimalParam( int col, String value ) throws SsaException, IOException
    {
        BigDecimal num = null;
        try
        {
            if ( value != null )
                num = new BigDecimal( value.trim() );
        }
        catch ( NumberFormatException e )
        {
            throw new SsaException( "Not a number: " + value );
        }
        put( col, num );
    }

    public String GetDecimalData( int col ) throws SsaException, IOException
    {
        s_Link();
        if ( row_.containsKey( col ) && row_.get( col ) == null )
            return null;
        return get( col, BigDecimal.class ).toPlainString();
    }

    private static SsaDate copy( SsaDate from, SsaDate to )
    {
        if ( to == null )
            to = new SsaDate();
        to.year = from.year;
        to.month = from.month;
        to.day = from.day;
        return to;
    }

    private static SsaTime copy( SsaTime from, SsaTime to )
    {
        if ( to == null )
            to = new SsaTime();
        to.hour = from.hour;
        to.minute = from.minute;
        to.second = from.second;
        to.fraction = from.fraction;
        return to;
    }

    private static SsaTimestamp copy( SsaTimestamp from, SsaTimestamp to )
    {
        if ( to == null )
            to = new SsaTimestamp();
        to.year = from.year;
        to.month = from.month;
        to.day = from.day;
        to.hour = from.hour;
        to.minute = from.minute;
        to.second = from.second;
        to.fraction = from.fraction;
        return to;
    }

    public void SetDateParam( int col, SsaDate value ) throws SsaException, IOException
    {
        put( col, copy( value, null ) );
    }

    public SsaDate GetDateData( int col, SsaDate holder ) throws SsaException, IOException
    {
        return copy( get( col, SsaDate.class ), holder );
    }

    public void SetTimeParam( int col, SsaTime value ) throws SsaException, IOException
    {
        put( col, copy( value, null ) );
    }

    public SsaTime GetTimeData( int col, SsaTime holder ) throws SsaException, IOException
    {
        return copy( get( col, SsaTime.class ), holder );
    }

    public void SetTimestampParam( int col, SsaTimestamp value ) throws SsaException, IOException
    {
        put( col, copy( value, null ) );
    }

    public SsaTimestamp GetTimestampData( int col, SsaTimestamp holder )
        throws SsaException, IOException
    {
        return copy( get( col, SsaTimestamp.class ), holder );
    }

    public void Set8BitStringParam( int col, byte[] b, int len ) throws SsaException, IOException
    {
        put( col, Arrays.copyOf( b, len ) );
    }

    /**
     * Copies at most max bytes of the value from offset into buf and returns how many bytes the
     * value holds from offset to its end.
     */
    public int Get8BitStringData( int col, int offset, byte[] buf, int max )
        throws SsaException, IOException
    {
        byte[] value = get( col, byte[].class );
        int left = Math.max( value.length - offset, 0 );
        if ( left > 0 )
            System.arraycopy( value, offset, buf, 0, Math.min( left, max ) );
        return left;
    }

    public void SetUNICODEParam( int col, String value ) throws SsaException, IOException
    {
        put( col, value );
    }

    /** At most max characters from offset; "" past the end. */
    public String GetUNICODEData( int col, int offset, int max ) throws SsaException, IOException
    {
        String value = get( col, String.class );
        if ( offset >= value.length() )
            return "";
        return value.substring( offset, Math.min( value.length(), offset + max ) );
    }

    public void PutLong8BitStringParam( int col, byte[] b, int len )
        throws SsaException, IOException
    {
        s_Link();
        ( (ByteArrayOutputStream) pending_.computeIfAbsent( col, k -> new ByteArrayOutputStream() ) )
            .write( b, 0, len );
    }

    public void PutLongUNICODEParam( int col, String s ) throws SsaException, IOException
    {
        s_Link();
        ( (StringBuilder) pending_.computeIfAbsent( col, k -> new StringBuilder() ) ).append( s );
    }

    /** Stores what was put since the last end as the column's value, bytes or text as put. */
    public void EndPutLongParamData( int col ) throws SsaException, IOException
    {
        Object piece = pending_.remove( col );
        put( col, piece instanceof ByteArrayOutputStream
            ? ( (ByteArrayOutputStream) piece ).toByteArray()
            : piece == null ? null : piece.toString() );
    }
}
