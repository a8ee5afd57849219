// Stand-in for the database server's client library (package ssa), which can't be had here.
package ssa;

/**
 * A DATE value as the server sends it; month counts from 1.
 */
public class SsaDate
{
    public int year;
    public int month;
    public int day;
}
