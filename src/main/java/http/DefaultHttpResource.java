package http;

/**
 * A default implementation for the {@link MutableHttpResource} interface
 *
 * This Provides default logic for all methods defined by the {@link MutableHttpResource}
 */
public class DefaultHttpResource extends AbstractHttpMessage implements MutableHttpResource {
  /**
   * "*" until setResource is called. Since null is rejected, getResource never returns null.
   */
  private String resource = "*";

  public DefaultHttpResource() {
  }

  @Override
  public String getResource() {
    return resource;
  }

  @Override
  public void setResource(String resource) throws IllegalArgumentException {
    if (resource == null) {
      throw new IllegalArgumentException("http resource descriptor must not be null");
    }
    this.resource = resource;
  }
}
