package http;

/**
 * The ReasonPhraseView interface adds read only access to the receiver's
 * reason phrase in the status line of the HTTP response.
 */

public interface ReasonPhraseView extends HttpMessageView {

  /**
   * getter for the reason phrase in the status line of an HTTP response
   *
   * @return http reason phrase (eg. "OK", "Not Found", "Bad Request" etc)
   */
  String getReasonPhrase();
}
