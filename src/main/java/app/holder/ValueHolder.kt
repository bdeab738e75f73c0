package app.holder

class ValueHolder {
    /**
     * The converted player timestamp, filled by Gson from the response.
     */
    val token: Long? = null
}
