/*
 * Single callback for the start of a lifecycle.
 */
package lifecycle;

public interface Lifecycle2 {
    void onStart();
}
