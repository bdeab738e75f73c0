package com.syvonex.player.sdk;

class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference    object reference to check
     * @param errorMessage name used in the exception message if the check fails
     * @throws IllegalArgumentException if the object is null
     */
    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            // Callers get IllegalArgumentException, not NullPointerException, so catch blocks must
            // use that type.
            throw new IllegalArgumentException("Object " + errorMessage + "cannot be null");
        }
    }
}
