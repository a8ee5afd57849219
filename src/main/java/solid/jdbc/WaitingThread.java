/*
 * Watches one connection on a background thread and, once the event wait returns 1 or 2, flags the
 * connection object for rollback and breaks the other connection. run waits, acts under this
 * object's lock and then calls done, which releases the event object and disconnects the watched
 * connection.
 */
package solid.jdbc;

import ssa.SSA_DBC;
import ssa.SsaException;
import ssa.s_TfEv;

/**
 * Waits for an event on one connection and then breaks another connection.
 */
final class WaitingThread extends Thread {

    protected SSA_DBC waiting_dbc;
    protected s_TfEv waiting_object;
    protected SSA_DBC dbc_tokill;
    SolidConnection connection;

    public WaitingThread(SSA_DBC wdbc, SSA_DBC kdbc, SolidConnection conn) {
        waiting_dbc = wdbc;
        dbc_tokill = kdbc;
        waiting_object = new s_TfEv(waiting_dbc, 1);
        connection = conn;
    }

    public void run() {
        try {
            int result;
            // Any other result from WaitForEvent is ignored and the wait repeats.
            do {
                result = waiting_object.WaitForEvent();
            } while (result != 1 && result != 2);

            // The flag and the break run under the same lock as done, so they cannot overlap with
            // its cleanup.
            synchronized (this) {
                connection.wait_rollback = true;
                dbc_tokill.BreakConnect();
            }
        } catch (SsaException ex) {
        }
        // Reached both after the event and after an SsaException, so cleanup runs on either path.
        done();
    }

    /**
     * Releases the event object and disconnects the waiting connection.
     */
    public void done() {
        // waiting_object is nulled after release so a later call skips it; Disconnect errors are
        // ignored.
        synchronized (this) {
            if (waiting_object != null) {
                waiting_object.done();
                waiting_object = null;
            }
            if (waiting_dbc != null) {
                try {
                    waiting_dbc.Disconnect();
                } catch (SsaException ex) {
                }
            }
        }
    }
}
