/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package com.briveren.fxtrader.indicator;

class EmptyTool {
}
