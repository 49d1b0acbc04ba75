/*
 * A single-method callback that implementing classes use to refresh themselves.
 */
package core;

public interface Observer
{
    public void update();
}
