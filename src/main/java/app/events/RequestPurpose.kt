package app.events

enum class RequestPurpose {
    LOAD_MORE, //next page
    DEFAULT, //regular load from the database
    REFRESH, //cached data timed out, every loaded event is requested again
    /**
     * Fresh first page from the server; stored highlights are deleted before it is saved.
     */
    PULL_TO_REFRESH,
    DEFAULT_AFTER_ERROR //try showing what is in db on error
}
