// Stand-in for the database server's client library (package ssa), which can't be had here.
package ssa;

/**
 * A TIME value as the server sends it; fraction is nanoseconds.
 */
public class SsaTime
{
    public int hour;
    public int minute;
    public int second;
    public int fraction;
}
