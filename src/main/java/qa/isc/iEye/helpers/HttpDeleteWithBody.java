/*
 * HTTP DELETE request for the Apache client that can carry an entity body, which the stock delete
 * request cannot, by extending the entity-enclosing base.
 */
package qa.isc.iEye.helpers;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    /**
     * URI.create throws IllegalArgumentException on malformed text.
     */
    public HttpDeleteWithBody(String url) {
        super();
        setURI(URI.create(url));
    }

    public HttpDeleteWithBody(URI url) {
        super();
        setURI(url);
    }

    public HttpDeleteWithBody() {
        super();
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
    public final static String METHOD_NAME = "DELETE";
}
