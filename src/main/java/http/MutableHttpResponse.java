package http;

/**
 * The MutableHttpResponse interface combines the ReasonPhraseView with the
 * HttpMessage interface
 *
 * It provides all necessary methods to manipulate the {@link http.HttpMessage}
 * properties in addition to setting the statusCode and the reasonPhrase
 */
public interface MutableHttpResponse extends HttpMessage, ReasonPhraseView {
  /**
   * set the status code of the HTTP response's status line
   *
   * @param code
   */
  void setStatusCode(short code);

  /**
   * set the status phrase of the HTTP response's status line
   *
   * @param phrase
   */
  void setReasonPhrase(String phrase);
}
