// Stand-in for the database server's client library (package ssa), which can't be had here.
package ssa;

/**
 * An error reported by the server or its client library.
 */
public class SsaException extends Exception
{
    public SsaException( String msg )
    {
        super( msg );
    }
}
