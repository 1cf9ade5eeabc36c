/*
 * Reuses HttpRequest's query-string path, sending the api fields as URL parameters with DELETE.
 */
package request;

import androidx.lifecycle.LifecycleOwner;

/** DELETE request builder. */
public class HttpDeleteRequest extends HttpRequest {

    public HttpDeleteRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected String method() {
        return "DELETE";
    }
}
