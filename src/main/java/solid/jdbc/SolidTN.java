/*
 * Carries one numeric column or parameter as decimal text. Each ResultSet getter fetches the text
 * through stmtHandler_.GetDecimalData and converts it. Each PreparedStatement setter only converts
 * its argument to text in s_value. Nothing reaches the statement until setParameterData runs
 * setData, so setters must come first, and the last setter called before that is the one sent.
 * Read I/O failures are reported with SQLSTATE 08S01 and write I/O failures with HYT00.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

import ssa.SSA_STMT;
import ssa.SsaException;

final class
SolidTN
    extends
        SolidTA
{
    /**
     * Holds both the pending parameter text and the last fetched text, so any getter call replaces
     * what a setter stored; getters return 0 or null when it is null after a fetch.
     */
    private String s_value = null;

    SolidTN(SolidConnection conn,
            int col,
            SSA_STMT hstmt)
    {
        super(conn, hstmt, col);
        this.s_columnnumber_ = col;
    }

    private String
    getData()
        throws SQLException
    {
        s_Chk();
        try {
            // The fetched text is kept in s_value as well as returned, and the numeric getters
            // below read s_value directly after calling this.
            s_value = stmtHandler_.GetDecimalData(s_columnnumber_);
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
                // The lock is the connection's mutex, so parameter sends from every column sharing
                // that connection are serialized; getData takes no such lock.
                stmtHandler_.SetDecimalParam(s_columnnumber_, s_value);
            }

        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        } catch (java.io.IOException e){
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    // ResultSet
    String
    getString(SolidResultSet solidResultSet_)
        throws SQLException
    {
        return getData();
    }

    // Prepared Statement
    void
    setString(String inS_)
        throws SQLException
    {
        s_value = inS_;
    }

    // ResultSet
    boolean
    getBoolean(SolidResultSet solidResultSet_)
        throws SQLException
    {
        // Goes through getLong, so only the integer part counts: "0.7" gives 0 and is false, while
        // "-3.2" gives -3 and is true.
        return (getLong(solidResultSet_) != 0);
    }

    // Prepared Statement
    void
    setBoolean(boolean inB_)
        throws SQLException
    {
        // Stored as the text " 1" or " 0", with a leading space.
        s_value = (inB_ ? " 1" : " 0");
    }

    // ResultSet
    byte
    getByte(SolidResultSet solidResultSet_)
        throws SQLException
    {
        long ret = getLong(solidResultSet_);
        s_ChkInt(solidResultSet_, ret, 255L);
        // The (byte) cast keeps only the low 8 bits, e.g. 300 becomes 44, so any range handling
        // has to happen in s_ChkInt before it.
        return (byte)ret;
    }

    // Prepared Statement
    void
    setByte(byte inB_)
        throws SQLException
    {
        s_value = String.valueOf(inB_);
    }

    // ResultSet
    short
    getShort(SolidResultSet solidResultSet_)
        throws SQLException
    {
        long ret = getLong(solidResultSet_);
        s_ChkInt(solidResultSet_, ret, 65535L);
        // The (short) cast keeps only the low 16 bits, e.g. 70000 becomes 4464.
        return (short)ret;
    }

    // Prepared Statement
    void
    setShort(short inS_)
        throws SQLException
    {
        s_value = String.valueOf(inS_);
    }

    // ResultSet
    int
    getInt(SolidResultSet solidResultSet_)
        throws SQLException
    {
        long ret = getLong(solidResultSet_);
        s_ChkInt(solidResultSet_, ret, -1L);
        return (int)ret;
    }

    // Prepared Statement
    void
    setInt(int inI_)
        throws SQLException
    {
        s_value = String.valueOf(inI_);
    }
    
    // ResultSet
    long
    getLong(SolidResultSet solidResultSet_)
        throws SQLException
    {
        long l = 0;
        getData();
        if (s_value == null) return 0;
        String s = s_value;
        // The integer part is everything before the first dot, with no rounding, so "12.9" yields
        // 12 and "-12.9" yields -12.
        int len = s_value.length(), i = s.indexOf(".");
        if (i != -1) {
            s = s.substring(0, i);
        }

        // Warns only when more than one character is cut off. "12.5" has trimmed length 4 and
        // integer part "12", so it warns with length 4 and count 3. "12." loses only the dot and
        // does not warn.
        if(s.length() < (s_value.trim().length() - 1))
            solidResultSet_.DataTruncWrn(s_columnnumber_, len, len - s.length() + 1);

        try {
            // Text with an exponent, surrounding spaces or a value beyond the long range fails to
            // parse and goes to s_InvAss; l is still 0 at that point.
            l = Long.parseLong(s);
        } catch (NumberFormatException e) {
            s_InvAss();
        }
        return l;
    }

    // Prepared Statement
    void
    setLong(long inL_)
        throws SQLException
    {
        s_value = String.valueOf(inL_);
    }

    // ResultSet
    float
    getFloat(SolidResultSet solidResultSet_)
        throws SQLException
    {
        float f = 0;
        try {
            getData();
            if (s_value == null) return 0;
            // Catching RuntimeException covers the NumberFormatException from Float.valueOf; a
            // successful parse is rounded to float precision.
            f = Float.valueOf(s_value).floatValue();
        }  catch (RuntimeException e) {
            s_InvAss();
        }
        return f;
    }

    // Prepared Statement
    void
    setFloat(float inF_)
        throws SQLException
    {
        s_value = String.valueOf(inF_);
    }

    // ResultSet
    double
    getDouble(SolidResultSet solidResultSet_)
        throws SQLException
    {
        double d = 0;
        try {
            getData();
            if (s_value == null) return 0;
            d = Double.valueOf(s_value).doubleValue();
        }  catch (RuntimeException e) {
            s_InvAss();
        }
        return d;
    }

    // Prepared Statement
    void
    setDouble(double inD_)
        throws SQLException
    {
        s_value = String.valueOf(inD_);
    }

    // ResultSet
    BigDecimal
    getBigDecimal(SolidResultSet solidResultSet_,
                         int scale)
        throws SQLException
    {
        try {
            getData();
            if (s_value == null) return null;
            BigDecimal s = new BigDecimal(s_value);
            // ROUND_HALF_UP rounds ties away from zero: "2.345" at scale 2 gives 2.35 and "-2.345"
            // gives -2.35, while a larger scale pads with zeros.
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
            if (s_value == null) return null;
            // The scale of the text is kept, e.g. "1.50" gives scale 2.
            return new BigDecimal(s_value);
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
        // The BigDecimal's own text is stored, so its scale is sent along with it.
        s_value = inBD_.toString();
    }


    public void
    setParameterData()
        throws SQLException
    {
        // Sends whatever the most recent setter left in s_value.
        setData();
    }
}
