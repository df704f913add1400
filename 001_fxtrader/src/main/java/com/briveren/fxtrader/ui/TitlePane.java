/*
 * A Metal internal-frame title bar with its own window icons, borderless hover-highlighted
 * buttons, a system menu and a gradient background. installTitlePane builds it in a fixed order:
 * defaults and icons, listeners, actions, the system menu, the buttons, and finally the menu bar
 * and buttons as children. WindowMenuAction opens or hides the window menu, and
 * ButtonHoverListener finds the close button, both through the package accessors. paintComponent
 * draws the gradient and the frame icon, then draws the title so that it stops before the first
 * visible title button.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.metal.MetalInternalFrameTitlePane;

import com.briveren.fxtrader.model.Theme;

public class TitlePane
    extends MetalInternalFrameTitlePane {
  public TitlePane(JInternalFrame f) {
    super(f);
  }

  protected void installDefaults() {
    super.installDefaults();
    // The icons are loaded from the classpath root.
    iconIcon = new ImageIcon(getClass().getResource("/winIcon.gif"));
    minIcon = new ImageIcon(getClass().getResource("/winMin.gif"));
    maxIcon = new ImageIcon(getClass().getResource("/winMax.gif"));
    closeIcon = new ImageIcon(getClass().getResource("/winClose.gif"));
  }

  protected void createButtons() {
    super.createButtons();
    // One listener instance serves all three buttons and tells the close button apart through
    // getCloseButton.
    ButtonHoverListener buttonListener = new ButtonHoverListener(this);
    // With no border, opacity or fill, only the icon shows until the hover listener fills the
    // area.
    closeButton.setBorder(null);
    closeButton.setOpaque(false);
    closeButton.setContentAreaFilled(false);
    closeButton.addMouseListener(buttonListener);
    maxButton.setBorder(null);
    maxButton.setOpaque(false);
    maxButton.setContentAreaFilled(false);
    maxButton.addMouseListener(buttonListener);
    iconButton.setBorder(null);
    iconButton.setOpaque(false);
    iconButton.setContentAreaFilled(false);
    iconButton.addMouseListener(buttonListener);
  }

  protected void installTitlePane() {
    // installDefaults comes first so the icon fields are set before the buttons are made.
    // createActions comes before the menu because addSystemMenuItems adds those actions.
    // addSubComponents must come after both the menu bar and the buttons exist.
    installDefaults();
    installListeners();
    createActions();
    enableActions();
    createActionMap();
    setLayout(createLayout());
    assembleSystemMenu();
    createButtons();
    addSubComponents();
  }

  protected void addSubComponents() {
    add(menuBar);
    add(iconButton);
    add(maxButton);
    add(closeButton);
  }

  protected void assembleSystemMenu() {
    menuBar = createSystemMenuBar();
    windowMenu = createSystemMenu();
    menuBar.add(windowMenu);
    addSystemMenuItems(windowMenu);
    enableActions();
  }

  protected void addSystemMenuItems(JMenu menu) {
    menu.add(restoreAction).setMnemonic('R');
    menu.add(moveAction).setMnemonic('M');
    menu.add(sizeAction).setMnemonic('S');
    menu.add(iconifyAction).setMnemonic('n');
    menu.add(maximizeAction).setMnemonic('x');
    menu.add(new JSeparator());
    menu.add(closeAction).setMnemonic('C');
  }

  protected JMenu createSystemMenu() {
    // The label is only spaces, so the menu shows no text.
    return new JMenu("   ");
  }

  protected JMenuBar createSystemMenuBar() {
    menuBar = new SystemMenuBar();
    menuBar.setBorderPainted(false);
    return menuBar;
  }

  protected void showSystemMenu() {
    windowMenu.setPopupMenuVisible(true);
    windowMenu.setVisible(true);
    windowMenu.doClick();
  }

  protected ActionMap createActionMap() {
    // "showSystemMenu" opens the window menu by clicking it, and "hideSystemMenu" hides it.
    ActionMap map = new ActionMapUIResource();
    map.put("showSystemMenu", new WindowMenuAction(this, true));
    map.put("hideSystemMenu", new WindowMenuAction(this, false));
    return map;
  }

  // The inherited fields are protected, so the helper classes reach them through these.
  JButton getCloseButton() {
    return closeButton;
  }

  JMenu getWindowMenu() {
    return windowMenu;
  }

  public void paintComponent(Graphics g) {

    int width = getWidth();
    int height = getHeight();

    Color darkShadow = null;
    Color background = null;
    Color foreground = null;
    Color shadow = null;
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
    Rectangle rect = new Rectangle(0, 0, width, height);
    new Area(rect);
    Color color1, color2, foregroundColor;

    if (frame.isSelected()) {
      color1 = Theme.ACTIVE_TITLE_START;
      color2 = Theme.ACTIVE_TITLE_END;
      foregroundColor = Theme.ACTIVE_TITLE_FOREGROUND;

    }
    else {
      color1 = Theme.INACTIVE_TITLE_START;
      color2 = Theme.INACTIVE_TITLE_END;
      foregroundColor = Theme.INACTIVE_TITLE_FOREGROUND;
    }
    // A vertical gradient runs from color1 at the top to color2 at two thirds of the height, and
    // repeats past that point. For a 24-pixel bar, color2 is reached at y = 16.
    g2.setPaint(new GradientPaint(0, 0, color1, 0, (int)(height * .67), color2, true));
    g2.fill(rect);

    int leftEdge = 0;
    int xOffset = 5;

    String theTitle = frame.getTitle();
    // You have an icon, place it
    Icon icon = frame.getFrameIcon();
    if (icon != null) {
      // Centres the icon vertically: a 16-pixel icon in a 24-pixel bar gets iconY = 4, and the
      // text then starts at 5 + 16 + 5 = 26.
      int iconY = ( (height / 2) - (icon.getIconHeight() / 2));
      icon.paintIcon(frame, g, xOffset, iconY);
      xOffset += icon.getIconWidth() + 5;
    }

    // You have a title, place it
    if (theTitle != null) {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
      // With no theme foreground, the text is black when color2 has an HSB brightness of at least
      // 0.5, and white when it is darker.
      if (foregroundColor != null) {
        g.setColor(foregroundColor);
      }
      else if (Color.RGBtoHSB(color2.getRed(), color2.getGreen(),
                              color2.getBlue(), null)[2] >= .5) {
        g.setColor(Color.black);
      }
      else {
        g.setColor(Color.white);
      }

      Font font = getFont();
      g.setFont(font);
      FontMetrics fm = getFontMetrics(font);
      fm.getHeight();
      // Centres the font's line height in the bar, then adds the ascent to get the text baseline.
      int titleY = ( (getHeight() - fm.getHeight()) / 2) + fm.getAscent();
      Rectangle rect1 = new Rectangle(0, 0, 0, 0);
      // rect1 becomes the bounds of the first title button the frame offers, checked in the order
      // iconify, maximize, close.
      if (frame.isIconifiable()) {
        rect1 = iconButton.getBounds();
      }
      else if (frame.isMaximizable()) {
        rect1 = maxButton.getBounds();
      }
      else if (frame.isClosable()) {
        rect1 = closeButton.getBounds();
      }

      // An x of 0, as in the empty default rectangle, falls back to just inside the frame's right
      // inset.
      if (rect1.x == 0) {
        rect1.x = frame.getWidth() - frame.getInsets().right - 2;
      }
      int titleW;

      // The width passed in is the gap up to that button less 4 pixels. For example, a button at x
      // = 200 with text starting at 26 leaves 170.
      String title = getTitle(theTitle, fm, rect1.x - xOffset - 4);

      titleW = fm.stringWidth(title);

      g.drawString(title, xOffset, titleY);
      xOffset += titleW + 5;
    }

  }
}
