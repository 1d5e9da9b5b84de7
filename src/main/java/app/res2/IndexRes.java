/*
 * Holds a single mutable static int identifier, indexable_letter, read by name.
 */
package app.res2;

public abstract class IndexRes {
    public static int indexable_letter = 0x7f03000a;
}
