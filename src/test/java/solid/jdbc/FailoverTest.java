/*
 * Tests how a binding reacts when its connection is lost. Before each test, 7 is sent on integer
 * column 2. A WaitingThread watching a separate SSA_DBC ends on event 1 and sets wait_rollback,
 * while other events keep it waiting until done() is called. A link broken directly makes a read
 * fail with 08S01 and a send fail with HYT00.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;

import org.junit.Before;
import org.junit.Test;

import ssa.SSA_DBC;

public class FailoverTest extends BindingTestBase
{
    private SolidTI column;
    private SSA_DBC watch = new SSA_DBC();
    private WaitingThread waiter;

    @Before
    public void sendValue() throws Exception
    {
        column = new SolidTI( conn, 2, hstmt, new SolidColProp( Types.INTEGER, 10 ) );
        column.setInt( 7 );
        column.setParameterData();
    }

    private void startWaiter()
    {
        waiter = new WaitingThread( watch, dbc, conn );
        waiter.start();
    }

    /**
     * The timeout makes a waiter that never ends fail the test instead of hanging it.
     */
    @Test( timeout = 10000 )
    public void failoverEventBreaksTheWorkingConnection() throws Exception
    {
        startWaiter();
        watch.PostEvent( 1 );
        waiter.join();
        assertTrue( conn.wait_rollback );
        assertState( "40001", () -> column.getInt( rset ) );
        conn.wait_rollback = false;
        // With the flag cleared, the read reaches the link, which the failover has broken.
        assertState( "08S01", () -> column.getInt( rset ) );
    }

    @Test( timeout = 10000 )
    public void otherEventsKeepWaitingUntilDone() throws Exception
    {
        startWaiter();
        watch.PostEvent( 3 );
        // After 300 ms the thread must still be alive, because event 3 does not end it.
        waiter.join( 300 );
        assertTrue( waiter.isAlive() );
        waiter.done();
        waiter.join();
        assertFalse( conn.wait_rollback );
        // Since no failover took place, the value sent before the test still reads back.
        assertEquals( 7, column.getInt( rset ) );
    }

    @Test
    public void brokenLinkFailsReadWith08S01AndSendWithHYT00() throws Exception
    {
        dbc.BreakConnect();
        assertState( "08S01", () -> column.getInt( rset ) );
        assertState( "HYT00", column::setParameterData );
    }
}
