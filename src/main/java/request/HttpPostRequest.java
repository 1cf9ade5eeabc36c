/*
 * Switches HttpRequest to its POST branch, which sends the api object as a JSON body.
 */
package request;

import androidx.lifecycle.LifecycleOwner;

/** POST request builder. */
public class HttpPostRequest extends HttpRequest {

    public HttpPostRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
