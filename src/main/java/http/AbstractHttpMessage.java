package http;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * A base class for a {@link DefaultHttpResource} and a {@link HttpResponse}
 * <p>
 * AbstractHttpMessage provides an implementation of all public methods defined
 * by the {@link http.HttpMessage} interface
 * </p>
 */
public class AbstractHttpMessage implements HttpMessage {
  private byte[] body;
  /**
   * The case-insensitive comparator makes "Content-Type" and "content-type" one key, so a second
   * setHeader overwrites. A null name throws NullPointerException.
   */
  private TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  
  public AbstractHttpMessage() {
  }
  
  @Override
  public Iterator<String> getHeaderNames() {
    // Names come sorted case-insensitively. The view is unmodifiable, so the iterator's remove
    // throws.
    Set<String> headerNames = Collections.unmodifiableSet(headers.keySet());
    return headerNames.iterator();
  }
  
  @Override
  public void setHeader(String name, String value) {
    headers.put(name, value);
  }
  
  @Override
  public byte[] getBody() {
    return body;
  }

  @Override
  public boolean hasHeader(String name) {
    return headers.containsKey(name);
  }

  @Override
  public void setBody(byte[] body) {
    this.body = body;
  }

  @Override
  public String getHeader(String name) {
    String header = headers.get(name);
    // A missing header and a header stored with a null value both return "", never null.
    if (header == null) {
      return "";
    }
    return header;
  }
}
