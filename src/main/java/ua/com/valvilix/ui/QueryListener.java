/*
 * Single-method callback that receives a new query string.
 */
package ua.com.valvilix.ui;

public interface QueryListener {
    void onQueryChanged(String newQuery);
}
