/*
 * Shows a news table above a detail pane and keeps the rows in step with FieldCodec messages from
 * the main frame. Each row has full texts in three language-specific vectors that stay
 * index-aligned with the table rows, newest at index 0. A set of shown ids stops the same news
 * from being inserted twice. When the window is modifiable, Add swaps a text area into the detail
 * pane, and Send posts its text through mainFrame.send. Remove asks for confirmation and sends the
 * selected id with an empty message. Sequence-1 replies are then shown as status dialogs. A
 * double-click on a row opens a news URL in an external process, and a language change rebuilds
 * the summary column from the stored texts.
 */
package com.briveren.fxtrader.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.model.RequestBuilder;

public class NewsWindow
    extends TradeTableFrame
    implements ActionListener, MouseListener
{

    private JButton addButton = null;
    JButton removeButton = null;
    private JButton sendButton = null;
    private JButton cancelButton = null;
    /**
     * This is the compose area, swapped into the detail pane in place of detailLabel while in edit
     * mode.
     */
    private JTextArea messageArea = new JTextArea();

    TradingFrameBase mainFrame;
    JLabel detailLabel = new JLabel("");
    /**
     * These three vectors hold the full news text per language variant. Element i belongs to table
     * row i, so every insert and delete must touch all three vectors and the table together.
     */
    Vector newsTexts = new Vector(); // news detail string
    Vector newsTextsTc = new Vector(); // news detail string
    Vector newsTextsSc = new Vector(); // news detail string
    /**
     * Holds the ids currently in the table. It blocks duplicate inserts, and ids leave it on
     * delete or clearNews.
     */
    private HashSet seenNewsIds = new HashSet();
    JScrollPane detailScroll;
    JSplitPane splitPane;

    public NewsWindow(JFrame mainWin,
        String title,
        boolean resizable,
        boolean closable,
        boolean maximizable,
        boolean iconifiable,
        ImageIcon i,
        boolean modifiable)
    {
        super(300, 100, 650, 250, title, resizable, closable, maximizable,
              iconifiable, i, true);
        // The cast requires mainWin to be a TradingFrameBase; any other frame throws
        // ClassCastException here.
        mainFrame = (TradingFrameBase) mainWin;
        // The modifiable flag decides two things: whether the edit buttons are built and wired,
        // and whether handleResponse treats sequence-1 messages as acknowledgements rather than
        // data.
        initialized = modifiable;
        setTableName("News");

        // Six columns are defined, with Source, WebNewsId and fColor given width 0. Rows inserted
        // by onDataChanged supply only the first five values.
        Vector v = new Vector(4);
        v.add(new ColumnDef("ID", 100, 0, 2, -1));
        v.add(new ColumnDef("Time", 150, 0, 2, -1));
        v.add(new ColumnDef("News Message", 450, 0, 2, -1));
        v.add(new ColumnDef("Source", 0, 0, 2, -1));
        v.add(new ColumnDef("WebNewsId", 0, 0, 2, -1));
        v.add(new ColumnDef("fColor", 0, 0, 2, -1));
        setRows(v, false); // setup message list

        headerPanel.setVisible(false);
        super.setDatePanelVisible(false, false);

        addButton = new ColorButton("Add");
        removeButton = new ColorButton("Remove");
        sendButton = new ColorButton("Send");
        cancelButton = new ColorButton("Cancel");

        setContentFont("Dialog", false);
        messageArea.setFont(new Font("Dialog", Font.PLAIN, 12));

        detailScroll
            = new JScrollPane(detailLabel,
                              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        detailLabel.setHorizontalAlignment(JLabel.LEFT);
        detailLabel.setVerticalAlignment(JLabel.TOP);

        detailLabel.setBackground(Color.white);
        detailLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        detailLabel.setOpaque(true);

        messageArea.setFont(new Font("Dialog", Font.PLAIN, 12));

        // The table scroll pane sits on top and the detail pane below, with the divider starting
        // 200 pixels from the top.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane,
                                   detailScroll);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(200);
        contentPanel.add(splitPane, BorderLayout.CENTER);

        if (initialized)
        {
            addButton.setMargin(new Insets(0, 0, 0, 0));
            removeButton.setMargin(new Insets(0, 0, 0, 0));
            sendButton.setMargin(new Insets(0, 0, 0, 0));
            cancelButton.setMargin(new Insets(0, 0, 0, 0));
            addButton.setPreferredSize(new Dimension(80, 20));
            removeButton.setPreferredSize(new Dimension(80, 20));
            sendButton.setPreferredSize(new Dimension(80, 20));
            cancelButton.setPreferredSize(new Dimension(80, 20));

            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            btnPanel.add(sendButton);
            btnPanel.add(cancelButton);
            btnPanel.add(addButton);
            btnPanel.add(removeButton);

            // The window starts in browse mode: Send and Cancel are hidden, and Remove stays
            // disabled until NewsSelectionListener sees a valid row.
            sendButton.setVisible(false);
            cancelButton.setVisible(false);
            removeButton.setEnabled(false);
            messageArea.setVisible(initialized);

            toggleBar.setLayout(new BorderLayout());
            toggleBar.add(btnPanel, BorderLayout.WEST);

            addButton.addActionListener(this);
            removeButton.addActionListener(this);
            sendButton.addActionListener(this);
            cancelButton.addActionListener(this);
        }

        table.addMouseListener(this);

        // The detach/attach items and the popup are only set up outside trading hours.
        // mouseClicked checks the same condition before showing the popup.
        if (!mainFrame.isTradingHours())
        {
            mainFrame.addMenuItem(detachItem, "Detach");
            mainFrame.addMenuItem(attachItem, "Attach");

            popupMenu.add(detachItem);
            popupMenu.add(attachItem);

            scrollPane.addMouseListener(this);
        }

        table.getSelectionModel().addListSelectionListener
            (new NewsSelectionListener(this));

    }

    public void actionPerformed(ActionEvent e)
    {
        // Every button action requires a connection; otherwise message 310 is shown. In both cases
        // super.actionPerformed runs at the end, so inherited handling still sees the event.
        if (mainFrame.connected)
        {
            if (e.getSource() == addButton)
            {
                if (detailScroll.getSize().getHeight() <= 5)
                {
                    // A proportional location of 0.5 splits the pane in half, so the compose area
                    // is visible when the detail pane was collapsed.
                    splitPane.setDividerLocation(.5);
                }

                // Passing false selects compose mode, the inverse of what the parameter name
                // suggests; see setEditMode.
                setEditMode(false);
                messageArea.requestFocus();
            }
            else if (e.getSource() == cancelButton)
            {
                setEditMode(true);
            }
            else if (e.getSource() == sendButton)
            {
                String status = null;
                if (!messageArea.getText().trim().equals(""))
                {
                    String msg = messageArea.getText().trim();
                    // The limit applies to the trimmed text, so "  hi  " counts as 2 characters.
                    // Empty or whitespace-only text is rejected in the outer branch.
                    if (msg.length() <= 500)
                    {
                        FieldCodec cf = new FieldCodec(2, 42);
                        cf.addField("type", "2");
                        // Send uses nid -1. Remove puts the row's id and an empty msg into the
                        // same three-field record.
                        cf.addField("nid", "-1");
                        cf.addField("msg", msg);

                        // The table is not changed locally; a row appears only when a later
                        // message reaches onDataChanged.
                        mainFrame.send(cf.serialize());
                        status = null;
                        messageArea.setText("");
                        // If a row was selected, clearing the selection fires
                        // NewsSelectionListener, which empties the detail label and disables
                        // Remove.
                        table.clearSelection();

                        setEditMode(true);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(this, "News too long",
                            Messages.getString("101"), JOptionPane.ERROR_MESSAGE);
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(this, "Invalid News",
                        Messages.getString("101"), JOptionPane.ERROR_MESSAGE);
                }
            }
            else if (e.getSource() == removeButton)
            {
                int selIdx = table.getSelectedRow();
                String status = null;
                if (selIdx >= 0)
                {
                    String removeId = (String) tableModel.getValueAt(selIdx, 0);
                    // Only ids that Formatter.parseLong maps to a positive value are sent; for
                    // example "0" is ignored without any dialog.
                    if (removeId != null && !removeId.equals("") &&
                        Formatter.parseLong(removeId, -1L) > 0L)
                    {
                        if (JOptionPane.showConfirmDialog(this,
                                "Are you sure to remove News (" + removeId + ")?",
                                "Remove News",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        {
                            FieldCodec cf = new FieldCodec(2, 42);
                            cf.addField("type", "2");
                            cf.addField("nid", removeId);
                            cf.addField("msg", "");

                            mainFrame.send(cf.serialize());
                            status = null;
                        }
                    }

                    // The selection is cleared whether or not the user confirmed, and Remove is
                    // disabled until a new row is picked.
                    table.clearSelection();
                }
                else
                {
                    JOptionPane.showMessageDialog(this,
                        "Please select a row of news first",
                        Messages.getString("101"), JOptionPane.ERROR_MESSAGE);
                }

                removeButton.setEnabled(false);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, Messages.getString("310"),
                Messages.getString("101"), JOptionPane.ERROR_MESSAGE);
        }
        super.actionPerformed(e);
    }

    /**
     * True means browse mode (Add/Remove visible, detail label shown). False means compose mode
     * (Send/Cancel visible, messageArea shown in the detail pane).
     */
    private void setEditMode(boolean mode)
    {
        addButton.setVisible(mode);
        removeButton.setVisible(mode);
        sendButton.setVisible(!mode);
        cancelButton.setVisible(!mode);

        if (mode)
        {
            detailScroll.setViewportView(detailLabel);
        }
        else
        {
            detailScroll.setViewportView(messageArea);
        }

    }

    public void handleResponse(FieldCodec cf)
    {
        // The codec sequence selects the message kind. Sequence 1 is an acknowledgement only when
        // the window is modifiable.
        int type = cf.getSequence();
        if (initialized && type == 1)
        {
            if (cf.getField("status") != null)
            {
                String msg = "";
                if (cf.getField("msg") != null)
                {
                    msg = cf.getField("msg");
                }

                // Empty replies and the two standard server texts are replaced by localized
                // messages 500 and 501. Any other status or text is shown as the server sent it.
                if (cf.getField("status").equals("0") &&
                    (msg.equals("") || msg.equals("News Updated.")))
                {
                    msg = Messages.getString("500");
                }
                else if (cf.getField("status").equals("-1") &&
                         (msg.equals("") ||
                          msg.equals("Fail to update news.")))
                {
                    msg = Messages.getString("501");
                }

                // An empty final message produces no dialog.
                if (msg != null && !msg.equals(""))
                {
                    JOptionPane.showMessageDialog(this, msg,
                                                  Messages.getString("101"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
        else if (type == 2 || type == 1)
        {
            // Sequence 1 reaches here only for a window that is not modifiable, because modifiable
            // windows consume it as an acknowledgement above.
            onDataChanged(cf);
        }
    }

    /**
     * Applies a batch of noitem entries whose fields carry the suffixes 1 to noitem, such as nid1,
     * _is1, news1, news_tc1, news_sc1 and ntime1. The message-wide src value becomes the Source of
     * every inserted row.
     */
    public void onDataChanged(FieldCodec cf)
    {
        String newsSource = cf.getField("src");
        String newsStatus = cf.getField("status");
        String newsType = null;
        String newsId;
        String fontIndex = null;
        String fontColor = null;
        // The selection is cleared before rows shift, so the detail pane never shows text for an
        // index that now belongs to another row.
        table.clearSelection();

        int noOfItem = Formatter.parseInt(cf.getField("noitem"), 0);
        // A batch with no items returns without repainting.
        if (noOfItem > 0)
        {
            for (int i = 1; i <= noOfItem; i++)
            {
                newsType = null;
                fontIndex = null;
                newsId = null;
                newsId = cf.getField("nid" + i);
                String origNewsId = newsId;
                newsType = cf.getField("_is" + i);
                if (newsType != null)
                {

                    // Only "1" (insert at top) and "3" (delete) are handled; entries with another
                    // or missing _is value are skipped.
                    if (newsType.equals("1")) // update
                    {
                        // A repeated id is only logged, so an existing row's text is never
                        // replaced.
                        if (!seenNewsIds.contains(newsId))
                        {
                            fontColor = null;
                            fontIndex = null;

                            // Inserting at index 0 in all three vectors and the table keeps index
                            // i pointing at the same news everywhere.
                            newsTexts.insertElementAt(cf.getField("news" + i),
                                0);

                            newsTextsTc.insertElementAt(cf.getField("news_tc" +
                                i), 0);
                            newsTextsSc.insertElementAt(cf.getField("news_sc" +
                                i), 0);

                            String orgNewsText;
                            if (mainFrame.getLanguageId() == 1)
                            {
                                orgNewsText = cf.getField("news_tc" + i);
                            }
                            else if (mainFrame.getLanguageId() == 2)
                            {
                                orgNewsText = cf.getField("news_sc" + i);
                            }
                            else
                            {
                                orgNewsText = cf.getField("news" + i);
                            }

                            String newsText = null;
                            if (orgNewsText != null)
                            {
                                // The table shows only the first line plus "...", so "Rates
                                // up\nDetails" becomes "Rates up...". With no text for the current
                                // language, the cell is null.
                                int newLinePos = orgNewsText.indexOf("\n");
                                if (newLinePos >= 0)
                                {
                                    newsText = orgNewsText.substring(0,
                                        newLinePos) + "...";
                                }
                                else
                                {
                                    newsText = orgNewsText;
                                }
                            }

                            // The id fills both column 0 and column 4; mousePressed reads column 4
                            // to build the URL.
                            String[] newsRow =
                                { newsId, cf.getField("ntime" + i), newsText,
                                newsSource, origNewsId};
                            tableModel.insertRow(0, newsRow);

                            seenNewsIds.add(newsId);
                        }
                        else
                        {
                            System.out.println("Update:" + newsId);
                        }
                    }
                    else if (newsType.equals("3")) // delete
                    {
                        // This is a linear search on column 0. Only the first match is removed,
                        // from the table, all three vectors and the seen-id set at the same index.
                        for (int j = 0; j < tableModel.getRowCount(); j++)
                        {
                            String tmpId = (String) tableModel.getValueAt(j, 0);
                            if (newsId.equals(tmpId))
                            {
                                String id = (String) tableModel.getValueAt(j, 0);
                                if (id != null && id.length() > 0)
                                {
                                    seenNewsIds.remove(id);
                                }
                                System.out.println("Remove News: " + id);
                                tableModel.removeRow(j);
                                newsTexts.removeElementAt(j);
                                newsTextsTc.removeElementAt(j);
                                newsTextsSc.removeElementAt(j);
                                break;
                            }
                        }
                    }
                }
            }
            table.repaint();
        }
    }

    public void clearRows()
    {
        // Routing through clearNews empties the vectors and id set along with the rows, keeping
        // their indexes aligned.
        clearNews(true); // clear messages
    }

    public void clearNews(boolean requeryNews)
    {
        super.clearRows();
        newsTexts.clear();
        newsTextsTc.clear();
        newsTextsSc.clear();
        // Clearing the set lets the same ids be inserted again by later messages.
        seenNewsIds.clear();
        removeButton.setEnabled(false);
        if (initialized)
        {
            messageArea.setText("");
        }
    }

    public void setLanguage(int lang)
    {
        super.setLanguage(lang);
        // The shown detail text belongs to the old language, so it is cleared until the next
        // selection.
        detailLabel.setText("");
        // Column 2 of every row is rebuilt from the stored vector for the new language id, using
        // the same first-line-plus-"..." rule as onDataChanged.
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            String newsText = null;
            String news = null;
            if (lang == 1)
            {
                news = (String) newsTextsTc.elementAt(i);
            }
            else if (lang == 2)
            {
                news = (String) newsTextsSc.elementAt(i);
            }
            else
            {
                news = (String) newsTexts.elementAt(i);
            }

            if (news != null)
            {
                int newLinePos = news.indexOf("\n");
                if (newLinePos >= 0)
                {
                    newsText = news.substring(0, newLinePos) + "...";
                }
                else
                {
                    newsText = news;
                }
            }
            tableModel.setValueAt(newsText, i, 2);
        }
        table.repaint();
    }

    public void updateTheme()
    {
        super.updateTheme();
        // The detail label and compose area take the inherited theme colours so both views of the
        // detail pane match the table.
        detailLabel.setBackground(backgroundColor);
        detailLabel.setForeground(foregroundColor);
        messageArea.setBackground(backgroundColor);
        messageArea.setForeground(foregroundColor);
        // The caret takes the foreground colour so it stays visible on any background.
        messageArea.setCaretColor(foregroundColor);
    }

    public void mouseClicked(MouseEvent e)
    {
        // Only a single right-click outside trading hours shows the detach/attach popup, at the
        // click position relative to the table.
        if (!mainFrame.isTradingHours() && e.getButton() == MouseEvent.BUTTON3 &&
            e.getClickCount() == 1)
        {
            popupMenu.show(table, e.getX(), e.getY());
        }
    }

    public void mouseEntered(MouseEvent e)
    {

    }

    public void mouseExited(MouseEvent e)
    {

    }

    public void mouseReleased(MouseEvent e)
    {

    }

    public void mousePressed(MouseEvent e)
    {
        if (e.getSource() == table)
        {
            // A left double-click opens the selected news in the system browser.
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) // double click left button
            {
                int selIdx = table.getSelectedRow();
                if (selIdx >= 0 && selIdx < tableModel.getRowCount())
                {
                    // The id comes from column 4 and the source from column 3, both hidden columns
                    // filled by onDataChanged.
                    String newsId = (String) tableModel.getValueAt(selIdx, 4);
                    String newsSource = (String) tableModel.getValueAt(selIdx, 3);

                    // fixed to 0: the encoded getNews.asp request is always used
                    int useNewsDetail = 0;
                    String url = null;
                    if (useNewsDetail != 0)
                    {
                        url = mainFrame.getNewsUrl();
                    }
                    else
                    {
                        url = mainFrame.getDefaultNewsUrl();
                    }

                    // No process is started unless the row has a non-empty id and the main frame
                    // supplied a base URL.
                    if (newsId != null && !newsId.equals("") && url != null)
                    {
                        RequestBuilder rb = new RequestBuilder();
                        rb.setKey(Formatter.getKey());

                        StringBuffer sb = new StringBuffer();
                        StringBuffer tempStr = new StringBuffer();
                        // For id 123 and a language id outside 1 to 3, the query is
                        // "NewsId=123&lang=en".
                        tempStr.append("NewsId=").append(newsId);
                        tempStr.append("&lang=");
                        // Language id 1 maps to "tw", 2 to "cn" and 3 to "jp"; any other id maps
                        // to "en".
                        if (mainFrame.getLanguageId() == 1)
                        {
                            tempStr.append("tw");
                        }
                        else if (mainFrame.getLanguageId() == 2)
                        {
                            tempStr.append("cn");
                        }
                        else if (mainFrame.getLanguageId() == 3)
                        {
                            tempStr.append("jp");
                        }
                        else
                        {
                            tempStr.append("en");
                        }

                        if (useNewsDetail != 0)
                        {
                            sb.append(url).append("/getNewsDetail.asp?").append(tempStr.
                                toString());
                        }
                        else
                        {
                            // The query is passed through RequestBuilder.encode, keyed with
                            // Formatter.getKey, and the result is appended after "/getNews.asp?"
                            // in place of the plain query.
                            String key = rb.encode(tempStr.toString());
                            sb.append(url).append("/getNews.asp?").append(key);
                        }

                        Toolkit.getDefaultToolkit().
                            getImage(getClass().getResource("/AppIcon.jpg"));
                        // rundll32 with url.dll,FileProtocolHandler asks Windows to open the URL
                        // with its default handler. exec does not wait, and a launch failure is
                        // only printed.
                        final String str[] =
                            {
                            "rundll32", "url.dll,FileProtocolHandler", sb.toString()};
                        try
                        {
                            Runtime.getRuntime().exec(str);
                        }
                        catch (IOException ex)
                        {
                            System.out.println("Fail to open web browser");
                        }
                    }
                }
            }
        }
    }
}
