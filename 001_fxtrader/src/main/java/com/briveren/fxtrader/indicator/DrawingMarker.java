/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.briveren.fxtrader.indicator;

class DrawingMarker {
}
