/*
 * Transferable that carries one Component by reference under a single JVM-local object flavour,
 * for moving components through data transfer within the same JVM.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

public class ComponentTransferable implements Transferable {

	public static final DataFlavor COMPONENT_FLAVOR = new DataFlavor
		("application/x-java-jvm-local-objectref","Component");

	private Component c;

	private DataFlavor[] flavors = {
		COMPONENT_FLAVOR
	};


	public ComponentTransferable(Component c) {
		this.c = c;
	}


	public synchronized Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException {
		// This check matches by reference, so only the COMPONENT_FLAVOR instance itself returns
		// the component, whereas isDataFlavorSupported matches by equals.
		if (flavor == COMPONENT_FLAVOR) {
			return c;
		} else
			throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		// The internal array is returned directly rather than a copy.
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}
}
