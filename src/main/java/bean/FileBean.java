package bean;

import java.io.Serializable;

/**
 * A picked file: its name, path and size in bytes.
 */
public class FileBean implements Serializable {

    public String name;
    public String path;
    public long size;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
