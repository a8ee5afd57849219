// Stand-in for the database server's client library (package ssa), which can't be had here.
package ssa;

import java.util.ArrayDeque;

/**
 * A connection to the server. Events that the server posts on it queue up, in order, for whoever
 * waits on it through s_TfEv.
 */
public class SSA_DBC
{
    boolean broken = false;
    boolean disconnected = false;
    final ArrayDeque<Integer> events = new ArrayDeque<Integer>();

    /** Cuts the link; every later call on a statement of this connection fails. */
    public synchronized void BreakConnect() throws SsaException
    {
        broken = true;
    }

    /** Closes the connection and ends any wait on it. */
    public synchronized void Disconnect() throws SsaException
    {
        disconnected = true;
        notifyAll();
    }

    /** The server's side: posts an event for the waiters on this connection. */
    public synchronized void PostEvent( int event )
    {
        events.add( event );
        notifyAll();
    }
}
