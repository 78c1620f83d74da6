package a.a.a;

/**
 * Stands in for a rate-this-app library's button listener under its shrunk name.
 */
public interface c {

    /**
     * Called with the dialog button that was tapped (-1 is "rate").
     */
    void a(int which);
}
