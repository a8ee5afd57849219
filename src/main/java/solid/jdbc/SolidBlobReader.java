package solid.jdbc;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import ssa.SSA_STMT;

/**
 * Reads a long column value as characters: a wide column through a SolidUBlobInputStream in
 * UTF-16BE, any other through a SolidBlobInputStream in the connection's charset.
 */
final class SolidBlobReader extends Reader
{
    private final Reader s_reader;

    SolidBlobReader( int col, SSA_STMT hstmt, int columnlen, int maxfieldsize, SolidTA ta )
    {
      // Each stream is decoded in the charset it writes: UTF-16BE for SolidUBlobInputStream, and
      // for the byte stream the connection's isUTF8 setting, the platform charset otherwise.
      if ( ta.getInstanceType() == 3 )
        s_reader = new InputStreamReader( new SolidUBlobInputStream(
          col, hstmt, columnlen, maxfieldsize, ta ), StandardCharsets.UTF_16BE );
      else
        s_reader = new InputStreamReader( new SolidBlobInputStream(
          col, hstmt, columnlen, maxfieldsize, ta ),
          ta.s_connection.isUTF8 ? StandardCharsets.UTF_8 : Charset.defaultCharset() );
    }

    public int read( char[] cbuf, int off, int len ) throws IOException
    {
      return s_reader.read( cbuf, off, len );
    }

    public void close() throws IOException
    {
      // Closing the InputStreamReader closes the stream under it too.
      s_reader.close();
    }
}
