package app.error2;

/**
 * Why a page of data is requested; presenters use it to decide how the result replaces or extends
 * what is shown.
 */
public enum LoadMode {
    DEFAULT,
    LOAD_MORE,
    REFRESH,
    REFRESH_LAST,
    PULL_TO_REFRESH,
    LOAD_BY_ID_DEFAULT,
    LOAD_BY_ID_REFRESH
}
