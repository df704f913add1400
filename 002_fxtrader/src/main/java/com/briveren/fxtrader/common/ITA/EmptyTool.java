/*
 * Declares an empty package-private class with no members.
 */
package com.briveren.fxtrader.common.ITA;

class EmptyTool {}
