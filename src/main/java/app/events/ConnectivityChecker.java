/*
 * Reports whether a network connection is available for server requests.
 */
package app.events;

public interface ConnectivityChecker {
    boolean isConnected();
}
