// Stand-in for the streaming engine's org.garsario.exec_cmd.SysProp (reads the cloud phone's
// system properties; not to be had here): the JVM's system properties stand for them.
package org.garsario.exec_cmd;

public class SysProp {
    public static String get(String key, String def) {
        return System.getProperty(key, def);
    }
}
