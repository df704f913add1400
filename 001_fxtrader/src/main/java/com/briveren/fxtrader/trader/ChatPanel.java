/*
 * Shows a chat log for a chosen date in a styled text pane inside a themed internal frame, and
 * lets the user search and print it. Choosing a date clears the pane, asks the client for that
 * date's report and shows a wait notice. Text then arrives through appendMessage, which colours
 * each piece and enables the print and find buttons only while the pane holds text. The print
 * button's label follows the current selection, and printChat sends either the selection or the
 * whole log to printPages, which splits it into pages and wraps long lines. applyLanguage supplies
 * the print labels that appendMessage, resetChat and mouseReleased later reuse.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.model.ErrorLog;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.ui.ThemedInternalFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ChatPanel extends ThemedInternalFrame implements ActionListener, KeyListener, MouseListener {
    /**
     * Entry 0 carries no date; entry n stands for dates element n-1, which is how actionPerformed
     * and printChat index it.
     */
    protected JComboBox dateCombo;
    
    /**
     * Kept as mutable buffers so applyLanguage can replace their text in place without swapping
     * the objects.
     */
    private StringBuffer selectDateMessage = new StringBuffer();
    private StringBuffer noLogMessage = new StringBuffer();
    
    protected SimpleAttributeSet textStyle;
    protected StyledDocument document;
    protected JTextPane textPane;
    private JLabel dateLabel = new JLabel();
    protected JButton printButton, findButton;
    /**
     * Date strings that printChat parses as year from the first four characters, month from index
     * 5 to 6 and day from index 8 onward.
     */
    protected Vector dates;
    protected FindDialog findDialog;

    /**
     * Foreground colours that appendMessage picks for the codes 0 (textColor), 1 (alertColor) and
     * 2 (infoColor).
     */
    protected Color infoColor, alertColor, textColor;
    /**
     * Platform line separator; FindDialog sets the document's end-of-line property back to this
     * after reading the text with plain newlines.
     */
    static final String lineSeparator = System.getProperty("line.separator");
    private static final int lineSeparatorLength = lineSeparator.length();

    private FxClient client;
    
    /**
     * Localized print button labels filled by applyLanguage: the button shows printSelectedText
     * while the pane has a selection and printAllText otherwise.
     */
    private String printAllText, printSelectedText;

    /**
     * Sets the font on the buttons and the date label, then loads the OrderDealDialog bundle for
     * the language and relabels them. The print label is chosen from the current selection, so
     * after a language switch it still matches what would be printed.
     */
    public void applyLanguage(int language, Font font) {
        printButton.setFont(font);
        findButton.setFont(font);
        dateLabel.setFont(font);
        ResourceBundle rb = ResourceBundle.getBundle("OrderDealDialog", Formatter.getLocale(
                language));
        if (rb != null) {
            printAllText = Formatter.getString(rb,"CHAT_PrintAll");
            printSelectedText = Formatter.getString(rb,"CHAT_PrintSelected");
            findButton.setText(Formatter.getString(rb, "CHAT_Find"));
            dateLabel.setText(Formatter.getString(rb, "CHAT_Date"));
            String selected = textPane.getSelectedText();
            if (selected != null && selected.length() > 0) {
                printButton.setText(printSelectedText);
            }
            else {
                printButton.setText(printAllText);
            }
            // Clearing before appending leaves each buffer holding only the current language's
            // text instead of piling up every earlier one.
            selectDateMessage.setLength(0);
            noLogMessage.setLength(0);
            selectDateMessage.append(Formatter.getString(rb,"CHAT_PleaseSelectDate"));
            noLogMessage.append(Formatter.getString(rb,"CHAT_NoChatLogAvailable"));
        rb = null;
        }
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == dateCombo) {
            int index = dateCombo.getSelectedIndex();
            resetChat();
            // The pane is cleared for any choice, but only indexes 1 to dates.size() start a load;
            // index 3, for example, requests dates element 2. The combo stays disabled while the
            // request is made.
            if (index >= 1 && dates.size() >= index) {
                dateCombo.setEnabled(false);
                String date = (String)dates.elementAt(index -1);
                client.requestReportByDate(date);
                appendMessage("Please wait while loading log ...",0);
            }
        }
        else if (evt.getSource() == printButton) {
            textPane.requestFocus();
            printChat();
        }
        else if (evt.getSource() == findButton) {
            // The dialog is built once and reused; later clicks only re-centre and show it, so its
            // search position is kept.
            if (findDialog == null)
                findDialog = new FindDialog(this, client, this, textPane);
            else
                findDialog.reveal();
        }
    }

    public void mouseClicked(MouseEvent mouseevent) {
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    public void mousePressed(MouseEvent mouseevent) {
    }

    /**
     * Runs after a click or drag in the pane, so the print label reflects whether there is a
     * selection.
     */
    public void mouseReleased(MouseEvent mouseevent) {
        if (mouseevent.getSource() == textPane) {
            String selected = textPane.getSelectedText();
            if (selected==null || selected.length()<=0) {
                printButton.setText(printAllText);
            }
            else {
                printButton.setText(printSelectedText);
            }
        }
    }

    /**
     * Prints the selected text, or the whole pane when nothing is selected; an empty pane shows an
     * information message instead. Any exception, including printPages rejecting a Graphics that
     * is not for printing, is logged and written to standard output rather than thrown to the
     * caller.
     */
    public void printChat() {
        final int leftMargin = 20;
        final int topMargin = 10;
        try {
            String chat = textPane.getSelectedText();
            if (chat==null || chat.length()<=0) {
                chat = textPane.getText();
            }
            if (chat.length() > 0) {
                String headerName = "Chat Logs";
                Toolkit kit = Toolkit.getDefaultToolkit();
                if (kit != null) {
                    // getPrintJob shows the platform print dialog and returns null when the user
                    // cancels, in which case nothing is printed.
                    PrintJob printJob = kit.getPrintJob(client, "Print " + headerName, null);
                    if (printJob != null) {
                        Graphics pg = printJob.getGraphics();
                        if (pg != null) {
                            // The margins are applied by shifting the origin, so printPages draws
                            // the first page from (0,0).
                            pg.translate(leftMargin, topMargin);
                            String hdrDate = "";
                            int index = dateCombo.getSelectedIndex();
                            if (index >= 1 && dates.size() >= index) {
                                String d = (String)dates.elementAt(index -1);
                                java.util.Calendar cal = java.util.Calendar.getInstance();
                                // Calendar months are zero-based, hence the minus one on the
                                // parsed month.
                                cal.set(Integer.valueOf(d.substring(0,4)).intValue(),
                                        Integer.valueOf(d.substring(5,7)).intValue()-1,
                                        Integer.valueOf(d.substring(8)).intValue());
                                DateFormat fmt = DateFormat.getDateInstance(DateFormat.FULL);
                                hdrDate = fmt.format(cal.getTime());
                            }
                            // This first-page Graphics belongs to this method and is disposed
                            // after printPages returns; printJob.end() then finishes the job even
                            // if no Graphics was obtained.
                            printPages(printJob, pg, chat, hdrDate, leftMargin, topMargin);
                            pg.dispose();
                        }
                        printJob.end();
                    }
                }
            }
            else
                javax.swing.JOptionPane.showMessageDialog(this, Messages.get("803"), 
                    Messages.get("101"),JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception exception) {
            ErrorLog.logException(1, 4, exception);
            System.out.println(exception);
        }
    }

    /**
     * Draws the text line by line onto the print job's pages. Each page starts with a header, and
     * lines wider than the page are wrapped. curHeight is the bottom of the last row drawn: each
     * row adds fontHeight and is drawn with its baseline fontDescent above that bottom, so
     * descenders end at curHeight.
     */
    void printPages(PrintJob job, Graphics pg, String text, String hdrDate, int leftMargin, int topMargin)
    {
        int pageNum = 1;
        int linesForThisPage = 0;
        int linesForThisJob = 0;
        // Only a printing Graphics is accepted; anything else fails before drawing starts.
        if (!(pg instanceof PrintGraphics)) {
            throw new IllegalArgumentException("Graphics context not PrintGraphics");
        }
        Graphics firstPage = pg;
        LineNumberReader lnr = new LineNumberReader(new StringReader(text));
        String nextLine = null;
        // Usable area after the margins: a page 612 wide leaves 612 - 40 - 10 = 562 for text, and
        // a page 792 high leaves 782.
        int pageHeight = job.getPageDimension().height - topMargin;
        int pageWidth = job.getPageDimension().width - leftMargin*2 - 10;
        Font fn = new Font("Dialog",Font.PLAIN, 10);
        pg.setFont(fn);
        FontMetrics fm = pg.getFontMetrics(fn);
        int fontHeight = fm.getHeight();
        int fontDescent = fm.getDescent();
        int curHeight =0;
        try {
            if (pg != null) {
                // First-page header: the date on the left and the page number right-aligned at
                // pageWidth, followed by an empty spacer row.
                curHeight += fontHeight;
                pg.drawString("Chat Contents on " + hdrDate, 0, curHeight-fontDescent);
                pg.drawString("Page " + pageNum, pageWidth - fm.stringWidth("Page " + pageNum)
                        , curHeight-fontDescent);
                curHeight += fontHeight;
                pg.drawString("", 0, curHeight-fontDescent);
            }
            do {
                nextLine = lnr.readLine();
                if (nextLine != null) {
                    // start a new page when the next line does not fit
                    if ((curHeight + fontHeight) > pageHeight) {
                        // create a new page
                        pageNum++;
                        linesForThisPage = 0;
                        // Pages after the first are obtained and disposed here; the first belongs
                        // to printChat, so this method never disposes it.
                        if (pg != firstPage) pg.dispose();
                        // A new Graphics gets the margin translation and the font set again. Later
                        // pages carry a shorter header with no date and no right-aligned number.
                        pg = job.getGraphics();
                        if (pg != null) {
                            pg.translate(leftMargin,topMargin);
                            pg.setFont(fn);
                        }
                        curHeight = 0;
                        if (pg != null) {
                            curHeight += fontHeight;
                            pg.drawString("Chat Contents Page " + pageNum, 0, curHeight-fontDescent);
                            curHeight += fontHeight;
                            pg.drawString("", 0, curHeight-fontDescent);
                        }
                    }
                    
                    // A wide line is split into rows: each pass draws the longest prefix that fits
                    // and continues with the rest, until what remains fits and is drawn as the
                    // last row.
                    if (fm.stringWidth(nextLine) > pageWidth) {
                        String temp = nextLine;
                        while (fm.stringWidth(temp) > pageWidth) {
                            // Each wrapped row checks for a page break itself, because one long
                            // line can run over several pages.
                            if ((curHeight + fontHeight) > pageHeight) {
                                // create a new page
                                pageNum++;
                                linesForThisPage = 0;
                                if (pg != firstPage) pg.dispose();
                                pg = job.getGraphics();
                                if (pg != null) {
                                    pg.translate(leftMargin,topMargin);
                                    pg.setFont(fn);
                                }
                                curHeight = 0;
                                if (pg != null) {
                                    curHeight += fontHeight;
                                    pg.drawString("Chat Contents Page " + pageNum, 0, curHeight-fontDescent);
                                    curHeight += fontHeight;
                                    pg.drawString("", 0, curHeight-fontDescent);
                                }
                            }
                            // Starting at 1 puts at least one character on each row, so even a
                            // glyph wider than the page still moves the loop forward. If the first
                            // 40 characters fit but 41 do not, the loop stops with i = 40.
                            int i = 1;
                            while (i < temp.length() && fm.stringWidth(temp.substring(0,i+1)) <= pageWidth ) {
                                i++;
                            }

                            if (pg != null) {
                                curHeight += fontHeight;
                                pg.drawString(temp.substring(0,i), 0,curHeight-fontDescent);
                                linesForThisPage++;
                                linesForThisJob++;
                            }
                            else {
                                System.out.println("pg null");
                            }
                            temp = temp.substring(i);
                        }
                        if (pg != null) {
                            curHeight += fontHeight;
                            pg.drawString(temp, 0,curHeight-fontDescent);
                            linesForThisPage++;
                            linesForThisJob++;
                        }
                        else {
                            System.out.println("pg null");
                        }
                    }
                    else { // single line
                        curHeight += fontHeight;
                        if (pg != null) {
                            pg.drawString(nextLine, 0,curHeight-fontDescent);
                            linesForThisPage++;
                            linesForThisJob++;
                        }
                        else {
                            System.out.println("pg null");
                        }
                    }
                }
            } while (nextLine != null);
        }
        catch (java.io.EOFException e) {
        }
        catch (Throwable t) {
            // Other failures are logged and passed to Formatter.handleError instead of reaching
            // printChat.
            ErrorLog.logMessage(1, 4, t.getMessage());
            Formatter.handleError(t);
        }
        finally {
            // Releases the Graphics of the last extra page; the first page is left for the caller
            // to dispose.
            if (pg != null && pg != firstPage) {
                pg.dispose();
            }
        }
    }

    /**
     * Alt+D, with no Ctrl or Shift, moves focus to the date combo; Ctrl+F, with no Alt or Shift,
     * clicks Find. Key presses from any source other than the combo and the two buttons are then
     * consumed, so components that respect consumption skip them.
     */
    public void keyPressed(KeyEvent keyevent) {
        if (keyevent.isAltDown() && !keyevent.isControlDown() && !keyevent.isShiftDown() &&
            keyevent.getKeyCode()==KeyEvent.VK_D) {
            dateCombo.requestFocus();
        }
        if (!keyevent.isAltDown() && keyevent.isControlDown() && !keyevent.isShiftDown() &&
            keyevent.getKeyCode()==KeyEvent.VK_F) {
            findButton.doClick();
        }
        if (keyevent.getSource() != dateCombo && keyevent.getSource() != findButton &&
            keyevent.getSource() != printButton)
            keyevent.consume();
    }

    public void keyTyped(KeyEvent keyevent) {
    }

    public void keyReleased(KeyEvent keyevent) {
    }

    /**
     * Appends the text and then refreshes the print and find state.
     */
    public void appendMessage(String message, int color) { // 0-text, 1-error, 2-info
        appendMessage(message, color, true);
    }

    /**
     * textStyle is a single shared attribute set, so a colour code other than 0, 1 or 2 keeps
     * whatever foreground was set last. Text is always added at the end of the document. When
     * enbalePrint is false, the buttons and the label are left as they are.
     */
    public void appendMessage(String message, int color, boolean enbalePrint) { // 0-text, 1-error, 2-info
        if (color == 0) {
            StyleConstants.setForeground(textStyle, textColor);
        }
        else if (color == 1) {
            StyleConstants.setForeground(textStyle, alertColor);
        }
        else if (color == 2) {
            StyleConstants.setForeground(textStyle, infoColor);
        }
        try {
            // The offset is the document's current length, a valid position, so the
            // BadLocationException caught below is ignored.
            document.insertString(document.getLength(), message, textStyle);
        }
        catch (BadLocationException be) {
        }
        if (enbalePrint) {
            // Find is enabled exactly when print is, and the label goes back to the print-all
            // text.
            printButton.setEnabled(textPane.getText().length()>0);
            findButton.setEnabled(printButton.isEnabled());
            printButton.setText(printAllText);
        }
    }

    /**
     * The first append sets the shared style back to textColor before the pane is emptied. Both
     * buttons are then disabled, and an open find dialog restarts its search.
     */
    public void resetChat() {
        appendMessage(" ", 0);
        textPane.setText("");
        printButton.setEnabled(false);
        findButton.setEnabled(false);
        printButton.setText(printAllText);
        if (findDialog != null) {
            findDialog.resetSearch();
        }
    }

    @Override
    public void setTitleFont(Font font) {
        // Gives the chat text the same font as the title.
        textPane.setFont(font);
        super.setTitleFont(font);
    }

    @Override
    public void updateTheme() {
        
    }

}
