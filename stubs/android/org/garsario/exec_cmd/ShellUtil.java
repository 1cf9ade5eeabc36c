// Stand-in for the streaming engine's org.garsario.exec_cmd.ShellUtil (runs a shell command on the
// cloud phone; not to be had here): runs it with sh (su when root is asked) and returns its output.
package org.garsario.exec_cmd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ShellUtil {
    public static String execCommand(String command, boolean isRoot, boolean needResult) {
        try {
            Process p = new ProcessBuilder(isRoot ? "su" : "sh", "-c", command).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            p.waitFor();
            return needResult ? out.toString(StandardCharsets.UTF_8.name()).trim() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
