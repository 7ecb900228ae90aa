/*
 * Declares an empty package-private class with no fields or methods.
 */
package UK.co.selvovia.flexinet.rex.layers.rex;

class RexDebugLayer {
}
