/*
 * Embeds a native window in an AWT Canvas through Win32Interface. Once addNotify has created the
 * peer, it reads the canvas's native handle and calls initializeIe with the handle and title.
 * Every later size or bounds change is passed on to resizeIe with the new width and height.
 */
package com.briveren.fxtrader.common.util;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;

public class ChartInteraction extends Canvas
{
    private int windowHandle;
    private String title;

    @Override
    public void addNotify()
    {
        // The superclass call creates the native peer, so it must come before the handle is read
        // from this component.
        super.addNotify();
        windowHandle = Win32Interface.getNativeWindowHandle(this);
        Win32Interface.initializeIe(windowHandle, title);
    }

    @Override
    public void setSize(int w, int h)
    {
        super.setSize(w, h);
        // windowHandle stays 0 until addNotify sets it, so a resize made before then only changes
        // the AWT size.
        if (windowHandle != 0)
        {
            Win32Interface.resizeIe(windowHandle, w, h);
        }
    }

    @Override
    public void setSize(Dimension d)
    {
        super.setSize(d);
        if (windowHandle != 0)
        {
            int w = d.width;
            int h = d.height;
            Win32Interface.resizeIe(windowHandle, w, h);
        }
    }

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        if (windowHandle != 0)
        {
            Win32Interface.resizeIe(windowHandle, w, h);
        }
    }

    @Override
    public void setBounds(Rectangle r)
    {
        super.setBounds(r);
        if (windowHandle != 0)
        {
            int w = r.width;
            int h = r.height;
            Win32Interface.resizeIe(windowHandle, w, h);
        }
    }
}
