/*
 * Switches HttpRequest to PUT, which serialises the api object into a JSON body.
 */
package request;

import androidx.lifecycle.LifecycleOwner;

/** PUT request builder. */
public class HttpPutRequest extends HttpRequest {

    public HttpPutRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected String method() {
        return "PUT";
    }
}
