/*
 * Streams a long column as bytes, two per character, refilling its buffer chunk by chunk from the
 * statement handler as the read position advances. It uses the inherited buf, index, byte_count,
 * max and sw_available_ fields and the inherited getData, which fills buf from a character offset.
 */
package solid.jdbc;

import java.io.IOException;

import ssa.SSA_STMT;

public final class SolidUBlobInputStream extends SolidBlobInputStream {

    public SolidUBlobInputStream(int columnNumber, SSA_STMT stmtHandler, int columnlen, int maxfieldsize, SolidTA ta) {
        super(columnNumber, stmtHandler, columnlen, maxfieldsize, ta);
        this.isunicode = true;
        SolidDriver.println("SolidUBlobInputStream's constructor begin ... ", 3);
    }

    public int read() throws IOException {
        SolidDriver.println("SolidUBlobInputStream.read begin ...", 3);
        if (s_isclosed || sw_available_ == 0) {
            return -1;
        }
        // A fetch happens each time byte_count reaches a multiple of 2*max; with max 4, bytes 0 to
        // 7 come from the first fetch and byte 8 fetches from character offset 4.
        if (byte_count % (2 * max) == 0) {
            buf = getRawBytes();
            if (buf == null)
                return -1;
            index = 0;
        }
        if (index == sw_available_) {
            return -1;
        }
        byte b = buf[index++];
        byte_count++;
        // Masking gives 0 to 255, so a 0xFF byte is not mistaken for the -1 end marker.
        return ((int) b & 0xff);
    }

    private byte[] getRawBytes() {
        // Called for its effect on buf, which is then returned.
        getData(byte_count/2);
        return buf;
    }
}
