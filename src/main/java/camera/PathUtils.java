package camera;

/** Path and channel-name joins used by the streaming engine's callers. */
public class PathUtils {
    public static String addSuffix(String name, String suffix) {
        return name.endsWith(suffix) ? name : name + suffix;
    }

    public static String join(String dir, String name) {
        if (name == null || name.isEmpty()) return dir;
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }
}
