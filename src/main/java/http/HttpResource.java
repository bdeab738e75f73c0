package http;

/**
 * The HttpResource interface provides access methods to the resource
 *
 * It extends HttpMessageView and provides read only access to its methods.
 */

public interface HttpResource extends HttpMessageView {

  /**
   * return the resource of the message
   *
   * @return a string representing the resource
   */
  String getResource();
}
