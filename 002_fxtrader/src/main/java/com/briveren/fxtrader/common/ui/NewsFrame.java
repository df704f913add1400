/*
 * Shows received news items in a table, with the selected item's full text in a lower pane, and in
 * the editing variant lets the user post or remove items. onUpdate adds rows at the top or removes
 * them by id. It keeps three per-language text vectors index-aligned with the table rows, plus a
 * set of ids that filters out repeats. Row selection, setLanguage and the table summaries all read
 * those vectors by row index. Send and Remove build KeyValueMessage requests through
 * TraderFrame.sendMessage, and handleResponse either shows the returned status or passes item
 * lists to onUpdate; double-clicking a row opens the item's page in the system browser.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Rc4Codec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//************************************************************************
//  CLASS NAME: NewsFrame
//  Description: News Window
//************************************************************************
public class NewsFrame extends TradeTableFrame implements ActionListener, MouseListener {

    // Data Variables
    private JButton
            addButton = null,
            removeButton = null,
            sendButton = null,
            cancelButton = null;
    /**
     * Editor for a new item; it replaces contentLabel as the lower pane's view only while in edit
     * mode (see setInputMode).
     */
    private JTextArea inputArea = new JTextArea();
    /**
     * Owner window, cast from the constructor's JFrame; it supplies connection state, language
     * index, debug mode, news URLs and sendMessage.
     */
    private TraderFrame mainFrame;
    /**
     * Shows the selected item's full text as HTML in the lower pane.
     */
    private JLabel contentLabel = new JLabel("");
    /**
     * Three vectors parallel to the table rows: element i holds the English, traditional and
     * simplified Chinese text of row i, so every insert or remove on the table must be repeated at
     * the same index in all three.
     */
    private Vector
            newsMessages = new Vector(), // For English messages
            newsTraditional = new Vector(), // For traditional Chinese messages
            newsSimplified = new Vector(); // For simplified Chinese messages
    /**
     * Ids currently shown, used by onUpdate to ignore an item that arrives a second time.
     */
    private HashSet newsIds = new HashSet();

    // Other Variables
    private JScrollPane scrollPane2;
    /**
     * Table above, detail label or editor below.
     */
    private JSplitPane splitPane;
    /**
     * Only disposed and reset to null in clearNews.
     */
    private RepaintingFrame detailDialog = null;

    /**
     * putFrame selects the editing variant: it adds the Add/Remove/Send/Cancel buttons and is kept
     * in flagFlag, which later decides whether status replies are shown as dialogs and whether
     * clearing also empties the editor.
     */
    public NewsFrame(JFrame a, String title, boolean resizable, boolean closable,
                 boolean maximizable, boolean iconifiable, ImageIcon icon,
                 boolean putFrame) {
        super(300, 100, 650, 250, title, resizable, closable, maximizable,
                iconifiable, icon, true);
        mainFrame = (TraderFrame) a;
        flagFlag = putFrame;
        setTableName("News");
        int IDColumnLen = 100;
        int Col1Len = 150;
        Vector columns = new Vector(4);

        // Columns are addressed by index elsewhere: 0 id, 1 time, 2 one-line summary, 3 source, 4
        // web news id; the last three are declared with width 0.
        columns.add(new Instrument("ID", IDColumnLen, 0, 2, -1));
        columns.add(new Instrument("Time", Col1Len, 0, 2, -1));
        columns.add(new Instrument("News Message", 450, 0, 2, -1));
        columns.add(new Instrument("Source", 0, 0, 2, -1));
        columns.add(new Instrument("WebNewsId", 0, 0, 2, -1));
        columns.add(new Instrument("fColor", 0, 0, 2, -1));
        setColumns(columns, false);

        // Hides the inherited toggle button and date controls.
        toggleButton.setVisible(false);
        super.setDateControlsShown(false, false);

        addButton = new GradientButton("Add");
        removeButton = new GradientButton("Remove");
        sendButton = new GradientButton("Send");
        cancelButton = new GradientButton("Cancel");
        this.setCellFontName("Dialog", false);
        this.inputArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        scrollPane2 = new JScrollPane(contentLabel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        contentLabel.setHorizontalAlignment(SwingConstants.LEFT);
        contentLabel.setVerticalAlignment(SwingConstants.TOP);
        contentLabel.setBackground(Color.white);
        contentLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        contentLabel.setOpaque(true);
        inputArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        // The detail pane starts below a divider at 200 and can be collapsed with the one-touch
        // arrows; the selection and Add handlers react when its height drops to 5 or less.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, scrollPane2);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(200);
        mainPanel.add(splitPane, BorderLayout.CENTER);

        if (putFrame) {
            addButton.setMargin(new Insets(0, 0, 0, 0));
            removeButton.setMargin(new Insets(0, 0, 0, 0));
            sendButton.setMargin(new Insets(0, 0, 0, 0));
            cancelButton.setMargin(new Insets(0, 0, 0, 0));
            addButton.setPreferredSize(new Dimension(80, 20));
            removeButton.setPreferredSize(new Dimension(80, 20));
            sendButton.setPreferredSize(new Dimension(80, 20));
            cancelButton.setPreferredSize(new Dimension(80, 20));

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            buttonPanel.add(sendButton);
            buttonPanel.add(cancelButton);
            buttonPanel.add(addButton);
            buttonPanel.add(removeButton);

            // Starts in read mode: Send and Cancel appear only after Add, and Remove stays
            // disabled until a row is selected.
            sendButton.setVisible(false);
            cancelButton.setVisible(false);
            removeButton.setEnabled(false);

            this.inputArea.setVisible(putFrame);

            westPanel.setLayout(new BorderLayout());
            westPanel.add(buttonPanel, BorderLayout.WEST);

            addButton.addActionListener(this);
            removeButton.addActionListener(this);
            sendButton.addActionListener(this);
            cancelButton.addActionListener(this);
        }

        // This listener serves both the double-click browser open and the right-click menu.
        dataTable.addMouseListener(this);

        // In debug mode the Detach/Attach items are neither registered with the main menu nor
        // added to the popup, and mouseClicked also skips showing the popup.
        if (!mainFrame.isDebugMode()) {
            mainFrame.addMenuItem(detachItem, "Detach");
            mainFrame.addMenuItem(attachItem, "Attach");

            popupMenu.add(detachItem);
            popupMenu.add(attachItem);

            scrollPane.addMouseListener(this);
        }

        // Selection drives the lower pane; the selected row index is used directly as an index
        // into the language vectors, which relies on them matching table order.
        dataTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                int selectedRow = dataTable.getSelectedRow();

                if (selectedRow >= 0 && selectedRow < tableModel.getRowCount()) {
                    // exist data
                    if (scrollPane2.getSize().getHeight() <= 5) {
                        splitPane.setDividerLocation(splitPane.getMaximumDividerLocation());
                    }

                    String message = null;

                    // Index 1 picks traditional, 2 simplified; any other index, including 3, falls
                    // back to English.
                    if (mainFrame.getLanguageIndex() == 1) {
                        // Use traditional Chinese message
                        message = (String) newsTraditional.elementAt(selectedRow);
                    } else if (mainFrame.getLanguageIndex() == 2) {
                        // Use simplified Chinese message
                        message = (String) newsSimplified.elementAt(selectedRow);
                    } else {
                        // Otherwise, use English message
                        message = (String) newsMessages.elementAt(selectedRow);
                    }

                    if (message != null) {
                        // Angle brackets are escaped and newlines become <BR> so the label shows
                        // the text literally inside HTML; for example a<b, a line break, then c
                        // becomes <HTML>a&lt;b<BR>c</HTML>.
                        contentLabel.setText("<HTML>" + (message.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<BR>")) + "</HTML>");
                    } else {
                        contentLabel.setText("");
                    }

                    // Remove is enabled only while a valid row is selected; an empty selection
                    // clears the pane and disables it.
                    removeButton.setEnabled(true);
                } else {
                    contentLabel.setText("");
                    removeButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every button is refused with an error dialog while the main frame is not connected;
        // super.actionPerformed still runs afterwards in both cases.
        if (mainFrame.connected) {

            if (e.getSource() == addButton) {
                if (scrollPane2.getSize().getHeight() <= 5) {
                    // Add reopens a collapsed lower pane to half height before swapping in the
                    // editor.
                    splitPane.setDividerLocation(0.5);
                }
                setInputMode(false);
                inputArea.requestFocus();
            } else if (e.getSource() == cancelButton) {
                setInputMode(true);
            } else if (e.getSource() == sendButton) {

                KeyValueMessage keyValueMessage = null;
                String input = null;

                // Text is trimmed first, so whitespace-only input counts as empty and the
                // 500-character limit applies to the trimmed length.
                if (!inputArea.getText().trim().equals("")) {
                    input = inputArea.getText().trim();

                    if (input.length() > 500) {
                        JOptionPane.showMessageDialog(this, "News too long", MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
                    } else {
                        // A new item is sent with nid -1; removal below uses the same type and
                        // subtype numbers with the row's id and an empty msg. Nothing is added to
                        // the table here; rows change only when onUpdate processes an incoming
                        // list.
                        keyValueMessage = new KeyValueMessage(2, 42);
                        keyValueMessage.addField("type", "2");
                        keyValueMessage.addField("nid", "-1");
                        keyValueMessage.addField("msg", input);
                        mainFrame.sendMessage(keyValueMessage.serialize());
                        keyValueMessage = null;
                        inputArea.setText("");

                        // After sending, the editor is emptied, the selection dropped and the
                        // window returned to read mode.
                        dataTable.clearSelection();
                        setInputMode(true);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, "Invalid News", MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
                }
            } else if (e.getSource() == removeButton) {
                int theRow = dataTable.getSelectedRow();

                if (theRow >= 0) {
                    String news_id = (String) tableModel.getValueAt(theRow, 0);

                    // The id must parse as a long above zero; for example "0", or "abc" (parsed to
                    // the default -1), sends nothing, though the selection is still cleared.
                    if (news_id != null &&
                            !news_id.equals("")
                            && NumberUtil.toLong(news_id, -1L) > 0L) {
                        if (JOptionPane.showConfirmDialog(this, "Are you sure to remove News (" + news_id + ")?", "Remove News", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            KeyValueMessage keyValueMessage = new KeyValueMessage(2, 42);
                            keyValueMessage.addField("type", "2");
                            keyValueMessage.addField("nid", news_id);
                            keyValueMessage.addField("msg", "");
                            mainFrame.sendMessage(keyValueMessage.serialize());
                            keyValueMessage = null;
                        }
                    }

                    dataTable.clearSelection();
                } else {
                    JOptionPane.showMessageDialog(this, "Please select a row of news first", MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
                }

                // Remove is disabled after every attempt, whether or not a request was sent, until
                // a new selection enables it.
                removeButton.setEnabled(false);

            }
        } else {
            JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("310"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
        }

        super.actionPerformed(e);
    }

    /*
     * Set Read-Only mode or Edit mode
     * @param isReadOnlyMode is read-only mode ?
     */
    private void setInputMode(boolean isReadOnlyMode) {
        // Read mode shows Add/Remove and the HTML label; edit mode shows Send/Cancel and puts
        // inputArea in the same scroll pane, so only one of the two views is visible at a time.
        addButton.setVisible(isReadOnlyMode);
        removeButton.setVisible(isReadOnlyMode);
        sendButton.setVisible(!isReadOnlyMode);
        cancelButton.setVisible(!isReadOnlyMode);

        if (isReadOnlyMode) {
            scrollPane2.setViewportView(contentLabel);
        } else { // Edit mode
            scrollPane2.setViewportView(inputArea);
        }
    }

    /**
     * In the editing variant (flagFlag) subtype 1 is a status reply shown as a dialog and never
     * reaches onUpdate; otherwise subtypes 1 and 2 are item lists passed to onUpdate, and other
     * subtypes are ignored.
     */
    public void handleResponse(KeyValueMessage keyValueMessage) {
        int msgSubtype = keyValueMessage.getMsgSubtype();

        if (flagFlag && msgSubtype == 1) {
            if (keyValueMessage.getField("status") != null) {
                String msg = "";

                if (keyValueMessage.getField("msg") != null) {
                }

                msg = keyValueMessage.getField("msg");

                // Status 0 with empty or the default English text is replaced by localized message
                // 500, and status -1 likewise by 501; any other text is shown unchanged, and an
                // empty result shows no dialog.
                if (keyValueMessage.getField("status").equals("0")
                        && (msg.equals("") || msg.equals("News Updated."))) {
                    msg = MessageResolver.getLocalizedMessage("500");
                } else if (keyValueMessage.getField("status").equals("-1")
                        && (msg.equals("") || msg.equals("Fail to update news."))) {
                    msg = MessageResolver.getLocalizedMessage("501");
                }

                if (msg != null && !msg.equals("")) {
                    JOptionPane.showMessageDialog(this,
                            msg, MessageResolver.getLocalizedMessage("101"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } else if (msgSubtype == 2
                || msgSubtype == 1) {
            onUpdate(keyValueMessage);
        }
    }

    @Override
    public void onUpdate(KeyValueMessage keyValueMessage) {
        // src is read once and stored in the source column of every new row from this message.
        String src = keyValueMessage.getField("src");
        String status = keyValueMessage.getField("status");
        String msg = null, msgId = null, msgTime = null;

        // Selection is cleared first because inserts and removals shift row indexes under the
        // selection listener.
        dataTable.clearSelection();
        // Items are numbered 1..noitem and their fields carry that number as a suffix, e.g. nid2,
        // _is2, ntime2, news2; a missing or unparsable count gives 0 and nothing changes.
        int numMsg = NumberUtil.toInt(keyValueMessage.getField("noitem"), 0);

        if (numMsg > 0) {
            for (int i = 1; i <= numMsg; i++) {
                msgId = keyValueMessage.getField("nid" + i);
                // 1 = new, 3 = delete
                String status2 = keyValueMessage.getField("_is" + i);

                if (status2 != null) {
                    if (status2.equals("1")) { // New
                        // A repeated id is only logged and does not replace the existing row.
                        if (!newsIds.contains(msgId)) {
                            msgTime = keyValueMessage.getField("ntime" + i);
                            String temp = null;
                            String message = null;
                            // New items go to index 0 of all three vectors and of the table,
                            // keeping newest first and the indexes aligned.
                            newsMessages.insertElementAt(keyValueMessage.getField("news" + i), 0);
                            newsTraditional.insertElementAt(keyValueMessage.getField("news_tc" + i), 0);
                            newsSimplified.insertElementAt(keyValueMessage.getField("news_sc" + i), 0);

                            if (mainFrame.getLanguageIndex() == 1) {
                                // Use traditional Chinese message
                                message = keyValueMessage.getField("news_tc" + i);
                            } else if (mainFrame.getLanguageIndex() == 2) {
                                // Use simplified Chinese message
                                message = keyValueMessage.getField("news_sc" + i);
                            } else {
                                // Otherwise, use English message
                                message = keyValueMessage.getField("news" + i);
                            }

                            if (message != null) {
                                // The cell shows only the first line followed by "...": for
                                // example "Rates up", a line break, then "Details" shows as "Rates
                                // up..."; single-line text is shown whole, and missing text leaves
                                // the cell null.
                                int pos = message.indexOf("\n");

                                if (pos >= 0) {
                                    temp = message.substring(0, pos) + "...";
                                } else {
                                    temp = message;
                                }
                            }

                            // The id is stored twice, in column 0 for matching and removal and in
                            // column 4 for the browser link.
                            String[] row = {msgId, msgTime, temp, src, msgId};
                            tableModel.insertRow(0, row);
                            newsIds.add(msgId);
                        } else {
                            System.out.println("Update:" + msgId);
                        }
                    } else if (status2.equals("3")) { // Delete
                        // Delete searches column 0 for the id and removes the first match from the
                        // table, the three vectors and the id set at the same index; an unknown id
                        // changes nothing.
                        for (int j = 0; j < tableModel.getRowCount(); j++) {
                            if (msgId.equals((String) tableModel.getValueAt(j, 0))) {
                                String temp = (String) tableModel.getValueAt(j, 0);

                                if (temp != null && temp.length() > 0) {
                                    newsIds.remove(temp);
                                }

                                System.out.println("Remove News: " + temp);
                                tableModel.removeRow(j);
                                newsMessages.removeElementAt(j);
                                newsTraditional.removeElementAt(j);
                                newsSimplified.removeElementAt(j);
                                break;
                            }
                        }
                    }

                    msg = null;
                    msgId = null;
                    msgTime = null;
                }
            }

            dataTable.repaint();
        }

        numMsg = 0;
    }

    @Override
    public void clearRows() {
        // Routed through clearNews so the language vectors and id set are cleared together with
        // the rows.
        clearNews(true);
    }

    /**
     * Resets to an empty list: rows, text vectors and ids are cleared, Remove is disabled, the
     * editor is emptied only in the editing variant, and any detail dialog is disposed.
     */
    public void clearNews(boolean clearEditor) {
        super.clearRows();
        this.newsMessages.clear();
        this.newsTraditional.clear();
        this.newsSimplified.clear();
        newsIds.clear();
        removeButton.setEnabled(false);

        if (flagFlag) {
            inputArea.setText("");
        }

        if (detailDialog != null) {
            detailDialog.dispose();
            detailDialog = null;
        }
    }

    @Override
    public void setLanguage(int index) {
        super.setLanguage(index);
        // The detail label is emptied and every summary in column 2 is rebuilt from the stored
        // vectors with the same first-line rule as onUpdate; the selected row's full text does not
        // reappear until the selection changes.
        contentLabel.setText("");

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            String tmp = null;
            String message = null;
            int pos = 0;

            // Index 3 and any other value use English here, while the browser link has its own jp
            // code.
            if (index == 1) {
                // Use traditional Chinese message
                message = (String) newsTraditional.elementAt(i);
            } else if (index == 2) {
                // Use simplified Chinese message
                message = (String) newsSimplified.elementAt(i);
            } else {
                // Otherwise, use English message
                message = (String) newsMessages.elementAt(i);
            }

            if (message != null) {
                pos = message.indexOf("\n");

                if (pos >= 0) {
                    tmp = message.substring(0, pos) + "...";
                } else {
                    tmp = message;
                }
            }

            tableModel.setValueAt(tmp, i, 2);
        }

        dataTable.repaint();
    }

    /**
     * Set Input Fields Backgound and Foreground colours
     */
    @Override
    public void setColors(Color fc, Color exmonitorColor, Color volatileColor,
                          Color nonvolatileColor, Color actionColor,
                          Color cellColor, Color headerForeground,
                          Color headerBg, Color tableBg, Color paneColor) {
        super.setColors(fc, exmonitorColor, volatileColor, nonvolatileColor,
                actionColor, cellColor, headerForeground, headerBg, tableBg,
                paneColor);

        // The lower pane takes the pane colour for its background and the volatile colour for text
        // and caret, in both the label and the editor.
        contentLabel.setBackground(paneColor);
        contentLabel.setForeground(volatileColor);
        inputArea.setBackground(paneColor);
        inputArea.setForeground(volatileColor);
        inputArea.setCaretColor(volatileColor);

    }

    /**
     * A single right click shows the Detach/Attach popup at the pointer, and only outside debug
     * mode, matching the constructor, which adds those items only then.
     */
    public void mouseClicked(MouseEvent event) {
        // Context Menu
        if (!mainFrame.isDebugMode() && event.getButton() == MouseEvent.BUTTON3) {
            if (event.getClickCount() == 1) {
                popupMenu.show(dataTable, event.getX(), event.getY());
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * A left double-click on a valid selected row opens the page for the web news id stored in
     * column 4.
     */
    public void mousePressed(MouseEvent event) {
        // Double click on a row opens the news page
        if (event.getSource() == dataTable && event.getButton() == MouseEvent.BUTTON1) {
            if (event.getClickCount() == 2) {
                int theRow = dataTable.getSelectedRow();

                if (theRow >= 0 && theRow < tableModel.getRowCount()) {

                    String news_id = (String) tableModel.getValueAt(theRow, 4); // Get the web news id
                    String src = (String) tableModel.getValueAt(theRow, 3); // Get the source
                    String strNewsURL = null;
                    // With isRealTime false, the fallback URL and the encrypted query form are the
                    // ones used.
                    boolean isRealTime = false; // Currently hard code to false

                    if (isRealTime) {
                        strNewsURL = mainFrame.getNewsUrl();
                    } else {
                        strNewsURL = mainFrame.getNewsFallbackUrl();
                    }

                    if (news_id != null && !news_id.equals("") && strNewsURL != null) {
                        Rc4Codec rc4Codec = new Rc4Codec();
                        rc4Codec.setKey(NumberUtil.getNewsKey());

                        StringBuffer newsURL = new StringBuffer();
                        StringBuffer sbND = new StringBuffer();

                        // Query text is NewsId=<id>&lang=<code>, with code tw, cn, jp or en for
                        // language index 1, 2, 3 or any other; for id 123 and index 2 it is
                        // NewsId=123&lang=cn.
                        sbND.append("NewsId=").append(news_id);
                        sbND.append("&lang=");

                        if (mainFrame.getLanguageIndex() == 1) {
                            // Use traditional Chinese message
                            sbND.append("tw");
                        } else if (mainFrame.getLanguageIndex() == 2) {
                            // Use simplified Chinese message
                            sbND.append("cn");
                        } else if (mainFrame.getLanguageIndex() == 3) {
                            // Use Japanese message
                            sbND.append("jp");
                        } else {
                            // Otherwise, use English message
                            sbND.append("en");
                        }

                        if (isRealTime) {
                            newsURL.append(strNewsURL).append("/getNewsDetail.asp?").append(sbND.toString());
                        } else {
                            // The query text is encrypted with Rc4Codec keyed by
                            // NumberUtil.getNewsKey() and appended after getNews.asp?; the plain
                            // form with getNewsDetail.asp? applies only in real-time mode.
                            String strPara = rc4Codec.encrypt(sbND.toString());
                            newsURL.append(strNewsURL).append("/getNews.asp?").append(strPara);
                        }

                        // use web browser to load the url
                        Image image1 = null; // temp
                        image1 = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/AppIcon.jpg"));
                        // rundll32 with url.dll,FileProtocolHandler hands the URL to the Windows
                        // default handler, normally the browser; if the process cannot start, the
                        // error is only printed to standard output.
                        String[] command = new String[]{"rundll32", "url.dll,FileProtocolHandler", newsURL.toString()};

                        try {
                            Runtime.getRuntime().exec(command);
                        } catch (IOException ioe) {
                            System.out.println("Fail to open web browser");
                        }

                        command = null;
                        image1 = null;
                    }
                }
            }
        }
    }
}
