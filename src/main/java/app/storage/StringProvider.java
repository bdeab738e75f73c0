/*
 * Supplies the string for an integer resource id behind a one-method interface.
 */
package app.storage;

public interface StringProvider
{

    String getString( int resourceId );

}
