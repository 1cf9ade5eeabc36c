package request;

/** One backend endpoint: its path under the server's base path; its fields are the request's parameters. */
public interface RequestApi {

    String getPath();
}
