package item;

/**
 * A row of the file picker's list.
 */
public class FileItem {
}
