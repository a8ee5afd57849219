// Stand-in for the database server's client library (package ssa), which can't be had here.
package ssa;

/**
 * A TIMESTAMP value as the server sends it; month counts from 1, fraction is nanoseconds.
 */
public class SsaTimestamp
{
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int fraction;
}
