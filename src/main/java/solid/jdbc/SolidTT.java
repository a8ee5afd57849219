/*
 * Carries one time-of-day column or parameter as an ssa.SsaTime with hour, minute, second and
 * fraction fields. Getters fetch through GetTimeData into that holder and build a string, Time or
 * Timestamp from its fields. Setters go through setTm, which splits a java.util.Date into fields
 * using a Calendar. The holder reaches the statement only when setParameterData sends it under the
 * connection mutex. Read I/O failures report SQLSTATE 08S01 and write I/O failures HYT00.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;

final class
SolidTT
    extends
        SolidTA
{
    /**
     * Getters and setters share one holder, and setTm writes into its fields instead of replacing
     * it, so it has to be non-null.
     */
    private ssa.SsaTime s_value = new ssa.SsaTime();

    SolidTT(SolidConnection conn,
            int col,
            SSA_STMT hstmt)
    {
        super(conn, hstmt, col);
        SolidDriver.println("SolidTT's Constructor begin ...",3);
        this.s_columnnumber_ = col;
    }

    private ssa.SsaTime
    getData()
        throws SQLException
    {
        s_Chk();
        try {
            // The current holder is passed in and the result is assigned back, so later field
            // reads see whatever object the handler returned.
            s_value = stmtHandler_.GetTimeData(s_columnnumber_,
                                                 s_value);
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
                stmtHandler_.SetTimeParam(s_columnnumber_, s_value);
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

    // clear current data
    void s_clear(){
        // A fresh holder, so the setters that write through setTm have one to fill.
        s_value = new ssa.SsaTime();
    }

    // ResultSet
    String
    getString(SolidResultSet solidResultSet_)
        throws SQLException
    {
        // Each clock field is zero-padded to two digits, so hour 9, minute 5 and second 30 give
        // "09:05:30".
        String time = "";
        getData();
        int h = s_value.hour;
        if(h < 10){
            time += "0" + h + ":";
        }
        else{
            time += "" + h + ":";
        }

        int m = s_value.minute;
        if(m < 10){
            time += "0" + m + ":";
        }
        else{
            time += "" + m + ":";
        }

        int s = s_value.second;
        if(s < 10){
            time += "0" + s;
        }
        else{
            time += "" + s;
        }

        int f = s_value.fraction;
        if(f > 0){
            // The fraction is nanoseconds padded to nine digits, so 5000 prints as ".000005000".
            String tmp = "" + f;
            while(tmp.length() < 9)
                tmp = "0" + tmp;
            time += "." + tmp;
        }
        return time;
    }

    // Prepared Statement
    void
    setString(String inS_)
        throws SQLException
    {
        try {
            // Time.valueOf accepts only hh:mm:ss, so "10:15" or "10:15:30.5" throws and goes to
            // s_InvDt. A Time is not a Timestamp, so setTm stores fraction 0.
            Time tm = Time.valueOf(inS_);
            setTm(tm, null);
        } catch (Exception e) {
            s_InvDt();
        }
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
            // The fraction is dropped: only hour, minute and second reach createTime, with
            // calendar_ passed through, which is null from the one-argument form.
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
            // The holder has no date part, so year, month and day come from the connection's
            // client time-zone calendar. Calendar.MONTH counts from 0, hence the +1.
            java.util.Calendar tt = s_connection.getClientTimeZoneCalendar();
            time = createTimestamp(tt.get(Calendar.YEAR),
                                   (tt.get(Calendar.MONTH) + 1),
                                   tt.get(Calendar.DAY_OF_MONTH),
                                   s_value.hour,
                                   s_value.minute,
                                   s_value.second,
                                   s_value.fraction,
                                   calendar_);
        } catch (Exception e) {
            s_InvDt();
        }
        return time;
    }

    private void
    setTm(java.util.Date aDate, java.util.Calendar calendar_)
        throws SQLException
    {
        java.util.Calendar tmp = null;
        // With no caller calendar, the connection's temporary calendar decides the time zone used
        // to extract the fields.
        if(calendar_ == null)
            tmp = s_connection.getTmpCalendar();
        else
            tmp = calendar_;

        // setTime must run before the get calls. HOUR_OF_DAY yields 0 to 23, so 2 pm is stored as
        // 14.
        tmp.setTime(aDate);
        s_value.hour = tmp.get(Calendar.HOUR_OF_DAY);
        s_value.minute = tmp.get(Calendar.MINUTE);
        s_value.second = tmp.get(Calendar.SECOND);
        // Only a Timestamp carries nanoseconds, so setting a Time after a Timestamp resets the
        // fraction to 0.
        if(aDate instanceof Timestamp)
            s_value.fraction = ((Timestamp)aDate).getNanos();
        else
            s_value.fraction = 0;
    }

    // Prepared Statement
    void
    setTimestamp(Timestamp inTS_)
        throws SQLException
    {
        setTm(inTS_, null);
    }

    // Prepared Statement
    void
    setTimestamp(Timestamp inTS_,
                 Calendar cal)
        throws SQLException
    {
        setTm(inTS_, cal);
    }

    // Prepared Statement
    void
    setTime(Time time)
        throws SQLException
    {
        setTm(time, null);
    }

    // Prepared Statement
    void
    setTime(Time time,
            Calendar calendar_)
        throws SQLException
    {
        setTm(time, calendar_);
    }
}
