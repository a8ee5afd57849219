// Stand-in for the database server's client library (package ssa), which can't be had here.
package ssa;

/**
 * Waits for the events that the server posts on a connection.
 */
public class s_TfEv
{
    private final SSA_DBC dbc_;
    private final int seconds_;
    private boolean done_ = false;

    public s_TfEv( SSA_DBC dbc, int seconds )
    {
        dbc_ = dbc;
        seconds_ = seconds;
    }

    /**
     * Waits up to the given seconds for the next event and returns its code, or 0 when none came.
     */
    public int WaitForEvent() throws SsaException
    {
        synchronized ( dbc_ )
        {
            long end = System.currentTimeMillis() + seconds_ * 1000L;
            while ( !done_ && !dbc_.disconnected && dbc_.events.isEmpty() )
            {
                long left = end - System.currentTimeMillis();
                if ( left <= 0 )
                    return 0;
                try
                {
                    dbc_.wait( left );
                }
                catch ( InterruptedException e )
                {
                    throw new SsaException( "Wait interrupted" );
                }
            }
            if ( done_ || dbc_.disconnected )
                throw new SsaException( "Event wait ended" );
            return dbc_.events.poll();
        }
    }

    /** Ends the wait. */
    public void done()
    {
        synchronized ( dbc_ )
        {
            done_ = true;
            dbc_.notifyAll();
        }
    }
}
