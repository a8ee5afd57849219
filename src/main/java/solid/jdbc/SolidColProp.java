package solid.jdbc;

/**
 * Properties of a column as the server describes it: its SQL type and declared length.
 */
final class SolidColProp
{
    int s_ci_sqltype;
    int s_ci_len;

    /**
     * Keeps the values as given; nothing is checked.
     */
    SolidColProp( int sqltype, int len )
    {
        s_ci_sqltype = sqltype;
        s_ci_len = len;
    }
}
