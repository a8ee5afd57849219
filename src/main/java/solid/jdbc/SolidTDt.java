/*
 * Binds one DATE column or parameter through an SsaDate held in s_value. Getters refresh s_value
 * with GetDateData and build a string, Date or Timestamp from its year, month and day. Setters
 * fill s_value from a Calendar, and setParameterData sends it with SetDateParam under the
 * connection mutex.
 */
package solid.jdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaDate;
import ssa.SsaException;

final class SolidTDt
    extends SolidTA
{
    /**
     * Shared by reads and writes, so a fetch overwrites any value set for the parameter.
     */
    private SsaDate s_value = new SsaDate();

    SolidTDt( SolidConnection conn, int col, SSA_STMT hstmt )
    {
        super( conn, hstmt, col );
        s_columnnumber_ = col;
    }

    private SsaDate getData() throws SQLException
    {
        s_Chk();
        try
        {
            // The current SsaDate is passed in and the one returned is kept.
            s_value = stmtHandler_.GetDateData( s_columnnumber_, s_value );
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
                stmtHandler_.SetDateParam( s_columnnumber_, s_value );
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

    public void setParameterData() throws SQLException
    {
        setData();
    }

    void s_clear()
    {
    }

    String getString( SolidResultSet rset ) throws SQLException
    {
        // getData runs first in this expression, so the month and day read below come from the
        // same fetch; year 987, month 3, day 7 gives "0987-03-07".
        String year = Integer.toString( getData().year );

        while ( year.length() < 4 )
          year = "0" + year;

        String month = s_value.month < 10 ?
          ("0" + s_value.month) : Integer.toString( s_value.month );

        String day = s_value.day < 10 ?
          ("0" + s_value.day) : Integer.toString( s_value.day );

        return year + "-" + month + "-" + day;
    }

    void setString( String s ) throws SQLException
    {
      try
      {
        // Date.valueOf wants yyyy-[m]m-[d]d; bad text maps to s_InvDt.
        setDt( Date.valueOf(s), null );
      }
      catch ( Exception e )
      {
        s_InvDt();
      }
    }

    Date getDate( SolidResultSet rset ) throws SQLException
    {
      return getDate( rset, null );
    }

    Date getDate( SolidResultSet rset, Calendar cal ) throws SQLException
    {
        Date dt = null;
        try
        {
          getData();
          // cal is not used here; createDate gets null.
          dt = createDate( s_value.year,
            s_value.month, s_value.day, null );
        }
        catch ( Exception e )
        {
            s_InvDt();
        }
        return dt;
    }

    Timestamp getTimestamp( SolidResultSet rset ) throws SQLException
    {
        return getTimestamp( rset, null );
    }

    Timestamp getTimestamp( SolidResultSet rset, Calendar cal )
        throws SQLException
    {
        Timestamp ts = null;

        try
        {
          getData();
          // The time-of-day fields are zero because only the date parts are stored.
          ts = createTimestamp( s_value.year, s_value.month, s_value.day,
                        0, 0, 0, 0, null );
        }
        catch ( Exception e )
        {
            s_InvDt();
        }
        return ts;
    }

    private void setDt( java.util.Date dt, Calendar cal ) throws SQLException
    {
      Calendar defcal = null;
      // A java.sql.Date always uses the connection's temporary calendar, so only the Timestamp
      // setters apply a caller's calendar.
      if( cal != null && !( dt instanceof Date ) )
        defcal = cal;
      else
        defcal = s_connection.getTmpCalendar();
      defcal.setTime( dt );
      s_value.year = defcal.get( Calendar.YEAR );
      // Calendar months start at 0 and SsaDate months at 1, so MONTH 0 is stored as 1; any time of
      // day in a Timestamp is dropped.
      s_value.month = defcal.get( Calendar.MONTH ) + 1;
      s_value.day = defcal.get( Calendar.DATE );
    }

    void setDate( Date date ) throws SQLException
    {
      setDt( date, null );
    }

    public void setDate( Date date, Calendar cal )
      throws SQLException
    {
      setDt( date, cal );
    }

    void setTimestamp( Timestamp ts ) throws SQLException
    {
      setDt( ts, null );
    }

    void setTimestamp( Timestamp ts, Calendar cal ) throws SQLException
    {
      setDt( ts, cal );
    }

}
