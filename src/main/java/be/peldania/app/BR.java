/*
 * Single int constant _all, fixed at 0, and nothing else declared.
 */
package be.peldania.app;

public class BR {
    public static final int _all = 0;
}
