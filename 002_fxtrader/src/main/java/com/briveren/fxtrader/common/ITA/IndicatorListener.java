package com.briveren.fxtrader.common.ITA;

import java.util.EventListener;

///////////////////////////////////////////////////////////////////// Chart////////////////////////////////////////////////////////////////////////
// Indicator listener interface
// Interface for classes that want to listen to indicator events
///
abstract public interface IndicatorListener 
extends EventListener{
}
