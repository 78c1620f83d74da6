/*
 * A picked image path and how many times it was picked.
 */
package lotus.studio.Gallery;

public class SelectedItem {
    public String path;
    public int count;
}
