/*
 * Common type for rows of mixed lists, each reporting an integer view type through getType.
 */
package app.list;

public interface ListItem {
    int getType();
}
