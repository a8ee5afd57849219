package solid.jdbc;

import java.sql.SQLException;

import ssa.SSA_STMT;

/**
 * A statement: its handle on the server and the limit on the size of a character value.
 */
class SolidStatement
{
    SSA_STMT s_stmtHandler;
    int maxfieldsize = 0; // 0 is no limit

    SolidStatement( SolidConnection conn, SSA_STMT hstmt )
    {
        // conn is not kept.
        s_stmtHandler = hstmt;
    }

    int getMaxFieldSize() throws SQLException
    {
        // 0 means no limit; the long-value streams apply it only when it is above 0.
        return maxfieldsize;
    }
}
