package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Reads a long column value as bytes, fetching it from the server a piece of max characters at a
 * time. A wide column gives two bytes a character, high byte first, when isunicode is set, and
 * its low byte otherwise.
 */
public class SolidBlobInputStream extends InputStream
{
    boolean isunicode = false;
    boolean s_isclosed = false;
    int sw_available_ = -1; // bytes in buf; -1 until a piece is fetched
    int byte_count = 0;
    int max;
    int index = 0;
    byte[] buf = null;

    private int s_columnnumber_;
    private SSA_STMT stmtHandler_;
    private int s_columnlen_;
    private int maxfieldsize;
    private SolidTA ta_;

    public SolidBlobInputStream( int col, SSA_STMT hstmt, int columnlen, int maxfieldsize,
                                 SolidTA ta )
    {
        s_columnnumber_ = col;
        stmtHandler_ = hstmt;
        s_columnlen_ = columnlen;
        this.maxfieldsize = maxfieldsize;
        ta_ = ta;
        max = ta.s_connection.blobsize;
    }

    /**
     * Fetches the piece that starts at offset into buf. The piece stops at the column length
     * (when that is 0 or more) and at maxfieldsize (when that is above 0).
     */
    String getData( int offset )
    {
      // Worked example: max 4, column length 10, offset 8 gives n = 2.
      int n = max;
      if ( s_columnlen_ >= 0 )
        n = Math.min( n, s_columnlen_ - offset );
      if ( maxfieldsize > 0 )
        n = Math.min( n, maxfieldsize - offset );
      // n would go negative once offset passes the column length or maxfieldsize; here it becomes
      // 0.
      n = Math.max( n, 0 );
      try
      {
        String piece;
        if ( ta_.getInstanceType() == 3 )
        {
          piece = stmtHandler_.GetUNICODEData( s_columnnumber_, offset, n );
          buf = new byte[isunicode ? 2 * piece.length() : piece.length()];
          for ( int i = 0; i < piece.length(); i++ )
          {
            char c = piece.charAt( i );
            if ( isunicode )
            {
              buf[2 * i] = (byte)( c >> 8 );
              buf[2 * i + 1] = (byte)c;
            }
            else
            {
              buf[i] = (byte)c;
            }
          }
        }
        else
        {
          byte[] b = new byte[n];
          int len = stmtHandler_.Get8BitStringData( s_columnnumber_, offset, b, n );
          // Trims buf to the bytes actually fetched, and never to more than n.
          buf = Arrays.copyOf( b, Math.min( len, n ) );
          piece = new String( buf );
        }
        sw_available_ = buf.length;
        return piece;
      }
      catch ( SsaException | IOException e )
      {
        SolidDriver.println( e, "Exception", 2 );
        // With buf null this read throws. sw_available_ 0 makes every later read return -1.
        buf = null;
        sw_available_ = 0;
        return null;
      }
    }

    /**
     * Worked example: with max 4, reads at byte_count 0, 4 and 8 each fetch the piece starting
     * there.
     */
    public int read() throws IOException
    {
      if ( s_isclosed || sw_available_ == 0 )
        return -1;
      // The next piece starts at every multiple of max bytes.
      if ( byte_count % max == 0 )
      {
        getData( byte_count );
        if ( buf == null )
          throw new IOException( "Reading the long value failed" );
        index = 0;
      }
      // A piece shorter than max ends the value here, before the next fetch.
      if ( index == sw_available_ )
        return -1;
      byte_count++;
      return buf[index++] & 0xff;
    }

    public void close()
    {
      // Only sets the flag; later reads return -1.
      s_isclosed = true;
    }
}
