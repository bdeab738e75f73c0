package http;

/**
 * The HttpMessage interface provides all necessary methods to manipulate the
 * properties of receiver class.
 */

public interface HttpMessage extends HttpMessageView {
  /**
   * add a new header to the receiver
   * <p>
   * when setting an additional value for an already present header the value is
   * overwritten
   * </p>
   * <p>
   * the header names are considered case-insensitive
   * </p>
   * @param name
   * @param value
   * @throws NullPointerException if the name is null
   */
  void setHeader(String name, String value);

  /**
   * sets the message body of the HTTP request
   *
   * @param body
   */
  void setBody(byte[] body) ;
}
