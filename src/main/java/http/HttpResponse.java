package http;

/**
 * A class that represents a HTTP response
 * <p>
 * It extends the {@link http.AbstractHttpMessage} base class and implements the
 * {@link http.MutableHttpResponse} interface
 * </p>
 */
public class HttpResponse extends AbstractHttpMessage implements
    MutableHttpResponse {
  private short statusCode;
  private String reasonPhrase;
  
  public HttpResponse() {
  }

  @Override
  public String getReasonPhrase() {
    return reasonPhrase;
  }

  @Override
  public void setStatusCode(short statusCode) {
    // statusCode stays 0 and reasonPhrase stays null until their setters run.
    this.statusCode = statusCode;
  }

  @Override
  public void setReasonPhrase(String reasonPhrase) {
    this.reasonPhrase = reasonPhrase;
  }
}
