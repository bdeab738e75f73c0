/*
 * Adapts a java.net URLConnection to the FileDownloadConnection interface used by the downloader,
 * and supplies a factory that creates one wrapper per URL. Every call forwards to the single
 * wrapped connection. The HTTP-only calls check for HttpURLConnection and return 0 or false for
 * other URL schemes.
 */
package net.melroro;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class HttpUrlConnectionWrapper implements FileDownloadConnection {
    /**
     * Request headers and method must be set before execute or getInputStream. Once connected,
     * URLConnection rejects header changes, and HttpURLConnection throws ProtocolException on a
     * method change.
     */
    protected URLConnection connection;

    public static class ConnectionOptions {

    }

    /**
     * A string that is not a valid URL throws MalformedURLException, which is a subclass of
     * IOException.
     */
    public HttpUrlConnectionWrapper(String url, ConnectionOptions options) throws IOException {
        this(new URL(url), options);
    }

    public HttpUrlConnectionWrapper(URL url, ConnectionOptions options) throws IOException {
        // openConnection only creates the connection object. Nothing is sent until execute or
        // getInputStream.
        connection = url.openConnection();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return connection.getHeaderFields();
    }

    /**
     * Returns false for every URL and content length.
     */
    @Override
    public boolean dispatchAddResumeOffset(String url, long contentLength) {
        return false;
    }

    @Override
    public int getResponseCode() throws IOException {
        // A non-HTTP connection, such as one for a file URL, has no status code, so 0 is returned.
        if (connection instanceof HttpURLConnection) {
            return ((HttpURLConnection) connection).getResponseCode();
        }
        return 0;
    }

    @Override
    public void addHeader(String key, String value) {
        connection.addRequestProperty(key, value);
    }

    @Override
    public void execute() throws IOException {
        // connect() does nothing if the connection is already open. getInputStream would also
        // connect on its own.
        connection.connect();
    }

    @Override
    public String getResponseHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    @Override
    public void ending() {
        // Any IOException while closing is swallowed, so ending never throws to the caller.
        try {
            connection.getInputStream().close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean setRequestMethod(String method) throws ProtocolException {
        // Returns true only when the method was applied. HttpURLConnection throws
        // ProtocolException for an unknown method or once the connection is open.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection)connection).setRequestMethod(method);
            return true;
        }
        return false;
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        return connection.getRequestProperties();
    }

    public static class HttpConnectionFactory implements FileDownloadHelper.ConnectionCreator {

        public HttpConnectionFactory() {
            this(null);
        }

        public HttpConnectionFactory(HttpUrlConnectionWrapper.ConnectionOptions options) {

        }

        @Override
        public FileDownloadConnection create(String url) throws IOException {
            // Each call builds a fresh wrapper, so one connection is never shared between two
            // create calls.
            return new HttpUrlConnectionWrapper(url, null);
        }
    }
}
