package config;

/** The backend: host, base path and body type of every request. */
public interface ServerConfig {

    String getHost();

    String getPath();

    BodyType getType();
}
