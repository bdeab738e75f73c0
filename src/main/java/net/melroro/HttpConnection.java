package net.melroro;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

/**
 *  Wraps an HTTP connection
 */
public interface HttpConnection {
    /**
     * Opens an input stream for reading the response body.
     *
     * @return an input stream for reading the response body
     * @throws IOException if any error occurs opening the input stream
     */
    public abstract InputStream openInputStream() throws IOException;

    /**
     * Returns a map of this connection's response headers.
     *
     * @return header/value map; the values contained in the <code>List</code>
     *         are <code>String</code> values.
     */
    public abstract Map<String, List<String>> getHeaderFields();

    /**
     * HttpUrlConnectionWrapper always returns false here, ignoring url and contentLength.
     */
    boolean shouldSkipCache(String url, long contentLength);

    /**
     * Returns the response code associated with this HttpConnection,
     * returns 0 if the protocol is not HTTP.
     *
     * @throws IOException if network problems occur
     * @return response code associated with this HttpConnection,
     *         0 if the protocol is not HTTP
     */
    public abstract int getResponseCode2() throws IOException;

    /**
     * Adds the specified request header
     *
     * @param key
     *            The key for the request header
     * @param value
     *            The value for the request header
     */
    public abstract void addRequestHeader(String key, String value);

    /**
     * Execute the URL.
     *
     * @throws IOException if execute fails
     */
    public abstract void execute() throws IOException;

    /**
     * Gets the specified response header received
     * @param key The key for the request response
     * @return The value for the request response
     */
    public abstract String getHeaderField(String key);

    /**
     * Closes the input stream retrieved from the server
     */
    public abstract void closeInput();

    /**
     * Sets the HTTP request method.
     *
     * @param method the desired method to use
     * @return {@code true} if the method was set, {@code false} if the connection is not HTTP
     * @throws ProtocolException if method is not supported or fails
     */
    public abstract boolean setRequestMethod2(String method)
            throws ProtocolException;

    /**
     * Return a map of Http Request Headers
     * @return header/value map of the request headers
     */
    public abstract Map<String, List<String>> getRequestHeaders();
}
