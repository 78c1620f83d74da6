/*
 * Process-wide static running total of picks and its upper limit.
 */
package lotus.studio.Gallery;

public class SelectionLimit {
    public static int maxSelection = 100;
    public static int selectedCount = 0;

    public static void setMaxSelection(int max) {
        maxSelection = max;
    }
}
