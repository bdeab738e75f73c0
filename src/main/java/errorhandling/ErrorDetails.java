package errorhandling;

/**
 * Details the server sends with an error response, mapped from the response body; may be empty.
 */
public class ErrorDetails {
}
