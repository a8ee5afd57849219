/*
 * Carries one timestamp column or parameter as an ssa.SsaTimestamp with year, month, day, hour,
 * minute, second and fraction fields. Getters fetch through GetTimestampData into that holder,
 * then build a string, Date, Time or Timestamp from the fields each one needs. Setters send every
 * java.sql date type through setTs, which fills the fields according to the argument's runtime
 * class. setParameterData sends the holder under the connection mutex, and s_clear swaps in a new
 * empty holder. Read I/O failures report SQLSTATE 08S01 and write I/O failures HYT00.
 */
package solid.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;

final class
SolidTTs
    extends
        SolidTA
{
    /**
     * One holder is shared by getters and setters, and setTs writes its fields in place.
     */
    private ssa.SsaTimestamp s_value = new ssa.SsaTimestamp();

    SolidTTs(SolidConnection conn,
             int col,
             SSA_STMT hstmt)
    {
        super(conn, hstmt, col);
        SolidDriver.println("SolidTTs' Constructor begin ...",3);
        this.s_columnnumber_ = col;
    }

    private ssa.SsaTimestamp
    getData()
        throws SQLException
    {
        s_Chk();

        try {
            // The current holder is passed in and the result is assigned back, so the field reads
            // that follow use whatever object the handler returned.
            s_value = stmtHandler_.GetTimestampData(s_columnnumber_, s_value);
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        } catch (java.io.IOException e){
            s_connection.s_AddAndThrowError("08S01");
        }
        return s_value;
    }

    private void
    setData()
        throws SQLException
    {
        s_Chk();

        try {
            // now we need synchronize to make sure the data sending out
            synchronized(s_connection.s_mutex) {
                stmtHandler_.SetTimestampParam(s_columnnumber_, s_value);
            }

        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        } catch (java.io.IOException e){
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    public void
    setParameterData()
        throws SQLException
    {
        setData();
    }

    void s_clear(){
        // Replaces the holder instead of zeroing its fields, so any other reference to the old
        // holder keeps its values.
        s_value = new ssa.SsaTimestamp();
    }

    // ResultSet
    String
    getString(SolidResultSet solidResultSet_)
        throws SQLException
    {
        getData();
        // pad each field with leading zeros, e.g. 1 => 01
        String date = "" + s_value.year;
        // The year is zero-padded to four digits, so 987 becomes "0987"; month through second are
        // padded to two, so 3 becomes "03".
        while(date.length() < 4)
            date = "0" + date;
        String temp = (s_value.month < 10) ? "0" : "";
        date +=  "-" + temp + s_value.month;
        temp = (s_value.day < 10) ? "0" : "";
        date += "-" + temp + s_value.day;

        temp = (s_value.hour < 10) ? "0" : "";
        date +=  " " + temp + s_value.hour;

        temp = (s_value.minute < 10) ? "0" : "";
        date += ":" + temp + s_value.minute;

        temp = (s_value.second < 10) ? "0" : "";
        date += ":" + temp + s_value.second;

        // The fraction is always printed with nine digits, so 0 gives ".000000000" and 5 gives
        // ".000000005", whereas SolidTT.getString omits a zero fraction.
        String tmp = "" + s_value.fraction;
        while(tmp.length() < 9)
            tmp = "0" + tmp;
        date += "." + tmp;
        return date;
    }

    // Prepared Statement
    void
    setString(String inS_)
        throws SQLException
    {
        try {
            // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss with an optional fraction of up to
            // nine digits, so a date-only or time-only string throws and goes to s_InvDt.
            Timestamp ts = Timestamp.valueOf(inS_);
            setTs(ts, null);
        } catch (Exception e) {
            s_InvDt();
        }
    }

    // ResultSet
    java.sql.Date
    getDate(SolidResultSet solidResultSet_)
        throws java.sql.SQLException
    {
        return getDate(solidResultSet_, null);
    }

    // ResultSet
    java.sql.Date
    getDate(SolidResultSet solidResultSet_,
            java.util.Calendar calendar_)
        throws SQLException
    {
        java.sql.Date aDate = null;
        try{
            getData();
            // Only the date fields are used; the clock fields and the fraction are ignored.
            aDate = createDate(s_value.year, s_value.month, s_value.day, calendar_);
        }
        catch (Exception e) {
            s_InvDt();
        }
        return aDate;
    }

    // ResultSet
    java.sql.Time
    getTime(SolidResultSet solidResultSet_)
        throws java.sql.SQLException
    {
        return getTime(solidResultSet_, null);
    }

    // ResultSet
    java.sql.Time
    getTime(SolidResultSet solidResultSet_,
            java.util.Calendar calendar_)
        throws SQLException
    {
        java.sql.Time aTime = null;
        try {
            getData();
            // The fraction is dropped, as a Time built here has whole-second precision.
            aTime = createTime(s_value.hour, s_value.minute, s_value.second, calendar_);
        }
        catch (Exception e) {
            s_InvDt();
        }
        return aTime;
    }

    // ResultSet
    java.sql.Timestamp
    getTimestamp(SolidResultSet solidResultSet_)
        throws java.sql.SQLException
    {
        return (getTimestamp(solidResultSet_, null));
    }

    // ResultSet
    java.sql.Timestamp
    getTimestamp(SolidResultSet solidResultSet_,
                 java.util.Calendar calendar_)
        throws java.sql.SQLException
    {
        java.sql.Timestamp time = null;
        try {
            getData();
            time = createTimestamp(s_value.year, s_value.month, s_value.day,
                                   s_value.hour, s_value.minute, s_value.second, s_value.fraction,
                                   calendar_);
        } catch (Exception e) {
            s_InvDt();
        }
        return time;
    }

    private void
    setTs(java.util.Date aDate, java.util.Calendar calendar_)
        throws SQLException
    {
        java.util.Calendar tmp = null;
        // Timestamp and Time extend java.util.Date, not java.sql.Date, so a caller calendar is
        // used for those two. A java.sql.Date always uses the connection's temporary calendar.
        if(calendar_ != null && !(aDate instanceof Date))
            tmp = calendar_;
        else
            tmp = s_connection.getTmpCalendar();

        tmp.setTime(aDate);

        // The branches cannot overlap, because Timestamp, Time and java.sql.Date are sibling
        // subclasses of java.util.Date; any other java.util.Date falls through to s_InvDt.
        if(aDate instanceof Timestamp){
            s_value.year = tmp.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so January is stored as 1.
            s_value.month = tmp.get(Calendar.MONTH) + 1;
            s_value.day = tmp.get(Calendar.DAY_OF_MONTH);
            s_value.hour = tmp.get(Calendar.HOUR_OF_DAY);
            s_value.minute = tmp.get(Calendar.MINUTE);
            s_value.second = tmp.get(Calendar.SECOND);
            // Nanoseconds come from the Timestamp itself, because the calendar only resolves
            // milliseconds; a value such as 123456789 is kept whole.
            s_value.fraction = ((Timestamp)aDate).getNanos();
        }
        else if(aDate instanceof Time){
            // need to set date with CURRENT_DATE..
            java.util.Calendar tt = s_connection.getClientTimeZoneCalendar();
            // The date fields come from the client time-zone calendar, while the clock fields come
            // from tmp, which is the caller's calendar or the temporary one.
            s_value.year = tt.get(Calendar.YEAR);
            s_value.month= (tt.get(Calendar.MONTH) + 1);
            s_value.day = tt.get(Calendar.DAY_OF_MONTH);
            s_value.hour = tmp.get(Calendar.HOUR_OF_DAY);
            s_value.minute = tmp.get(Calendar.MINUTE);
            s_value.second = tmp.get(Calendar.SECOND);
            s_value.fraction = 0;
        }
        else if (aDate instanceof Date){
            s_value.year = tmp.get(Calendar.YEAR);
            s_value.month = tmp.get(Calendar.MONTH) + 1;
            s_value.day = tmp.get(Calendar.DAY_OF_MONTH);
            // A Date stores zero for every clock field and the fraction, so the sent value is
            // midnight at the start of that day.
            s_value.hour = 0;
            s_value.minute = 0;
            s_value.second = 0;
            s_value.fraction = 0;
        }
        else
            s_InvDt();
    }

    // Prepared Statement
    void
    setTimestamp(Timestamp inTS_)
        throws SQLException
    {
        setTs(inTS_, null);
    }

    // Prepared Statement
    void
    setTimestamp(Timestamp inTS_,
                 Calendar cal)
        throws SQLException
    {
        setTs(inTS_, cal);
    }

    // Prepared Statement
    void
    setDate(Date inD_)
        throws SQLException
    {
        setTs(inD_, null);
    }

    // Prepared Statement
    void
    setDate(Date inD_,
            Calendar cal)
        throws SQLException
    {
        // cal ends up unused here, since setTs always picks the temporary calendar for a
        // java.sql.Date.
        setTs(inD_, cal);
    }


    // Prepared Statement
    void
    setTime(Time time)
        throws SQLException
    {
        setTs(time, null);
    }

    // Prepared Statement
    void
    setTime(Time time,
            Calendar calendar_)
        throws SQLException
    {
        // The date part is not taken from the Time; setTs fills it from the client time-zone
        // calendar.
        setTs(time, calendar_);
    }

}
