package app.holder

class ValueHolder {
    /**
     * Has no backing field, so every read runs this getter.
     */
    val token: Token?
        get() = null

    class Token
}
