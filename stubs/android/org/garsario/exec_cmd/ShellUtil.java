// Stand-in for the streaming engine's org.garsario.exec_cmd.ShellUtil (runs a shell command on the
// cloud phone; not to be had here): runs it with sh (su when root is asked) and returns its standard
// output, or null when the command exits non-zero.
package org.garsario.exec_cmd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ShellUtil {
    public static String execCommand(String command, boolean isRoot, boolean needResult) {
        try {
            Process p = new ProcessBuilder(isRoot ? "su" : "sh", "-c", command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            if (p.waitFor() != 0) {
                return null;
            }
            return needResult ? out.toString(StandardCharsets.UTF_8.name()).trim() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
