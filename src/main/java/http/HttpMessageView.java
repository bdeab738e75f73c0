package http;

import java.util.Iterator;

/**
 * The HttpMessageView interface provides read only access to the base class's
 * entity properties.
 * <p/>
 * This interface generalizes {@link http.DefaultHttpResource} and {@link http.HttpResponse}
 * Each property is accessible via its getter
 */
public interface HttpMessageView {
  /**
   * return the field names of all header fields in a http request
   *
   * @return an iterator over all header field names
   */
  Iterator<String> getHeaderNames();

  /**
   * Returns the message body of the HTTP request
   *
   * @return The body.
   */
  byte[] getBody();

  /**
   * Returns whether a particular header exists in the message.
   *
   * @param name The name of the header to check.
   * @return {@code true} if the header is set.
   */
  boolean hasHeader(String name);

  /**
   * Returns a particular header of the message.
   *
   * @param name The name of the header to return.
   * @return The value, or empty if the header is not set.
   */
  String getHeader(String name);
}
