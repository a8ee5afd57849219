/*
 * Binds one character column or parameter as text. Reads fetch bytes into s_columndata_ through
 * Get8BitStringData, decode them as UTF-8 or with the platform default charset, and parse the text
 * for the numeric and date getters. For string, stream, reader and clob reads, values at or above
 * the connection's blobsize go through SolidBlobInputStream or SolidBlobReader instead. Setters
 * store either a string in s_value or a stream or reader with its length, checking that length
 * against s_columnlen_, and setParameterData later sends whichever source is set. isBlob refreshes
 * s_columnlen_ and s_isBlob_ from the current row, so it comes before a long read.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import javax.sql.rowset.serial.SerialClob;

import ssa.SsaException;

final class SolidTC
    extends SolidTA // Character typ holds ssa_char, UCS2, MOF ssa_mof_str
{                    // and Stream stuff (Long and Asc) that is handled
    // directly with one API funciton
    private String s_value;
    /**
     * Cap on bytes read per value, replaced in the constructor by the statement's max field size;
     * zero disables the cap in every test below.
     */
    private int maxfieldsize = 256;

    /**
     * At most one of s_inStream and s_Reader is non-null, because each stream or reader setter
     * clears the other; with both null, setParameterData sends s_value.
     */
    private InputStream s_inStream = null;
    /**
     * Length given with the stream or reader, already checked against s_columnlen_ when stored.
     */
    private int s_length = 0;
    private Reader s_Reader = null;

    /**
     * The column's declared length, kept unchanged while isBlob overwrites s_columnlen_ with each
     * fetched value's length; the padding code uses this one.
     */
    private int s_colmaxlen_ = 0;
    private int s_colsqltype_;

    SolidTC(SolidConnection s_conn, int s_colnum_, SolidStatement stmt,
            SolidColProp s_colprop)
    {
        super(s_conn, stmt.s_stmtHandler, s_colnum_);
        s_columnlen_ = s_colprop.s_ci_len;
        s_colmaxlen_ = s_columnlen_;
        s_colsqltype_ = s_colprop.s_ci_sqltype;
        // A column declared at least blobsize long counts as long data until isBlob re-tests the
        // fetched value.
        s_isBlob_ = (s_columnlen_ >= s_connection.blobsize);

      try
      {
        // If reading the statement's limit fails, the error is only logged and the default of 256
        // stays.
        maxfieldsize = stmt.getMaxFieldSize();
      }
      catch (SQLException e)
      {
        SolidDriver.println( e, "Exception", 2 );
      }
    }

    private void clearStreams()
    {
        s_Reader = null;
        s_inStream = null;
    }

    boolean isBlob() throws SQLException
    {
      s_Chk();
      try
      {
        // With a one-byte buffer and a max of 0, the call's return value is taken as the full
        // length of the current value; the buffer's contents are not used.
        s_columnlen_ = stmtHandler_.Get8BitStringData( s_columnnumber_, 0,
          new byte[1], 0);
        // The cap makes a 1000-byte value under a 256 cap count as 256, so it is a blob only if
        // 256 >= blobsize.
        if ( maxfieldsize > 0 && maxfieldsize < s_columnlen_ )
          s_columnlen_ = maxfieldsize;
      }
      catch (SsaException ssae)
      {
        s_connection.s_AddAndThrowError( ssae );
      }
      catch (java.io.IOException ioe)
      {
        s_connection.s_AddAndThrowError( "08S01" );
      }
      s_isBlob_ = (s_columnlen_ >= s_connection.blobsize);
      return s_isBlob_;
    }

    private String getData( int offset ) throws SQLException
    {
      // The byte count comes from getColumnData, already clipped to the buffer size, so the decode
      // stays within s_columndata_.
      int len = getColumnData( offset );
      if( s_connection.isUTF8 )
      {
        try
        {
          // The charset-name constructor declares UnsupportedEncodingException, an IOException,
          // which is reported here as HYT00.
          s_value = new String( s_columndata_, 0, len, "UTF-8" );
        }
        catch( IOException e )
        {
          SolidDriver.println( e, "Exception", 2 );
          s_connection.s_AddAndThrowError( "HYT00" );
        }
      }
      else
      {
        s_value = new String( s_columndata_, 0, len );
      }
      return s_value;
    }

    private int getColumnData( int offset ) throws SQLException
    {
      s_Chk();
      int len = -1;
      // Buffer size is blobsize for long data, else the column length, then capped by
      // maxfieldsize; length 300 with a cap of 256 gives 256.
      int maxalloc = s_isBlob_ ? s_connection.blobsize : s_columnlen_;
      if( maxfieldsize > 0 && maxfieldsize < maxalloc )
        maxalloc = maxfieldsize;
      s_columndata_ = new byte[maxalloc];
      try
      {
        len = stmtHandler_.Get8BitStringData( s_columnnumber_, offset,
          s_columndata_, maxalloc );
        // The call can report more bytes than the buffer holds; a 300-byte value in a 256-byte
        // buffer returns 300, clipped to 256 for callers.
        if( len > maxalloc )
          len = maxalloc;
      }
      catch ( SsaException ssae )
      {
        s_connection.s_AddAndThrowError( ssae );
      }
      catch ( java.io.IOException ioe )
      {
        s_connection.s_AddAndThrowError( "08S01" );
      }
      return len;
    }

    private void setData() throws SQLException
    {
        s_Chk();
        try
        {
            boolean lastchunk = false;
            int start = 0;
            int end = -1;
            int len = s_value.length();
            byte[] buf0 = null;

            // The choice compares the character count with blobsize; under UTF-8 the encoded byte
            // count can differ from it.
            if ( len < s_connection.blobsize )
            {
              if( s_connection.isUTF8 )
              {
                buf0 = s_value.getBytes("UTF-8");
              }
              else
              {
                buf0 = s_value.getBytes();
              }
              synchronized (s_connection.s_mutex)
              {
                stmtHandler_.Set8BitStringParam( s_columnnumber_, buf0,
                  buf0.length );
              }
            }
            else
            {
              // Send the value in blobsize-sized pieces
              do
              {
                // With blobsize 100 and 250 characters, pieces cover 0–100 and 100–200 while len
                // drops to 150 and then 50, and 200–250 is the last piece. A string of exactly 100
                // characters takes this path as a single last piece.
                if ( len > s_connection.blobsize )
                {
                  len -= s_connection.blobsize;
                  end = start + s_connection.blobsize;
                }
                else
                {
                  end = start + len;
                  lastchunk = true;
                }
                byte[] buf = null;
                if( s_connection.isUTF8 )
                {
                  buf = s_value.substring( start, end ).getBytes("UTF-8");
                }
                else
                {
                  buf = s_value.substring( start, end ).getBytes();
                }
                stmtHandler_.PutLong8BitStringParam( s_columnnumber_,
                  buf, buf.length );
                start += s_connection.blobsize;
              }
              while ( !lastchunk );

              // Signal end of BLOB-piecewise set
              stmtHandler_.EndPutLongParamData( s_columnnumber_ );
            }
        }
        catch ( SsaException ssae )
        {
            s_connection.s_AddAndThrowError( ssae );
        }
        catch ( java.io.IOException ioe )
        {
            s_connection.s_AddAndThrowError( "HYT00" );
        }
    }

    int getInstanceType()
    {
        return 1;
    }

    private void s_ChkParValue() throws SQLException
    {
      // Compares the length in characters with s_columnlen_; the DataTruncation reports the
      // 1-based index s_columnnumber_ + 1, marks it as a parameter on write, and gives both sizes.
      if ( s_value.length() > s_columnlen_ )
      {
        throw new DataTruncation( s_columnnumber_ + 1, true, false,
          s_value.length(), s_columnlen_ );
      }
    }

    /**
     * Same check for streams and readers, using the declared length the caller passed instead of a
     * string's length.
     */
    private void s_ChkParValue( int sz ) throws SQLException
    {
      if ( sz > s_columnlen_ )
      {
        throw new DataTruncation( s_columnnumber_ + 1, true, false,
          sz, s_columnlen_ );
      }
    }

    private byte[] getPaddedColumnData( int len )
    {
      byte[] buf = s_columndata_;
      // Padding applies only when the connection asks for it and the column is SQL CHAR; in every
      // other case s_columndata_ itself is returned.
      if( s_connection.useCharPadding && s_colsqltype_ == Types.CHAR )
      {
        int maxlen = (maxfieldsize != 0 && maxfieldsize < s_colmaxlen_) ?
        maxfieldsize : s_colmaxlen_;

        // For CHAR(10) with no cap and 3 bytes read, paddcount is 7 and a 10-byte copy ends in 7
        // spaces; a smaller nonzero cap becomes the target length.
        int paddcount = maxlen - len;
        if( paddcount > 0 )
        {
          buf = new byte[maxlen];
          System.arraycopy( s_columndata_, 0, buf, 0, len );
          for( int i = len ; i < maxlen ; i++ )
          {
            buf[i] = (byte)' ';
          }
        }
      }
      return buf;
    }

    private String getPaddedColumnString( String s )
    {
      if( s_connection.useCharPadding && s_colsqltype_ == Types.CHAR )
      {
        int maxlen = (maxfieldsize != 0 && maxfieldsize < s_colmaxlen_) ?
        maxfieldsize : s_colmaxlen_;

        // Counts characters, so the target is a length in characters: "ab" in a CHAR(5) column
        // becomes "ab   ".
        int paddcount = maxlen - s.length();
        if( paddcount > 0 )
        {
          char[] charr = new char[paddcount];
          for( int i = 0 ; i < paddcount ; i++ )
          {
            charr[i] = ' ';
          }
          s = s + new String(charr);
        }
      }
      return s;
    }

    String getString( SolidResultSet rset ) throws SQLException
    {
        String retval = null;

        if ( isBlob() )
        {
            // Makes exactly s_columnlen_ reads, as set by isBlob, and decodes the bytes read as
            // getData does.
            InputStream is = getLongStream( rset );
            byte[] barr = new byte[s_columnlen_];
            try
            {
              int count = 0;
              while ( count < s_columnlen_ )
              {
                barr[count] = (byte)is.read();
                count++;
              }
            }
            catch ( IOException ioe )
            {
              SolidDriver.println( ioe, "Exception" , 2 );
              s_connection.s_AddAndThrowError( "08S01" );
            }
            retval = s_connection.isUTF8 ? new String( barr, StandardCharsets.UTF_8 )
                                         : new String( barr );
        }
        else
        {
            // Short values are fetched in one call and, for CHAR columns, space-padded.
            retval = getPaddedColumnString( getData( 0 ) );
        }

        return retval;
    }

    void setString( String s ) throws SQLException
    {
        // Dropping any stream or reader makes setParameterData send s_value.
        clearStreams();
        s_value = s;
        s_ChkParValue();
    }

    boolean getBoolean( SolidResultSet rset ) throws SQLException
    {
        // Any nonzero whole number is true; text that is not a whole number fails inside getLong.
        long lval = getLong( rset );
        if ( lval == 0 ) return false;
        return true;
    }

    void setBoolean( boolean bool ) throws SQLException
    {
        clearStreams();
        if ( bool )
        {
            s_value = String.valueOf( 1 );
        }
        else
        {
            s_value = String.valueOf( 0 );
        }
    }

    byte getByte( SolidResultSet rset ) throws SQLException
    {
        long lval = getLong( rset );

        // The 8-bit mask goes to s_ChkInt before the narrowing cast; the 16-bit and -1L masks
        // below play the same part for short and int.
        s_ChkInt( rset, lval, 0xffL );
        return (byte)lval;
    }

    void setByte( byte byt ) throws SQLException
    {
        clearStreams();
        s_value = String.valueOf( byt );
        s_ChkParValue();
    }

    short getShort( SolidResultSet rset ) throws SQLException
    {
        long lval = getLong( rset );
        s_ChkInt( rset, lval, 0xffffL );
        return (short)lval;
    }

    void setShort( short shrt ) throws SQLException
    {
        clearStreams();
        s_value = String.valueOf( shrt );
        s_ChkParValue();
    }

    int getInt( SolidResultSet rset ) throws SQLException
    {
      long lval = getLong( rset );
      s_ChkInt( rset, lval, -1L );
      return (int)lval;
    }

    void setInt( int i ) throws SQLException
    {
        clearStreams();
        s_value = String.valueOf( i );
        s_ChkParValue();
    }

    long getLong( SolidResultSet rset ) throws SQLException
    {
        String stringval = getData( 0 );
        long val = 0;
        try
        {
            // Long.parseLong accepts no decimal point, so text such as "1.0" goes to s_InvAss.
            val = Long.parseLong( stringval );
        }
        catch ( NumberFormatException nfe )
        {
            s_InvAss();
        }
        return val;
    }

    void setLong( long l ) throws SQLException
    {
        clearStreams();
        s_value = String.valueOf( l );
        s_ChkParValue();
    }

    float getFloat( SolidResultSet rset ) throws SQLException
    {
        float val = 0f;
        try
        {
            // Float.valueOf throws NumberFormatException on bad text and NullPointerException on
            // null, and both are caught as RuntimeException.
            val = Float.valueOf( getData( 0 ) ).floatValue();
        }
        catch ( RuntimeException e ) // value unsuitable for float
        {
            s_InvAss();
        }
        return val;
    }

    void setFloat( float f ) throws SQLException
    {
        clearStreams();
        s_value = String.valueOf( f );
        s_ChkParValue();
    }

    double getDouble( SolidResultSet rset ) throws SQLException
    {
        double val = 0.;
        try
        {
            val = Double.valueOf( getData( 0 ) ).doubleValue();
        }
        catch ( RuntimeException e ) // value unsuitable for double
        {
            s_InvAss();
        }
        return val;
    }

    void setDouble( double d ) throws SQLException
    {
        clearStreams();
        s_value = String.valueOf( d );
        s_ChkParValue();
    }

    BigDecimal getBigDecimal( SolidResultSet rset, int scale )
        throws SQLException
    {
        try
        {
            // HALF_UP rounding: "2.345" at scale 2 gives 2.35 and "-2.345" gives -2.35.
            return new BigDecimal( getData( 0 ) ).setScale( scale, BigDecimal.ROUND_HALF_UP );
        }
        catch ( NumberFormatException nfe )
        {
            s_InvAss();
        }
        // Reached only if s_InvAss returns without throwing.
        return null;
    }

    BigDecimal getBigDecimal( SolidResultSet rset ) throws SQLException
    {
        try
        {
            return new BigDecimal( getData( 0 ) );
        }
        catch ( NumberFormatException nfe )
        {
            s_InvAss();
        }
        return null;
    }

    void setBigDecimal( BigDecimal bd ) throws SQLException
    {
        clearStreams();
        s_value = bd.toString();
        s_ChkParValue();
    }

    byte[] getBytes( SolidResultSet rset ) throws SQLException
    {
      // Reads a long value whole through getString. Encodes with the platform default charset
      // whatever isUTF8 says.
      return getString( rset ).getBytes();
    }

    Date getDate( SolidResultSet rset ) throws SQLException
    {
        Date dt = null;
        try
        {
            // Date.valueOf expects yyyy-[m]m-[d]d; any failure, bad text included, maps to
            // s_InvDt.
            dt = Date.valueOf( getData( 0 ) );
        }
        catch ( Exception e )
        {
            s_InvDt();
        }
        return dt;
    }

    void setDate( Date date ) throws SQLException
    {
        clearStreams();
        s_value = date.toString();
        s_ChkParValue();
    }

    Time getTime( SolidResultSet rset ) throws SQLException
    {
        Time t = null;
        try
        {
            t = Time.valueOf( getData( 0 ) );
        }
        catch ( Exception e )
        {
            s_InvDt();
        }
        return t;
    }

    void setTime( Time time ) throws SQLException
    {
        clearStreams();
        s_value = time.toString();
        s_ChkParValue();
    }

    Timestamp getTimestamp( SolidResultSet rset ) throws SQLException
    {
        Timestamp ts = null;
        try
        {
            ts = Timestamp.valueOf( getData( 0 ) );
        }
        catch ( Exception e )
        {
            s_InvDt();
        }
        return ts;
    }

    void setTimestamp( Timestamp ts ) throws SQLException
    {
        clearStreams();
        s_value = ts.toString();
        s_ChkParValue();
    }

    InputStream getAsciiStream( SolidResultSet rset )
        throws SQLException
    {
        return getLongStream( rset );
    }

    void setAsciiStream( InputStream is, int len ) throws SQLException
    {
        // Clearing the reader and the string leaves only the stream for setParameterData; the
        // declared length is checked before the stream is stored.
        s_Reader = null;
        s_value = null;
        s_ChkParValue( len );
        s_inStream= is;
        s_length = len;
    }

    void setBinaryStream( InputStream is, int len )
        throws SQLException
    {
        s_Reader = null;
        s_value = null;
        s_ChkParValue( len );
        s_inStream = is;
        s_length = len;
    }

    InputStream getUnicodeStream( SolidResultSet rset )
        throws SQLException
    {
        return getLongStream( rset );
    }

    void setUnicodeStream( InputStream is, int len )
        throws SQLException
    {
        s_Reader = null;
        s_value = null;
        s_ChkParValue( len );
        s_inStream = is;
        s_length = len;
    }

    InputStream getBinaryStream( SolidResultSet rset )
        throws SQLException
    {
        return getLongStream( rset );
    }

    public Reader getCharacterStream( SolidResultSet rset ) throws SQLException
    {
        s_Chk();
        Reader retval = null;
        // Uses the s_isBlob_ left by the constructor or the last isBlob call, without refreshing
        // it as getLongStream does.
        if ( s_isBlob_ )
        {
          retval = new SolidBlobReader(
                s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this );
        }
        else
        {
          retval = new StringReader( getPaddedColumnString( getData(0) ) );
        }
        return retval;
    }

    public void setCharacterStream( Reader ins, int length )
        throws SQLException
    {
        s_inStream = null;
        s_value = null;
        s_ChkParValue( length );
        s_Reader = ins;
        s_length = length;
    }

    InputStream getLongStream( SolidResultSet rset )
        throws SQLException
    {
        InputStream retval = null;
        // isBlob runs first so that the blob test and the s_columnlen_ passed to the stream match
        // the current row.
        if ( isBlob() )
        {
            retval = new SolidBlobInputStream(
                s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this );
        }
        else
        {
          if( s_connection.isUTF8 )
          {
            try
            {
              // Under UTF-8 the value is decoded, padded in characters, then encoded again;
              // otherwise the raw bytes are padded directly.
              retval = new ByteArrayInputStream(
                getPaddedColumnString( getData(0) ).getBytes( "UTF-8" ) );
            }
            catch( IOException e )
            {
              s_connection.s_AddAndThrowError( "HYT00" );
            }
          }
          else
          {
            retval = new ByteArrayInputStream(
              getPaddedColumnData( getColumnData(0) ) );
          }
        }
        return retval;
    }

    public void setParameterData() throws SQLException
    {
      // Both sources null means a string-valued setter ran last; otherwise the reader is sent when
      // set, else the stream, each with s_length.
      if ( s_inStream == null && s_Reader == null )
      {
        setData();
      }
      else
      {
        if ( s_Reader == null )
        {
          setData( s_inStream, s_length );
        }
        else
        {
          setData( s_Reader, s_length );
        }
      }
    }

    public Clob getClob(SolidResultSet rset)
        throws SQLException
    {
        // The whole value is read through getString, blob path included, and copied into a
        // SerialClob.
        return new SerialClob( this.getString(rset).toCharArray() );
    }
}
