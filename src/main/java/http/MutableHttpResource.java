package http;

/**
 * The MutableHttpResource interface combines the HttpResource interface with
 * the HttpMessage interface
 *
 * It provides all necessary methods to manipulate the {@link http.HttpMessage}
 * properties in addition to modifying the resource of a HTTP request
 */
public interface MutableHttpResource extends HttpMessage, HttpResource {

  /**
   * set the resource in a {@link http.HttpResource}
   * @param resource
   * @throws IllegalArgumentException
   */
  void setResource(String resource) ;
}
