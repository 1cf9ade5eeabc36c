package config;

/** How POST and PUT bodies are sent. */
public enum BodyType {
    JSON
}
