/*
 * Binds and reads one text column or parameter of a statement as Unicode strings, converting to
 * and from numbers, dates, booleans and byte or character streams. Reads go through getData, which
 * fetches a slice of the column from the statement handler into s_value. Columns at least blobsize
 * long are read in blobsize chunks or through blob streams and readers. Each setter keeps the
 * value in one of s_value, s_inStream or s_Reader and nulls the others, and setParameterData later
 * sends whichever is set. Most setters first check the length against the column length and throw
 * DataTruncation when it is exceeded.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import ssa.SsaException;

final class SolidTW extends SolidTA {

    /**
     * Last value fetched by getData or isBlob, or the pending string parameter; null while a
     * stream or reader parameter is pending.
     */
    private String s_value;

    /**
     * Cap on returned characters, where 0 means no cap; taken from the statement at construction
     * and replaceable through setMaxFieldSize.
     */
    private int maxfieldsize = 0;
    private InputStream s_inStream = null;
    private Reader s_Reader = null;
    /**
     * Declared length of the pending stream or reader parameter: bytes for the input streams,
     * characters for the reader.
     */
    private int s_length = 0;
    /**
     * True only for the StringReader created by setString, so setParameterData can rewind it after
     * sending.
     */
    private boolean s_readerisresettable = false;
    /**
     * Column length from the column properties; it is the limit for parameter values and the fetch
     * size for non-blob reads.
     */
    private int s_columnlen_;
    /**
     * Starts equal to s_columnlen_ and is used only as the padding width.
     */
    private int s_colmaxlen_;
    private int s_colsqltype_;

    SolidTW(SolidConnection connection, int columnNumber, SolidStatement statement, SolidColProp colProp) {
        super(connection, statement.s_stmtHandler, columnNumber);
        SolidDriver.println("SolidTW' Consdtructor begin ... ", 3);
        s_columnlen_ = colProp.s_ci_len;
        s_colmaxlen_ = colProp.s_ci_len;
        s_colsqltype_ = colProp.s_ci_sqltype;
        // A column whose declared length reaches the connection's blobsize is handled as a blob
        // from the start; isBlob can re-evaluate this from the actual data.
        s_isBlob_ = (s_columnlen_ >= s_connection.blobsize);
        try {
            // If the statement's limit cannot be read, the error is logged and maxfieldsize stays
            // 0, so reads are uncapped.
            maxfieldsize = statement.getMaxFieldSize();
        } catch (SQLException e) {
	    SolidDriver.println(e, "Exception", 2);
        }
    }

    void setMaxFieldSize(int maxv) {
        maxfieldsize = maxv;
    }

    /**
     * Fetches up to blobsize characters from offset 0 and marks the column as a blob only when a
     * full blobsize chunk comes back; with blobsize 100, a 40-character value gives false.
     * Overwrites both s_value and the cached s_isBlob_.
     */
    boolean isBlob() throws SQLException {
        s_Chk();
        try {
            s_value = stmtHandler_.GetUNICODEData(s_columnnumber_, 0, s_connection.blobsize);
        } catch (SsaException ex) {
            s_connection.s_AddAndThrowError(ex);
        } catch (IOException ex) {
            s_connection.s_AddAndThrowError("08S01");
        }
        return (s_isBlob_ = (s_value.length() >= s_connection.blobsize));
    }

    /**
     * Fetches from the given character offset into s_value, asking for blobsize characters for
     * blobs and the column length otherwise, and returns the text cut to maxfieldsize when that is
     * set and shorter. Chunk readers use s_value, which stays uncut.
     */
    private String getData(int offset) throws SQLException {
        s_Chk();
        SolidDriver.println("SolidTW.getData(int) begin ... ", 4);

        int max = (s_isBlob_ ? s_connection.blobsize : s_columnlen_);
        try {
            s_value = stmtHandler_.GetUNICODEData(s_columnnumber_, offset, max);
        } catch (SsaException ex) {
            s_connection.s_AddAndThrowError(ex);
        } catch (IOException ex) {
            s_connection.s_AddAndThrowError("08S01");
        }
        int length = s_value.length();

        // Cutting applies only to values shorter than blobsize; a full-size chunk longer than the
        // cap raises an error instead. Example: maxfieldsize 10 and a 25-character value return
        // its first 10 characters.
        if ((maxfieldsize != 0) && (maxfieldsize < length)) {
            if (length >= s_connection.blobsize) {
                s_connection.s_AddAndThrowError("Unexpected big buffer.", "0", -1);
            }
            return s_value.substring(0, maxfieldsize);
        }
        return s_value;
    }

    /**
     * Sends the pending string while holding the connection mutex; strings failing the isUTF16
     * check are rejected with D1009, and I/O failures are reported as HYT00.
     */
    private void setData() throws SQLException {
        s_Chk();
        try {
            synchronized (s_connection.s_mutex) {
                if (isUTF16(s_value)) {
                    stmtHandler_.SetUNICODEParam(s_columnnumber_, s_value);
                } else {
                    s_connection.s_AddAndThrowError("D1009");
                }
            }
        } catch (SsaException ex) {
            s_connection.s_AddAndThrowError(ex);
        } catch (IOException ex) {
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    int getInstanceType() {
        return 3;
    }

    /**
     * Parameter index in the DataTruncation is one-based, hence the +1.
     */
    private void s_ChkParValue() throws SQLException {
        if (s_value.length() > s_columnlen_) {
            throw new DataTruncation(s_columnnumber_ + 1, true, false, s_value.length(), s_columnlen_);
        }
    }

    /**
     * Same check for a declared stream or reader length, before any data is read.
     */
    private void s_ChkParValue(int length) throws SQLException {
        if (length > s_columnlen_) {
            throw new DataTruncation(s_columnnumber_ + 1, true, false, length, s_columnlen_);
        }
    }

    private String getPaddedColumnString(String str) {
        if (s_connection.useCharPadding) {
            // Fixed-length wide character columns are padded with blanks up to the column length
            if (s_colsqltype_ == -8) {
                // Width is the column's maximum length, or maxfieldsize when that is set and
                // smaller. Example: width 10 and "abc" give "abc" plus 7 blanks; a string at or
                // past the width is returned unchanged.
                int icolen = (((maxfieldsize != 0) && (maxfieldsize < s_colmaxlen_)) ? maxfieldsize : s_colmaxlen_);
                int padlen = icolen - str.length();
                if (padlen > 0) {
                    char[] chararray = new char[padlen];
                    for (int ii = 0; ii < padlen; ii++) {
                        chararray[ii] = ' ';
                    }
                    str = (new StringBuffer().append(str).append(new String(chararray))).toString();
                }
            }
        }
        return str;
    }

    /**
     * Short columns are read in one call and padded. Blob columns are read in blobsize chunks at
     * increasing offsets until a chunk is shorter than blobsize: with blobsize 100, a
     * 250-character value takes 100, 100 and 50, and a 200-character value ends on an empty third
     * chunk. No padding is applied on the chunked path.
     */
    String getString(SolidResultSet ignore) throws SQLException {
        if (!s_isBlob_) {
            return getPaddedColumnString(getData(0));
        }
        StringBuffer buf = new StringBuffer("");
        int offset = 0;
        int sw_available;

        do {
            getData(offset);
            sw_available = s_value.length();
            if (sw_available > 0) {
                buf.append(s_value);
                offset += sw_available;
            }
        } while (sw_available >= s_connection.blobsize);
        return buf.toString();
    }

    void setString(String x) throws SQLException {
        // Strings of blobsize or more go through a character stream. The resettable flag is set
        // after setCharacterStream, which clears it, so this StringReader can be rewound after
        // each send.
        if (x.length() >= s_connection.blobsize) {
            setCharacterStream(new StringReader(x), x.length());
            s_readerisresettable = true;
        } else {
            s_inStream = null;
            s_Reader = null;
            s_value = x;
            s_ChkParValue();
        }
    }

    /**
     * Any nonzero integer, such as 2 or -1, reads as true; non-integer text takes getLong's error
     * path.
     */
    boolean getBoolean(SolidResultSet ignore) throws SQLException {
        if (getLong(ignore) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Stores the text 1 or 0 with no length check.
     */
    void setBoolean(boolean x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        if (x) {
            s_value = String.valueOf(1);
        } else {
            s_value = String.valueOf(0);
        }
    }

    byte getByte(SolidResultSet ignore) throws SQLException {
        long result = getLong(ignore);
        // The range check against 255 is left to s_ChkInt before the narrowing cast.
        s_ChkInt(ignore, result, 255L);
        return (byte) result;
    }

    void setByte(byte x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    short getShort(SolidResultSet ignore) throws SQLException {
        long result = getLong(ignore);
        s_ChkInt(ignore, result, 65535L);
        return (short) result;
    }

    void setShort(short x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    int getInt(SolidResultSet ignore) throws SQLException {
        long result = getLong(ignore);
        s_ChkInt(ignore, result, -1L);
        return (int) result;
    }

    void setInt(int x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    /**
     * Parses the whole fetched text as a decimal long, so text such as "12.5" or " 7" is rejected
     * and goes to s_InvAss.
     */
    long getLong(SolidResultSet ignore) throws SQLException {
        long result = 0;

        try {
            result = Long.parseLong(getData(0));
        } catch (NumberFormatException ex) {
            s_InvAss();
        }
        return result;
    }

    void setLong(long x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    float getFloat(SolidResultSet ignore) throws SQLException {
        float result = 0;

        try {
            // Float.valueOf accepts forms that Long.parseLong rejects, such as "1e3" or
            // surrounding blanks.
            result = Float.valueOf(getData(0)).floatValue();
        } catch (RuntimeException ex) {
            s_InvAss();
        }
        return result;
    }

    void setFloat(float x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    double getDouble(SolidResultSet ignore) throws SQLException {
        double result = 0;

        try {
            result = Double.valueOf(getData(0)).doubleValue();
        } catch (RuntimeException ex) {
            s_InvAss();
        }
        return result;
    }

    void setDouble(double x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    BigDecimal getBigDecimal(SolidResultSet ignore, int scale) throws SQLException {
        try {
            // Rounds half up to the requested scale. Only parse failures go to s_InvAss.
            return new BigDecimal(getData(0)).setScale(scale, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException ex) {
            s_InvAss();
            return null;
        }
    }

    BigDecimal getBigDecimal(SolidResultSet ignore) throws SQLException {
        try {
            // Keeps the scale of the stored text, so "1.50" gives scale 2.
            return new BigDecimal(getData(0));
        } catch (NumberFormatException ex) {
            s_InvAss();
            return null;
        }
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = x.toString();
        s_ChkParValue();
    }

    /**
     * Encodes each char as two bytes, high byte first, so 'A' (0x0041) becomes 0x00, 0x41 and the
     * array is twice the string length.
     */
    private byte[] getRawBytes(String str) {
        byte[] rslt = new byte[2 * str.length()];
        char temp;
        int index = 0;

        for (int i = 0; i < str.length(); i++) {
            temp = str.charAt(i);
            rslt[index++] = (byte) (temp >> 8);
            rslt[index++] = (byte) (temp & 0x00FF);
        }
        return rslt;
    }

    byte[] getBytes(SolidResultSet ignore) throws SQLException {
        // Reads a long value whole through getString. Uses the platform default charset, unlike
        // the two-bytes-per-char streams.
        return getString(ignore).getBytes();
    }

    Date getDate(SolidResultSet ignore) throws SQLException {
        Date result = null;

        try {
            // Date.valueOf expects yyyy-[m]m-[d]d text; any failure goes to s_InvDt.
            result = Date.valueOf(getData(0));
        } catch (Exception ex) {
            s_InvDt();
        }
        return result;
    }

    void setDate(Date x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        // String.valueOf stores the text "null" for a null Date.
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    Time getTime(SolidResultSet ignore) throws SQLException {
        Time result = null;

        try {
            result = Time.valueOf(getData(0));
        } catch (Exception ex) {
            s_InvDt();
        }
        return result;
    }

    void setTime(Time x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    Timestamp getTimestamp(SolidResultSet ignore) throws SQLException {
        Timestamp result = null;

        try {
            result = Timestamp.valueOf(getData(0));
        } catch (Exception ex) {
            s_InvDt();
        }
        return result;
    }

    void setTimestamp(Timestamp x) throws SQLException {
        s_inStream = null;
        s_Reader = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    /**
     * Blob columns are streamed through SolidBlobInputStream. Short ones are fetched, padded and
     * encoded as UTF-8 when the connection uses it, otherwise in the platform default charset.
     */
    InputStream getAsciiStream(SolidResultSet ignore) throws SQLException {
        s_Chk();
        if (s_isBlob_) {
            return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, -1, maxfieldsize, this);
        }
        if (s_connection.isUTF8) {
            try {
                return new ByteArrayInputStream((getPaddedColumnString(getData(0))).getBytes("UTF-8"));
            } catch (IOException ex) {
                s_connection.s_AddAndThrowError("HYT00");
                return null;
            }
        }
        return new ByteArrayInputStream((getPaddedColumnString(getData(0))).getBytes());
    }

    void setAsciiStream(InputStream x, int length) throws SQLException {
        s_value = null;
        s_Reader = null;
        // The check runs before the stream is stored, so on failure s_inStream keeps its previous
        // value while s_value and s_Reader are already cleared.
        s_ChkParValue(length);
        s_inStream = x;
        s_length = length;
    }

    /**
     * Both paths give two bytes per character, high byte first; blobs go through
     * SolidUBlobInputStream with the column length.
     */
    InputStream getUnicodeStream(SolidResultSet ignore) throws SQLException {
        s_Chk();
        if (s_isBlob_) {
            return new SolidUBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
        }
        return new ByteArrayInputStream(getRawBytes(getPaddedColumnString(getData(0))));
    }

    void setUnicodeStream(InputStream x, int length) throws SQLException {
        s_value = null;
        s_Reader = null;
	// Length is in bytes at two per character, so 10 bytes is checked as 5 characters, and an odd
	// count cannot form whole characters.
	if(length%2 !=0) {
	    throw new SQLException("Invalid length of Unicode Stream(odd number)");
	}
        s_ChkParValue(length/2);
        // isunicode is inherited and marks the pending stream as two-byte data.
        isunicode = true;
        s_inStream = x;
        s_length = length;
    }

    InputStream getBinaryStream(SolidResultSet ignore) throws SQLException {
        s_Chk();
        if (s_isBlob_) {
            return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, -1, maxfieldsize, this);
        }
        // Short values use the same two-bytes-per-character encoding as getUnicodeStream.
        return new ByteArrayInputStream(getRawBytes(getPaddedColumnString(getData(0))));
    }

    void setBinaryStream(InputStream x, int length) throws SQLException {
        s_value = null;
        s_Reader = null;
        s_ChkParValue(length);
        s_inStream = x;
        s_length = length;
    }
    
    /**
     * Returns the column value as a character stream. Blob columns are
     * read piecewise through a SolidBlobReader.
     *
     * @exception SQLException thrown if a database access error occurs
     */
    public Reader getCharacterStream(SolidResultSet ignore) throws SQLException {
        s_Chk();
        if (s_isBlob_) {
            return new SolidBlobReader(s_columnnumber_, stmtHandler_, -1, maxfieldsize, this);
        }
        // Non-blob values are padded the same way as in getString.
        return new StringReader(getPaddedColumnString(getData(0)));
    }

    /**
     * Sets the parameter value to be read from a java.io.Reader when the
     * parameter data is sent.
     *
     * @param reader the java.io.Reader object that contains the UNICODE data
     * @param length the number of characters to read from the stream
     * @exception SQLException thrown if the length exceeds the column length
     */
    void setCharacterStream(Reader reader, int length) throws SQLException {
        s_inStream = null;
        s_value = null;
        s_ChkParValue(length);
        s_Reader = reader;
        s_length = length;
        // Clears the rewind flag; setString sets it again after this call for its own reader.
        s_readerisresettable = false;

    }

    /**
     * Sends whichever form is pending: the string through setData() when neither stream nor reader
     * is set, the reader when one is set, and otherwise the stream, each stream or reader with its
     * declared length.
     */
    public void setParameterData() throws SQLException {
        if (s_inStream == null && s_Reader == null) {
            setData();
        } else if (s_Reader == null) {
            setData(s_inStream, s_length);
        } else {
            setData(s_Reader, s_length);
            if (s_readerisresettable) {
            	try {
                    // Rewind the reader so the value can be sent again; failure is only logged
                    s_Reader.reset();
                } catch (IOException e) {
			SolidDriver.println("SolidTW.setParameterData() _sReader.reset() did not succeed. ", 2);
		}
            }
        }
    }
}
