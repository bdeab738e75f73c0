package net.melroro;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import download.DownloadSettings;

public class HttpUrlConnectionWrapper implements HttpConnection {
    /**
     * Request headers and method must be set before execute or openInputStream. Once connected,
     * URLConnection rejects header changes, and HttpURLConnection throws ProtocolException on a
     * method change.
     */
    protected URLConnection connection;

    public static class ConnectionOptions {

    }

    public HttpUrlConnectionWrapper(String url, ConnectionOptions options) throws IOException {
        this(new URL(url), options);
    }

    public HttpUrlConnectionWrapper(URL url, ConnectionOptions options) throws IOException {
        // openConnection only creates the connection object. Nothing is sent until execute or
        // openInputStream.
        connection = url.openConnection();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public boolean shouldSkipCache(String url, long contentLength) {
        return false;
    }

    @Override
    public int getResponseCode2() throws IOException {
        // Non-HTTP URLs, such as file: URLs, produce a plain URLConnection and report 0.
        if (connection instanceof HttpURLConnection) {
            return ((HttpURLConnection) connection).getResponseCode();
        }
        return 0;
    }

    @Override
    public void addRequestHeader(String key, String value) {
        connection.addRequestProperty(key, value);
    }

    @Override
    public void execute() throws IOException {
        // connect() does nothing if the connection is already open. openInputStream would also
        // connect on its own.
        connection.connect();
    }

    @Override
    public String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    @Override
    public void closeInput() {
        // getInputStream connects first if not yet connected. Any IOException from opening or
        // closing is swallowed, so closing is best-effort.
        try {
            connection.getInputStream().close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean setRequestMethod2(String method) throws ProtocolException {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection)connection).setRequestMethod(method);
            return true;
        }
        return false;
    }

    @Override
    public Map<String, List<String>> getRequestHeaders() {
        return connection.getRequestProperties();
    }

    public static class HttpConnectionFactory implements DownloadSettings.ConnectionFactory {

        public HttpConnectionFactory() {
            this(null);
        }

        public HttpConnectionFactory(HttpUrlConnectionWrapper.ConnectionOptions options) {

        }

        @Override
        public HttpConnection createConnection(String url) throws IOException {
            // Each call opens a new, independent connection.
            return new HttpUrlConnectionWrapper(url, null);
        }
    }
}
