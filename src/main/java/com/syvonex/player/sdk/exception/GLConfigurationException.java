/*
 * Unchecked exception that carries one integer code, fixed at construction, and no message.
 */
package com.syvonex.player.sdk.exception;

public class GLConfigurationException extends RuntimeException {

    public final int code;

    public GLConfigurationException(int code) {
        super();
        this.code = code;
    }

}
