/*
 * Carries one column or parameter as a double. Getters fetch through GetDoubleData and then
 * narrow, format or wrap the result. Setters only widen their argument into s_value.
 * setParameterData sends that value with SetDoubleParam under the connection mutex, and s_clear
 * resets the pending value to 0. Read I/O failures report SQLSTATE 08S01 and write I/O failures
 * HYT00.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

import ssa.SSA_STMT;
import ssa.SsaException;

final class
SolidTR
    extends
        SolidTA
{
    /**
     * Serves both as the pending parameter and as the last fetched value, so a getter call
     * overwrites what a setter stored.
     */
    private double s_value = 0;

    SolidTR(SolidConnection conn,
            int col,
            SSA_STMT hstmt)
    {
        super(conn, hstmt, col);
        this.s_columnnumber_ = col;
    }

    private double
    getData()
        throws SQLException
    {
        s_Chk();
        try {
            s_value = stmtHandler_.GetDoubleData(s_columnnumber_);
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
                stmtHandler_.SetDoubleParam(s_columnnumber_, s_value);
            }

        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        } catch (java.io.IOException e){
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    // clear current data
    void s_clear(){
        s_value = 0;
    }

    // ResultSet
    String
    getString(SolidResultSet solidResultSet_)
        throws SQLException
    {
        // Double.toString switches to exponent form from 10^7 upward, so 10000000.0 prints as
        // "1.0E7" while 0.001 prints as "0.001".
        return Double.toString(getData());
    }

    // Prepared Statement
    void
    setString(String inS_)
        throws SQLException
    {
        try {
            // Any parse failure, including a null string, skips the assignment and goes to
            // s_InvAss.
            s_value = Double.valueOf(inS_).doubleValue();
        } catch (Exception e) {
            s_InvAss();
        }
    }

    // ResultSet
    boolean
    getBoolean(SolidResultSet solidResultSet_)
        throws SQLException
    {
        // Only 0.0 and -0.0 compare equal to 0, so 0.1 is true and NaN is also true.
        if(getData() == 0){
            return false;
        } else {
            return true;
        }
    }

    // Prepared Statement
    void
    setBoolean(boolean inB_)
        throws SQLException
    {
        if(inB_)
            s_value = 1;
        else
            s_value = 0;
    }

    // ResultSet
    byte
    getByte(SolidResultSet solidResultSet_)
        throws SQLException
    {
        // getData is called once for the range check and again for the returned value.
        ChkDoubleToByte(solidResultSet_, getData());
        return (byte)getData();
    }

    // Prepared Statement
    void
    setByte(byte inB_)
        throws SQLException
    {
        s_value = inB_;
    }

    // ResultSet
    short
    getShort(SolidResultSet solidResultSet_)
        throws SQLException
    {
        double tmp = getData();
        ChkDoubleToShort(solidResultSet_, tmp);
        // A double-to-short cast passes through int: 70000.0 becomes 70000, then keeps its low 16
        // bits, giving 4464.
        return (short)tmp;
    }

    // Prepared Statement
    void
    setShort(short inS_)
        throws SQLException
    {
        s_value = inS_;

    }

    // ResultSet
    int
    getInt(SolidResultSet solidResultSet_)
        throws SQLException
    {
        double tmp = getData();
        ChkDoubleToInt(solidResultSet_, tmp);
        // A double-to-int cast truncates toward zero and saturates, e.g. -2.9 gives -2 and 3.0E9
        // gives 2147483647.
        return (int)tmp;
    }

    // Prepared Statement
    void
    setInt(int inI_)
        throws SQLException
    {
        s_value = inI_;
    }

    // ResultSet
    long
    getLong(SolidResultSet solidResultSet_)
        throws SQLException
    {
        ChkDoubleToLong(solidResultSet_, getData());
        return (long)getData();
    }

    // Prepared Statement
    void
    setLong(long inL_)
        throws SQLException
    {
        s_value = inL_;
    }

    // ResultSet
    float
    getFloat(SolidResultSet solidResultSet_)
        throws SQLException
    {
        // Narrowing to float rounds to about 7 significant digits.
        return (float)getData();
    }

    // Prepared Statement
    void
    setFloat(float inF_)
        throws SQLException
    {
        s_value = inF_;
    }

    // ResultSet
    double
    getDouble(SolidResultSet solidResultSet_)
        throws SQLException
    {
        return getData();
    }

    // Prepared Statement
    void
    setDouble(double inD_)
        throws SQLException
    {
        s_value = inD_;
    }

    // ResultSet
    BigDecimal
    getBigDecimal(SolidResultSet solidResultSet_,
                  int scale)
        throws SQLException
    {
        try {
            getData();
            // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
            // 0.1000000000000000055511151231257827021181583404541015625, which is 0.10 at scale 2.
            // NaN or infinity throws NumberFormatException and goes to s_InvAss.
            BigDecimal s = new BigDecimal(getData());
            return s.setScale(scale, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            s_InvAss();
            return null;
        }
     }

    // ResultSet
    BigDecimal
    getBigDecimal(SolidResultSet solidResultSet_)
        throws SQLException
    {
        try {
            getData();
            // No scale is applied, so the full exact binary expansion of the double is returned.
            return new BigDecimal(getData());
        } catch (NumberFormatException e) {
            s_InvAss();
            return null;
        }
    }

    // Prepared Statement
    void
    setBigDecimal(BigDecimal inBD_)
        throws  SQLException
    {
        // doubleValue rounds to the nearest double, so digits beyond about 17 significant places
        // are lost.
        s_value = inBD_.doubleValue();
    }

    public void
    setParameterData()
        throws SQLException
    {
        setData();
    }
}
