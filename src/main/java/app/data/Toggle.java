/*
 * Holds one mutable boolean flag, which starts false until a caller sets enabled.
 */
package app.data;

public class Toggle
{
    public boolean enabled;
}
