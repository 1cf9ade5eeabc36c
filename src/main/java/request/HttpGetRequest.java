/*
 * Names GET explicitly, so HttpRequest sends the api fields as query parameters.
 */
package request;

import androidx.lifecycle.LifecycleOwner;

/** GET request builder. */
public class HttpGetRequest extends HttpRequest {

    public HttpGetRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected String method() {
        return "GET";
    }
}
