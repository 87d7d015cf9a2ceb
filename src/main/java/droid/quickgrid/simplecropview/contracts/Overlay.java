/*
 * Declares an empty interface with no methods, so implementers owe no behavior.
 */
package droid.quickgrid.simplecropview.contracts;

public interface Overlay {

}
