package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Base of the column bindings: the column and its statement, and the checks and conversions that
 * the bindings share.
 */
abstract class SolidTA
{
    SolidConnection s_connection;
    SSA_STMT stmtHandler_;
    int s_columnnumber_;
    int s_columnlen_ = 0;
    boolean s_isBlob_ = false;
    byte[] s_columndata_ = null;
    boolean isunicode = false; // a stream parameter holds two bytes a character

    SolidTA( SolidConnection conn, SSA_STMT hstmt, int col )
    {
        s_connection = conn;
        stmtHandler_ = hstmt;
        s_columnnumber_ = col;
    }

    abstract String getString( SolidResultSet rset ) throws SQLException;

    abstract void setString( String s ) throws SQLException;

    public abstract void setParameterData() throws SQLException;

    /**
     * Subclasses return 3 to take the text paths in setData and the long-value streams; any other
     * value takes the byte paths.
     */
    int getInstanceType()
    {
        return 0;
    }

    /**
     * Once a failover has marked the connection for rollback, no column may be used.
     */
    void s_Chk() throws SQLException
    {
      if ( s_connection.wait_rollback )
        s_connection.s_AddAndThrowError( "40001" );
    }

    void s_InvAss() throws SQLException
    {
      s_connection.s_AddAndThrowError( "22005" );
    }

    void s_InvDt() throws SQLException
    {
      s_connection.s_AddAndThrowError( "22007" );
    }

    /**
     * limit is 0xff, 0xffff or -1 for 0xffffffff. Both signed and unsigned readings pass, so byte
     * takes -128 to 255.
     */
    void s_ChkInt( SolidResultSet rset, long value, long limit ) throws SQLException
    {
      // With -1 widened to 0xffffffff, int takes -2147483648 through 4294967295.
      if ( limit == -1L )
        limit = 0xffffffffL;
      s_ChkRange( value, limit );
    }

    /**
     * The lower bound is -(limit + 1) / 2: -128 for 0xff and -32768 for 0xffff.
     */
    private void s_ChkRange( double value, long limit ) throws SQLException
    {
      // Negated so that NaN fails too.
      if ( !( value >= -( limit + 1 ) / 2 && value <= limit ) )
        s_connection.s_AddAndThrowError( "22003" );
    }

    void ChkDoubleToByte( SolidResultSet rset, double d ) throws SQLException
    {
      s_ChkRange( d, 0xffL );
    }

    void ChkDoubleToShort( SolidResultSet rset, double d ) throws SQLException
    {
      s_ChkRange( d, 0xffffL );
    }

    void ChkDoubleToInt( SolidResultSet rset, double d ) throws SQLException
    {
      s_ChkRange( d, 0xffffffffL );
    }

    void ChkDoubleToLong( SolidResultSet rset, double d ) throws SQLException
    {
      // -2^63 is exactly Long.MIN_VALUE. 2^63 is one past Long.MAX_VALUE and is refused, as is
      // 1e19.
      if ( !( d >= -0x1p63 && d < 0x1p63 ) )
        s_connection.s_AddAndThrowError( "22003" );
    }

    /**
     * A null cal means the connection's shared calendar. clear also zeroes the milliseconds. month
     * counts from 1 here and from 0 in Calendar, so March (3) becomes 2.
     */
    private Calendar s_SetCalendar( Calendar cal, int y, int month, int d, int h, int min, int s )
    {
      if ( cal == null )
        cal = s_connection.getTmpCalendar();
      cal.clear();
      cal.set( y, month - 1, d, h, min, s );
      return cal;
    }

    Date createDate( int y, int month, int d, Calendar cal )
    {
      // Midnight of that day in the calendar's time zone.
      return new Date( s_SetCalendar( cal, y, month, d, 0, 0, 0 ).getTimeInMillis() );
    }

    Time createTime( int h, int min, int s, Calendar cal )
    {
      // The time on 1970-01-01 in the calendar's time zone.
      return new Time( s_SetCalendar( cal, 1970, 1, 1, h, min, s ).getTimeInMillis() );
    }

    Timestamp createTimestamp( int y, int month, int d, int h, int min, int s, int nanos,
                               Calendar cal )
    {
      Timestamp ts = new Timestamp( s_SetCalendar( cal, y, month, d, h, min, s ).getTimeInMillis() );
      // Replaces the whole fraction of the second. Timestamp refuses nanos outside 0 to 999999999.
      ts.setNanos( nanos );
      return ts;
    }

    /**
     * False when the text holds a surrogate that is not part of a pair.
     */
    boolean isUTF16( String s )
    {
      for ( int i = 0; i < s.length(); i++ )
      {
        if ( Character.isHighSurrogate( s.charAt( i ) ) && i + 1 < s.length()
             && Character.isLowSurrogate( s.charAt( i + 1 ) ) )
          i++;
        else if ( Character.isSurrogate( s.charAt( i ) ) )
          return false;
      }
      return true;
    }

    /**
     * Sends at most len bytes of the stream in pieces of blobsize. A wide column gets them as
     * text, two bytes to a character (high byte first) when isunicode is set, else one.
     */
    void setData( InputStream in, int len ) throws SQLException
    {
      s_Chk();
      try
      {
        // The buffer holds blobsize * width bytes, so each piece carries at most blobsize
        // characters.
        int width = ( getInstanceType() == 3 && isunicode ) ? 2 : 1;
        byte[] buf = new byte[s_connection.blobsize * width];
        int n;
        // len counts bytes. readNBytes returns 0 at the end of the stream, so a shorter stream
        // sends what it has without error.
        while ( len > 0 && ( n = in.readNBytes( buf, 0, Math.min( len, buf.length ) ) ) > 0 )
        {
          len -= n;
          if ( getInstanceType() == 3 )
          {
            // With width 2, an odd last byte is not sent, since n / width rounds down.
            char[] chars = new char[n / width];
            for ( int i = 0; i < chars.length; i++ )
              chars[i] = (char)( width == 2 ?
                ( buf[2 * i] & 0xff ) << 8 | ( buf[2 * i + 1] & 0xff ) : buf[i] & 0xff );
            stmtHandler_.PutLongUNICODEParam( s_columnnumber_, new String( chars ) );
          }
          else
          {
            stmtHandler_.PutLong8BitStringParam( s_columnnumber_, buf, n );
          }
        }
        // Runs even when nothing was sent, so an empty stream or a len of 0 still ends the value.
        stmtHandler_.EndPutLongParamData( s_columnnumber_ );
      }
      catch ( SsaException ssae )
      {
        s_connection.s_AddAndThrowError( ssae );
      }
      catch ( IOException ioe )
      {
        // A failure of the caller's stream becomes HYT00; a server failure becomes HY000 above.
        s_connection.s_AddAndThrowError( "HYT00" );
      }
    }

    /**
     * Sends at most len characters of the reader in pieces of blobsize: as text to a wide column,
     * else encoded in UTF-8 on a UTF-8 connection, in the platform charset otherwise.
     */
    void setData( Reader in, int len ) throws SQLException
    {
      s_Chk();
      try
      {
        char[] buf = new char[s_connection.blobsize];
        int n;
        // len counts characters. read may return fewer than asked, and -1 at the end stops the
        // loop.
        while ( len > 0 && ( n = in.read( buf, 0, Math.min( len, buf.length ) ) ) > 0 )
        {
          len -= n;
          String piece = new String( buf, 0, n );
          if ( getInstanceType() == 3 )
          {
            stmtHandler_.PutLongUNICODEParam( s_columnnumber_, piece );
          }
          else
          {
            // getBytes() uses the platform charset, the same charset SolidBlobReader decodes with
            // when isUTF8 is off.
            byte[] b = s_connection.isUTF8 ?
              piece.getBytes( StandardCharsets.UTF_8 ) : piece.getBytes();
            stmtHandler_.PutLong8BitStringParam( s_columnnumber_, b, b.length );
          }
        }
        stmtHandler_.EndPutLongParamData( s_columnnumber_ );
      }
      catch ( SsaException ssae )
      {
        s_connection.s_AddAndThrowError( ssae );
      }
      catch ( IOException ioe )
      {
        s_connection.s_AddAndThrowError( "HYT00" );
      }
    }
}
