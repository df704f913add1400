/*
 * Internal frame that shows the chat log for one chosen date. Picking a date clears the pane,
 * disables the combo and asks the client for that date's log. showLog fills the pane only if the
 * combo still points at that date, then re-enables the combo. appendText colours text by level and
 * enables Print and Find whenever the pane holds text. Printing sends the selection, or the whole
 * pane when nothing is selected, through an AWT PrintJob that drawPages splits into pages and
 * wraps. The inner FindDialog searches the pane text up or down, ignoring case, and keeps its
 * place in matchPosition, which resetChat and typing in the dialog reset.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.ui.BaseInternalFrame;
import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.EOFException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ChatLogPanel
    extends BaseInternalFrame implements ActionListener, KeyListener,
    MouseListener {

  /**
   * Entry 0 is the prompt; entry i from 1 upward maps to dateList element i-1.
   */
  protected JComboBox dateCombo;
  private StringBuffer pleaseSelectMessage;
  /**
   * Read through toString each time showLog needs it, so text set by localize takes effect on the
   * next empty log.
   */
  private StringBuffer noLogMessage;
  protected SimpleAttributeSet textStyle;
  protected StyledDocument document;
  protected JTextPane chatPane;
  private JLabel dateLabel;
  protected JButton printButton;
  protected JButton findButton;
  /**
   * Same order as the combo entries, offset by one for the prompt.
   */
  protected java.util.Vector dateList;
  /**
   * Created on the first Find click and reused after that.
   */
  protected FindDialog findDialog;
  /**
   * Chosen by appendText for levels 2, 1 and 0 respectively.
   */
  protected Color colorLevel2;
  protected Color colorLevel1;
  protected Color colorLevel0;

  /**
   * Put back into the document's end-of-line property after a search reads the text with "\n".
   */
  private static final String LINE_SEPARATOR = System.
      getProperty("line.separator");
  private static final int LINE_SEPARATOR_LENGTH = LINE_SEPARATOR.length();

  private FxClient client;
  private String printAllText;
  /**
   * The Print button shows this label while the pane has a selection and printAllText otherwise.
   */
  private String printSelectedText;

  /**
   * Chat log window: a date combo (the dates whose log can be asked for, yyyy-MM-dd),
   * the log of the chosen date, and Print / Find buttons.
   *
   * @param theClient the main frame, which asks the server for a date's log
   * @param title window title
   * @param dates the dates offered, yyyy-MM-dd
   */
  public ChatLogPanel(JFrame theClient, String title, Vector dates) {
    super(title, true, true, true, true);
    // Closing hides the frame instead of disposing it, so it and its find dialog can be shown
    // again.
    setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    // The frame passed in must be an FxClient; any other JFrame throws ClassCastException here.
    client = (FxClient) theClient;
    dateList = dates;
    pleaseSelectMessage = new StringBuffer("Please select a date.");
    noLogMessage = new StringBuffer("No chat log is available.");
    printAllText = "Print All";
    printSelectedText = "Print Selected";
    colorLevel0 = Color.black;
    colorLevel1 = Color.red;
    colorLevel2 = Color.blue;
    textStyle = new SimpleAttributeSet();
    document = new javax.swing.text.DefaultStyledDocument();
    chatPane = new JTextPane(document);
    chatPane.setEditable(false);
    dateLabel = new JLabel("Date");
    dateCombo = new JComboBox();
    // the first entry asks for a date; it is relabelled in place by localize()
    dateCombo.addItem(pleaseSelectMessage);
    for (int i = 0; i < dates.size(); i++) {
      dateCombo.addItem(dates.elementAt(i));
    }
    printButton = new GradientButton(printAllText);
    findButton = new GradientButton("Find");
    // Both stay disabled until appendText finds text in the pane.
    printButton.setEnabled(false);
    findButton.setEnabled(false);

    javax.swing.JPanel top = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));
    top.add(dateLabel);
    top.add(dateCombo);
    top.add(printButton);
    top.add(findButton);
    getContentPane().setLayout(new java.awt.BorderLayout());
    getContentPane().add(top, java.awt.BorderLayout.NORTH);
    getContentPane().add(new javax.swing.JScrollPane(chatPane), java.awt.BorderLayout.CENTER);

    dateCombo.addActionListener(this);
    printButton.addActionListener(this);
    findButton.addActionListener(this);
    // Every focusable part gets the key listener, so the Alt+D and Ctrl+F shortcuts in keyPressed
    // work whichever one has focus.
    dateCombo.addKeyListener(this);
    printButton.addKeyListener(this);
    findButton.addKeyListener(this);
    chatPane.addKeyListener(this);
    chatPane.addMouseListener(this);
    setSize(500, 350);
  }

  /**
   * Shows the log the server sent for a date (the answer to client.requestChatLog).
   *
   * @param date the date asked for, yyyy-MM-dd
   * @param log the log text, empty when there is none
   */
  public void showLog(String date, String log) {
    // A reply is dropped if the user has since picked the prompt or another date. The bounds check
    // keeps elementAt(index - 1) in range: with 3 dates, index 3 reads element 2.
    int index = dateCombo.getSelectedIndex();
    if (index >= 1 && dateList.size() >= index && date.equals(dateList.elementAt(index - 1))) {
      resetChat();
      // A null or empty log shows the no-log text at level 1 (red).
      if (log == null || log.length() == 0) {
        appendMessage(noLogMessage.toString(), 1);
      }
      else {
        appendMessage(log, 0);
      }
    }
    // Runs whether or not the reply matched, because actionPerformed disabled the combo while the
    // request was pending.
    dateCombo.setEnabled(true);
  }

  public void localize(int languageIndex, Font f) {
    printButton.setFont(f);
    findButton.setFont(f);
    dateLabel.setFont(f);
    ResourceBundle bundle = ResourceBundle.getBundle(
        "OrderDealDialog",
        NumberUtil.getLocale(languageIndex));
    if (bundle != null) {
      printAllText = NumberUtil.getString(bundle, "CHAT_PrintAll");
      printSelectedText = NumberUtil.getString(bundle, "CHAT_PrintSelected");
      findButton.setText(NumberUtil.getString(bundle, "CHAT_Find"));
      dateLabel.setText(NumberUtil.getString(bundle, "CHAT_Date"));
      // The Print label is chosen again from the current selection so it agrees with
      // mouseReleased.
      String str = chatPane.getSelectedText();
      if (str != null && str.length() > 0) {
        printButton.setText(printSelectedText);
      }
      else {
        printButton.setText(printAllText);
      }
      // The buffers are cleared and refilled rather than replaced, because the combo's first entry
      // is the same object.
      pleaseSelectMessage.setLength(0);
      noLogMessage.setLength(0);
      pleaseSelectMessage.append(NumberUtil.getString(
          bundle, "CHAT_PleaseSelectDate"));
      noLogMessage.append(NumberUtil.getString(bundle, "CHAT_NoChatLogAvailable"));
    }
    bundle = null;
  }

  // Event handling.
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == dateCombo) {
      // resetChat always runs, so choosing the prompt (index 0) just empties the pane.
      int index = dateCombo.getSelectedIndex();
      resetChat();
      if (index >= 1 && dateList.size() >= index) {
        // Disabled until showLog answers, so no second request can be made while one is pending.
        dateCombo.setEnabled(false);
        String date = (String)dateList.elementAt(index - 1);
        client.requestChatLog(date);
        // Placeholder text; it is cleared by resetChat when the matching log arrives in showLog.
        appendMessage("Please wait while loading log ...", 0);
      }
    }
    else if (e.getSource() == printButton) {
      this.chatPane.requestFocus();
      printLog();
    }
    else if (e.getSource() == findButton) {
      // Later clicks re-centre and reshow the existing dialog rather than build a new one.
      if (findDialog == null) {
        findDialog = new FindDialog(client, this, chatPane);
      }
      else {
        findDialog.reposition();
      }
    }
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
    // Only a mouse release updates the label; keys pressed in the pane are consumed by keyPressed.
    if (e.getSource() == chatPane) {
      String str = chatPane.getSelectedText();
      if (str != null && str.length() > 0) {
        printButton.setText(printSelectedText);
      }
      else {
        printButton.setText(printAllText);
      }
    }
  }

  public void printLog() {
    // Print margins; the graphics are translated so that every page starts drawing at (20, 10).
    final int xOrigin = 20;
    final int yOrigin = 10;
    try {
      String str = this.chatPane.getSelectedText();
      // With no selection, the whole pane is printed.
      if (str == null || str.length() == 0) {
        str = this.chatPane.getText();
      }
      if (str.length() > 0) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        if (tk != null) {
          PrintJob pjob = tk.getPrintJob(client, "Print Chat Logs", null);
          if (pjob != null) {
            Graphics pg = pjob.getGraphics();
            if (pg != null) {
              pg.translate(xOrigin, yOrigin);
              int index = dateCombo.getSelectedIndex();
              String date = "";
              // The date is cut from yyyy-MM-dd by position: characters 0-3 give the year, 5-6 the
              // month (less one, since Calendar months start at 0), and 8 onward the day. It is
              // then formatted in the default locale's FULL style. A malformed string throws
              // NumberFormatException, which the catch below logs.
              if (index >= 1 && dateList.size() >= index) {
                date = (String)dateList.elementAt(index - 1);
                java.util.Calendar c = java.util.Calendar.getInstance();
                int year = Integer.valueOf(date.substring(0, 4)).intValue();
                int month = Integer.valueOf(date.substring(5, 7)).intValue() -
                    1;
                int day = Integer.valueOf(date.substring(8)).intValue();
                c.set(year, month, day);
                date = java.text.DateFormat.getDateInstance(
                    java.text.DateFormat.FULL).format(c.getTime());
              }
              drawPages(pjob, pg, str, date, xOrigin, yOrigin);
            }
            // The job is ended even when no page graphics could be obtained.
            pjob.end();
          }
        }
      }
      else {
        // An empty pane shows a localized information dialog instead of starting a print job.
        JOptionPane.showMessageDialog(
            this,
            MessageResolver.getLocalizedMessage("803"),
            MessageResolver.getLocalizedMessage("101"),
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
    catch (Exception e) {
      // Every failure, including a rejected graphics context from drawPages, is logged and printed
      // here and goes no further.
      Log.logException(1, 4, e);
      System.out.println(e);
    }
  }

  /**
   * Draws str on successive pages of pjob, using pg as the first page. The usable width is page
   * width - 2*xOrigin - 10, so a 612-wide page leaves 612 - 40 - 10 = 562. Each line moves y down
   * by one line height before it is drawn.
   */
  void drawPages(PrintJob pjob, Graphics pg, String str, String date,
                 int xOrigin, int yOrigin) {
    int pageNumber = 1;
    int pageHeight = 0;
    int totalLines = 0;
    String s;

    // Thrown before the try block below, so it reaches printLog's catch.
    if (! (pg instanceof PrintGraphics)) {
      throw new IllegalArgumentException("Graphics context not PrintGraphics");
    }
    StringReader sr = new StringReader(str);
    LineNumberReader r = new LineNumberReader(sr);
    int pageBottom = pjob.getPageDimension().height - yOrigin;
    int pageRight = pjob.getPageDimension().width - xOrigin * 2 - 10;
    Font f = new Font("Dialog", Font.PLAIN, 10);
    pg.setFont(f);
    FontMetrics fm = pg.getFontMetrics(f);

    int lineHeight = fm.getHeight();
    int ascent = 0;
    // Despite its name, this holds the descent. Text is drawn with its baseline at y - descent, so
    // each line sits inside the band that ends at y.
    ascent = fm.getDescent();
    int y = 0;
    try {
      if (pg != null) {
        // Page 1 header: the date on the left, the page number right-aligned at pageRight, then a
        // blank line.
        y += lineHeight;
        pg.drawString("Chat Contents on " + date, 0, y - ascent);
        pg.drawString("Page " + pageNumber, pageRight - fm.stringWidth(
            "Page " + pageNumber), y - ascent);
        y += lineHeight;
        pg.drawString("", 0, y - ascent);
      }
      do {
        s = r.readLine();
        if (s != null) {
          // When the next line would pass pageBottom, the current page is disposed and a new one
          // fetched. Continuation pages get a shorter header with the page number on the left.
          if (y + lineHeight > pageBottom) {
            pageNumber++;
            pageHeight = 0;
            pg.dispose();
            pg = pjob.getGraphics();
            if (pg != null) {
              pg.translate(xOrigin, yOrigin);
              pg.setFont(f);
            }
            y = 0;
            if (pg != null) {
              y += lineHeight;
              pg.drawString("Chat Contents Page " + pageNumber, 0,
                            y - ascent);
              y += lineHeight;
              pg.drawString("", 0, y - ascent);
            }
          }
          // A line wider than the page is cut into the longest prefixes that fit, each checked for
          // a page break first.
          if (fm.stringWidth(s) > pageRight) {
            // Wrap lines wider than the page, the last piece included
            String temp = s;
            while (temp.length() > 0) {
              if (y + lineHeight > pageBottom) {
                pageNumber++;
                pageHeight = 0;
                pg.dispose();
                pg = pjob.getGraphics();
                if (pg != null) {
                  pg.translate(xOrigin, yOrigin);
                  pg.setFont(f);
                }
                y = 0;
                if (pg != null) {
                  y += lineHeight;
                  pg.drawString("Chat Contents Page " + pageNumber, 0,
                                y - ascent);
                  y += lineHeight;
                  pg.drawString("", 0, y - ascent);
                }
              }
              // index starts at 1, so each pass takes at least one character even if that
              // character is wider than the page, which guarantees progress. Trace for "abcd"
              // where "abc" fits but "abcd" does not: "ab" fits, so index becomes 2; "abc" fits,
              // so index becomes 3; "abcd" fails and the loop stops. "abc" is drawn and "d" is
              // left for the next pass.
              int index = 1;
              for (int i = 1; i < temp.length() && fm.stringWidth(temp.substring(0, i + 1)) <= pageRight;
                   i++, index = i) {
              }
              if (pg != null) {
                y += lineHeight;
                s = temp.substring(0, index);
                pg.drawString(s, 0, y - ascent);
                pageHeight++;
                totalLines++;
              }
              else {
                System.out.println("pg null");
              }
              // The remainder is handled on the next pass until nothing is left.
              temp = temp.substring(index);
            }
          }
          else {
            y += lineHeight;
            if (pg != null) {
              pg.drawString(s, 0, y - ascent);
              pageHeight++;
              totalLines++;
            }
            else {
              System.out.println("pg null");
            }
          }
        }
      }
      while (s != null);
    }
    catch (java.io.EOFException e) {
    }
    catch (Throwable e) {
      // Other errors end the printout early; they are logged and passed to
      // NumberUtil.handleException.
      Log.log(1, 4, e.getMessage());
      NumberUtil.handleException(e);
    }
    // Disposes the graphics of the last page drawn.
    if (pg != null) pg.dispose();
  }

  public void keyPressed(KeyEvent e) {
    // Alt+D moves focus to the date combo.
    if (e.isAltDown() && !e.isControlDown() && !e.isShiftDown() &&
        e.getKeyCode() == KeyEvent.VK_D) {
      dateCombo.requestFocus();
    }
    // Ctrl+F acts as a click on Find.
    if (!e.isAltDown() && e.isControlDown() && !e.isShiftDown() &&
        e.getKeyCode() == KeyEvent.VK_F) {
      findButton.doClick();
    }
    // Swallow key input for all components but the date combo and the buttons
    if (e.getSource() != dateCombo && e.getSource() != findButton &&
        e.getSource() != printButton) {
      e.consume();
    }
  }

  public void keyTyped(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
  }

  /**
   * Inner class, so it can pass the enclosing ChatLogPanel to its window listener.
   */
  public class FindDialog
      extends JDialog implements ActionListener, KeyListener {

// attributes (protected)
    protected JFrame ownerFrame = null;
    protected JInternalFrame parentFrame = null;
    protected JTextPane logPane = null;
    protected int dialogWidth = 250;
    protected int dialogHeight = 100;
    protected JTextField searchField = new JTextField();
    protected JButton findButton = null;
    /**
     * Offset of the last match in the upper-cased text. resetSearch sets it to -1, so the next
     * search starts at offset 0 going down or at the end going up.
     */
    protected int matchPosition = 0;
    protected JRadioButton upButton = new JRadioButton("Up");
    protected JRadioButton downButton = new JRadioButton("Down");

// attributes (private)
    private Rectangle highlightRect = new Rectangle(0, 0, 1, 1);

    public FindDialog(JFrame parentFrame,
                      JInternalFrame childFrame,
                      JTextPane textPane) {
      super(parentFrame, "Find In Logs");
      setSize(dialogWidth, dialogHeight);
      Point location = parentFrame.getLocation();
      Point progressDialogLocation = childFrame.getLocation();
      // Centres the dialog over the internal frame in screen terms: owner position, plus frame
      // position, plus half the size difference. For a 500-wide frame that is (500 - 250) / 2 =
      // 125. The y position gets an extra 50.
      location.x += (progressDialogLocation.x +
                     (childFrame.getWidth() - dialogWidth) / 2);
      location.y += (progressDialogLocation.y + 50 +
                     (childFrame.getHeight() - dialogHeight) / 2);
      setLocation(location);
      findButton = new GradientButton("Find");
      addWindowListener(new FindDialogWindowListener(this, ChatLogPanel.this));
      this.ownerFrame = parentFrame;
      this.parentFrame = childFrame;
      this.logPane = textPane;
      setResizable(false);
    //Construct components.
      JLabel textLabel = new JLabel("Text:");
    //Adjust size and set layout.
      textLabel.setBounds(30, 10, 40, 25);
      searchField.setBounds(80, 10, 120, 25);
      findButton.setBounds(170, 40, 60, 25);
      upButton.setBounds(30, 40, 40, 25);
      downButton.setBounds(75, 40, 70, 25);
      ButtonGroup group = new ButtonGroup();
      group.add(upButton);
      group.add(downButton);
      downButton.setSelected(true);
      Container cp = getContentPane();
      cp.setLayout(new DialogLayout());
    //Add components.
      cp.add(textLabel);
      cp.add(searchField);
      cp.add(findButton);
      cp.add(upButton);
      cp.add(downButton);
    //Add listeners.
      findButton.addActionListener(this);
      searchField.addKeyListener(this);
      // Shown at once; after this it is only reshown through reposition.
      setVisible(true);
      searchField.requestFocus();
    }

    public void resetSearch() {
      matchPosition = -1;
    }

    public void reposition() {
      // Centres on the content pane size, without the 50-pixel drop used by the constructor.
      Point location = ownerFrame.getLocation();
      Point progressDialogLocation = parentFrame.getLocation();
      location.x +=
          (progressDialogLocation.x +
           (parentFrame.getContentPane().getWidth() - dialogWidth) / 2);
      location.y +=
          (progressDialogLocation.y +
           (parentFrame.getContentPane().getHeight() - dialogHeight) / 2);
      setLocation(location);
      setVisible(true);
      searchField.requestFocus();
    }

  // Event handling.
    public void actionPerformed(ActionEvent e) {
            if (e.getSource() == findButton) {
              // Query and text are both upper-cased, so matching ignores case.
              String text = searchField.getText().toUpperCase();
              if (text != null && text.length() > 0) {
                // With "\n" as the end-of-line property, getText uses one character per line
                // break, so string offsets line up with the document offsets used by select. The
                // platform separator is restored right after.
                logPane.getDocument().putProperty("__EndOfLine__", "\n");
                String logs = logPane.getText().toUpperCase();
                logPane.getDocument().putProperty("__EndOfLine__",
                    LINE_SEPARATOR);
                int startIndex = -1;
                // Going down, the search starts one past the last match; going up, it starts one
                // before it, from the end if no search is active. With matches at 10 and 40 and a
                // start of -1, down clicks find 10, then 40, then miss.
                if (downButton.isSelected()) {
                  matchPosition++;
                  startIndex = logs.indexOf(text, matchPosition);
                }
                else {
                  if (matchPosition < 0) {
                    matchPosition = logs.length();
                  }
                  matchPosition--;
                  startIndex = logs.lastIndexOf(text, matchPosition);
                }
                if (startIndex != -1) {
                  logPane.requestFocus();
                  logPane.select(startIndex, startIndex + text.length());
                  try {
                    Rectangle r = logPane.modelToView(startIndex);
                    if (r != null) {
                      highlightRect.y = r.y;
                    }
                  }
                  catch (BadLocationException ble) {}
                  logPane.scrollRectToVisible(highlightRect);
                  // The next search steps on from this match.
                  matchPosition = startIndex;
                }
                else if (downButton.isSelected()) {
                  matchPosition--;
                }
                else {
                  matchPosition++;
                }
              }
            }
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
      if (ke.getSource() == searchField) {
        // Enter runs the search; any other typed character resets the position so an edited query
        // starts afresh.
        if (Character.toUpperCase(ke.getKeyChar()) == '\n') {
          findButton.doClick();
        }
        else {
          resetSearch();
        }
      }
    }

    public void keyReleased(KeyEvent ke) {
    }

  }

  /**
   * Always updates the Print and Find buttons after appending.
   */
  public void appendMessage(String msg, int level) {
    appendText(msg, level, true);
  }

  public void appendText(String msg, int level, boolean changeButtons) {
    // A level outside 0-2 keeps whatever foreground the shared textStyle last had.
    if (level == 0) {
      StyleConstants.setForeground(textStyle, colorLevel0);
    }
    else if (level == 1) {
      StyleConstants.setForeground(textStyle, colorLevel1);
    }
    else if (level == 2) {
      StyleConstants.setForeground(textStyle, colorLevel2);
    }
    try {
      // Appended at the end of the document; a BadLocationException is ignored.
      document.insertString(document.getLength(), msg, textStyle);
    }
    catch (BadLocationException ble) {}
    if (changeButtons) {
      // Both buttons are enabled only when the pane holds text, and the label goes back to Print
      // All.
      printButton.setEnabled(this.chatPane.getText().length() > 0);
      findButton.setEnabled(printButton.isEnabled());
      printButton.setText(this.printAllText);
    }
  }

  public void resetChat() {
    // Appends a level-0 space, which also sets textStyle back to the level-0 colour, and then
    // clears the whole pane.
    appendMessage(" ", 0);
    chatPane.setText("");
    printButton.setEnabled(false);
    findButton.setEnabled(false);
    printButton.setText(printAllText);
    // The old search position is meaningless once the text changes.
    if (findDialog != null) {
      findDialog.resetSearch();
    }
  }

  @Override
  public void setNorthPaneFont(Font f) {
    // The log text takes the new font too, then the base implementation runs.
    chatPane.setFont(f);
    super.setNorthPaneFont(f);
  }
}
