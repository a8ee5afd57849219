/*
 * Binds one integer-family column or parameter as an int in s_value. Getters fetch with
 * GetIntegerData and widen or narrow the result. Setters convert their input to int, reject inputs
 * that change on conversion, and check the column type's range through s_ChkParValue.
 * setParameterData then sends the value with SetIntegerParam under the connection mutex.
 */
package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.DataTruncation;
import java.sql.SQLException;
import java.sql.Types;

import ssa.SSA_STMT;
import ssa.SsaException;

final class SolidTI
    extends SolidTA
{
    private int s_value = 0;
    /**
     * SQL type from the column properties; it selects the range that s_ChkParValue applies.
     */
    private int s_columntype_;

    SolidTI( SolidConnection conn, int col, SSA_STMT hstmt, SolidColProp s_colprop )
    {
      super( conn, hstmt, col );
      s_columnnumber_ = col;
      s_columntype_ = s_colprop.s_ci_sqltype;
    }

    private int getData() throws SQLException
    {
      s_Chk();
      try
      {
        s_value = stmtHandler_.GetIntegerData( s_columnnumber_ );
      }
      catch ( SsaException ssae )
      {
        s_connection.s_AddAndThrowError( ssae );
      }
      catch ( java.io.IOException ioe )
      {
        s_connection.s_AddAndThrowError( "08S01" );
      }
      return s_value;
    }

    private void setData() throws SQLException
    {
      s_Chk();
      try
      {
        synchronized (s_connection.s_mutex)
        {
          stmtHandler_.SetIntegerParam( s_columnnumber_, s_value );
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

    /**
     * BIT and TINYINT accept -128 to 255, and SMALLINT accepts -32768 to 65535, so both signed and
     * unsigned readings pass. Other types get no range test. When lose is true the caller lost
     * a fractional part, and the DataTruncation is thrown even if the range is fine.
     */
    private void s_ChkParValue( boolean lose ) throws SQLException
    {
      boolean isOk = true;
      // Reported as the data size in the DataTruncation.
      int maxcol = 10;
      switch ( s_columntype_ )
      {
        case Types.BIT :
        case Types.TINYINT :
          isOk = ( s_value <= 255 );
          if ( isOk )
            isOk = ( s_value >= -128 );
          break;
        case Types.SMALLINT :
          isOk = ( s_value <= 65535 );
          if ( isOk )
            isOk = ( s_value >= -32768 );
          break;
        case Types.INTEGER :
          isOk = ( s_value == ( s_value & 0xffffffff ));
          break;
        default:
      }
      if ( ( ! isOk ) || lose )
      {
        throw new DataTruncation( s_columnnumber_ + 1, true, false,
          maxcol, s_columnlen_ );
      }
    }

    String getString( SolidResultSet rset ) throws SQLException
    {
      return Integer.toString( getData() );
    }

    void setString( String s ) throws SQLException
    {
      try
      {
        // Integer.parseInt rejects decimals and spaces, so "12.0" or " 12" maps to s_InvAss.
        s_value = Integer.parseInt( s );
      }
      catch ( Exception e ) // value unsuitable for int type
      {
        s_InvAss();
      }
      s_ChkParValue( false );
    }

    boolean getBoolean( SolidResultSet rset ) throws SQLException
    {
      return getData() != 0;
    }

    void setBoolean( boolean b ) throws SQLException
    {
      // 0 and 1 fit every range s_ChkParValue accepts, so no check follows; the same holds for any
      // byte in setByte.
      s_value = b ? 1 : 0;
    }

    byte getByte( SolidResultSet rset ) throws SQLException
    {
      getData();
      // The 8-bit mask goes to s_ChkInt before the narrowing cast.
      s_ChkInt( rset, s_value, 0xffL );
      return (byte)s_value;
    }

    void setByte( byte byt ) throws SQLException
    {
      s_value = byt;
    }

    short getShort( SolidResultSet rset ) throws SQLException
    {
      getData();
      s_ChkInt( rset, s_value, 0xffffL );
      return (short)s_value;
    }

    void setShort( short shrt ) throws SQLException
    {
      s_value = shrt;
      s_ChkParValue( false );
    }

    int getInt( SolidResultSet rset ) throws SQLException
    {
      getData();
      s_ChkInt( rset, s_value, -1L );
      return s_value;
    }

    void setInt( int i ) throws SQLException
    {
      s_value = i;
      s_ChkParValue( false );
    }

    long getLong( SolidResultSet rset ) throws SQLException
    {
      getData();
      // Every int fits in a long, so no range check is needed.
      return s_value;
    }

    void setLong( long l ) throws SQLException
    {
      // Narrowing and then comparing catches overflow: 3000000000L casts to -1294967296, differs,
      // and goes to s_InvAss.
      s_value = (int)l;
      if ( l != s_value )
        s_InvAss();
      s_ChkParValue( false );
    }

    float getFloat( SolidResultSet rset ) throws SQLException
    {
      getData();
      // Widening to float is exact only up to 2^24 in magnitude; 16777217 comes back as
      // 16777216.0.
      return s_value;
    }

    void setFloat( float f ) throws SQLException
    {
      // The cast truncates toward zero, so 2.5f becomes 2, lose is true, and DataTruncation
      // follows even though 2 is in range.
      s_value = (int)f;
      boolean lose = ( f != s_value );
      s_ChkParValue( lose );
    }

    double getDouble( SolidResultSet rset ) throws SQLException
    {
      getData();
      return s_value;
    }

    void setDouble( double d ) throws SQLException
    {
      s_value = (int)d;
      boolean lose = ( d != s_value );
      s_ChkParValue( lose );
    }

    BigDecimal getBigDecimal( SolidResultSet rset, int scale ) throws SQLException
    {
      getData();
      try
      {
        // Converting an int to double is exact, so the BigDecimal holds the integer at scale 0
        // before rescaling.
        return new BigDecimal((double)s_value).setScale( scale );
      }
      catch ( NumberFormatException nfe )
      {
        s_InvAss();
      }
      return null;
    }

    BigDecimal getBigDecimal( SolidResultSet rset ) throws SQLException
    {
      getData();
      try
      {
        return new BigDecimal((double)s_value);
      }
      catch ( NumberFormatException nfe )
      {
        s_InvAss();
      }
      return null;
    }

    void setBigDecimal( BigDecimal bd ) throws SQLException
    {
      // A positive scale adds warning S1094 even for 5.00, which then passes the comparison below
      // because compareTo ignores scale.
      if ( bd.scale() > 0 )
      {
        s_connection.s_AddWarning( "S1094" );
      }

      // intValue drops the fraction, so 5.5 gives 5, compares unequal, and goes to s_InvAss.
      s_value = bd.intValue();

      if ( bd.compareTo( BigDecimal.valueOf( s_value )) != 0 )
      {
        s_InvAss();
      }
    }

    public void setParameterData() throws SQLException
    {
        setData();
    }

} // end class SolidTI
