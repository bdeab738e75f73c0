package app.realm;

/**
 * Why events are read from the database: a plain read, or the first read of a screen, which is
 * followed by a refresh from the server.
 */
public enum StartupMode {
    DEFAULT,
    START_DOWNLOAD_EVENTS
}
