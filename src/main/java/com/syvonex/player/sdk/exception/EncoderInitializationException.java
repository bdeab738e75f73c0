/*
 * Unchecked exception that adds no members beyond those of RuntimeException.
 */
package com.syvonex.player.sdk.exception;

public class EncoderInitializationException extends RuntimeException {

}
