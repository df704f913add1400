package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.HoverButton;
import com.briveren.fxtrader.common.ui.BaseInternalFrame;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.MessageResolver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.EOFException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * This class implements the chat session window.
 */
class ChatWindow extends BaseInternalFrame implements ActionListener, KeyListener, InputMethodListener
{
    private int languageId = 0;

    protected SimpleAttributeSet textAttributes = new SimpleAttributeSet();
    protected StyledDocument document = new DefaultStyledDocument();
    protected JLabel statusLabel = new JLabel(" Enter initial message and press Send <F12>.", SwingConstants.LEFT);

    protected JTextPane chatPane = new JTextPane(document);
    protected JScrollPane scrollPane = null;
    protected JLabel fontSizeLabel = new JLabel("Font Size:");
    protected JTextField fontSizeField = new JTextField("12");
    protected JCheckBox autoCheckBox = new JCheckBox(" Auto", true);
    protected int fontStyle = Font.PLAIN;
    protected int fontSize = 12;
    protected HoverButton sendButton = new HoverButton("Send");
    protected HoverButton endButton = new HoverButton("End");
    protected HoverButton interruptButton = new HoverButton("Interrupt");

    protected String dealerId;
    protected String pendingText;
    protected String transcript;
    protected String traderId = "";
    protected String dealerCode = "";
    protected String inputBuffer = "";
    protected String outgoingBuffer;

    protected Color backgroundColor = Color.white;
    protected Color traderColor = Color.blue;
    protected Color messageColor = Color.red;
    protected Color textColor = Color.black;

    private FxClient client;

    protected int state = 0;

    private boolean enterToSend = false;

    private String sendLabel = "Send";
    private String endLabel = "End";
    private String interruptLabel = "Interrupt";
    private String abortLabel = "Abort";
    private String clearLabel = "Clear";
    private String printLabel = "Print";

    private String lostConnectionMessage = "Your connection has been lost. Please login first";
    private String chatDisabledMessage = "You are not enable to use CHAT function";
    private String enterInitialMessage = "Enter initial message";
    private String waitingServerMessage = "Waiting response from server";
    private String waitingDealerAllocMessage = "Waiting for dealer to be allocated";
    private String waitingDealerResponseMessage = "Waiting response from dealer";
    private String enterReplyMessage = "Enter your reply";

    private Object appendLock = new Object();
    private Object fontSizeLock = new Object();
    private Object stateLock = new Object();

    /**
     * Create chat window with command buttons.
     *
     * @param theClient parent client for the window
     * @param title title for the window
     * @param resize if frame can resize
     * @param close if window can be closed
     * @param maximize if window can be maximized
     * @param iconify if window can be iconified
     * @param icon image set to the chat window
     */
    public ChatWindow(JFrame theClient, String title, boolean resize, boolean close, boolean maximize, boolean iconify, ImageIcon icon)
    {
        super(title, resize, close, maximize, iconify);

        // set close operation
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        setLocation(60, 3);
        setPreferredSize(new Dimension(400, 300));
        setMinimumSize(new Dimension(400, 300));

        setFrameIcon(icon);
        client = (FxClient)theClient;

        // panel to contain all the elements
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel leftPanel = new JPanel();
        JPanel infoPanel = new JPanel(new BorderLayout());
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // font size panel
        JPanel fontSizePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        leftPanel.setMinimumSize(new Dimension(100, 150));
        leftPanel.setPreferredSize(new Dimension(100, 150));
        infoPanel.setMinimumSize(new Dimension(400, 45));
        infoPanel.setPreferredSize(new Dimension(400, 45));
        labelPanel.setMinimumSize(new Dimension(400, 20));
        labelPanel.setPreferredSize(new Dimension(400, 20));
        fontSizePanel.setMinimumSize(new Dimension(400, 20));
        fontSizePanel.setPreferredSize(new Dimension(400, 20));

        scrollPane = new JScrollPane(chatPane);
        scrollPane.getViewport().setBackground(backgroundColor);

        // add mouse listener
        scrollPane.addMouseListener(
            new MouseAdapter()
            {
                public void mouseReleased(MouseEvent e)
                {
                    requestChatFocus(true);
                    e.consume();
                }

                public void mousePressed(MouseEvent e)
                {
                    requestChatFocus(true);
                    e.consume();
                }

                public void mouseClicked(MouseEvent e)
                {
                    requestChatFocus(true);
                    e.consume();
                }
            });

        getContentPane().add(mainPanel);

        // set constant button size
        endButton.setMinimumSize(new Dimension(100, 30));
        interruptButton.setMinimumSize(new Dimension(100, 30));
        sendButton.setMinimumSize(new Dimension(100, 30));
        endButton.setMaximumSize(new Dimension(100, 30));
        interruptButton.setMaximumSize(new Dimension(100, 30));
        sendButton.setMaximumSize(new Dimension(100, 30));

        endButton.setMargin(new Insets(3, 3, 3, 3));
        interruptButton.setMargin(new Insets(3, 3, 3, 3));
        sendButton.setMargin(new Insets(3, 3, 3, 3));
        sendButton.addActionListener(this);
        interruptButton.addActionListener(this);
        endButton.addActionListener(this);
        sendButton.setEnabled(false);
        interruptButton.setEnabled(false);
        endButton.setEnabled(false);

        statusLabel.setMinimumSize(new Dimension(300, 20));

        chatPane.setBackground(backgroundColor);
        chatPane.setCaretColor(null);
        chatPane.setEditable(false);

        // set window close operation
        addInternalFrameListener(
            new InternalFrameAdapter()
            {
                public void internalFrameActivated(InternalFrameEvent e)
                {
                    requestChatFocus(true);
                }

                public void internalFrameClosing(InternalFrameEvent e)
                {
                    if (state == 0 || state == 1 || state == 7 || state == 8)
                    {
                    // hide the window directly
                        setVisible(false);
                    }
                    else if (state == 3)
                    {
                    // allow user to interrupt dealer assign operation

                    // pop up a message to ask user ...
                    int answer = JOptionPane.showConfirmDialog(ChatWindow.this, MessageResolver.getLocalizedMessage("802"), MessageResolver.getLocalizedMessage("102"), JOptionPane.YES_NO_OPTION);

                    // abort the session because dealer assignment is still in progress
                        if (answer == JOptionPane.YES_OPTION)
                        {
                        // disabled all buttons and wait for reply
                            setState(7);

                        // end session now
                            sendRequest(15);
                            appendText("\r\n<<SESSION ABORTED BY CLIENT>>", 0);

                            setVisible(false);
                        }
                        else
                            bringToFront();
                    }
                    else
                    {
                    // pop up a message to ask user ...
                        int answer = JOptionPane.showConfirmDialog(ChatWindow.this, MessageResolver.getLocalizedMessage("801"), MessageResolver.getLocalizedMessage("103"), JOptionPane.YES_NO_OPTION);

                    // terminate the window 
                        if (answer == JOptionPane.YES_OPTION)
                        {
                        // disabled all buttons and wait for reply
                            clearBuffers();
                            setState(7);

                        // end session now
                            sendRequest(11);
                            appendText("\r\n<<SESSION TERMINATED BY CLIENT>>", 0);

                            setVisible(false);
                        }
                        else
                            bringToFront();
                    }
                }
            });

        // when window is resize
        addComponentListener(
            new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e)
                {
                // set new font size, min 10, max 36 points
                    int fontSize = (int)(getSize().getHeight() / 25);
                    if (fontSize < 10)
                        fontSize = 10;
                    if (fontSize > 36)
                        fontSize = 36;

                // set new font
                    if (autoCheckBox.isSelected())
                        setChatFontSize(fontSize);
                }
            });

        // input method listener
        chatPane.addInputMethodListener(this);

        // key listener
        interruptButton.addKeyListener(this);
        endButton.addKeyListener(this);
        sendButton.addKeyListener(this);
        fontSizeField.addKeyListener(this);
        autoCheckBox.addKeyListener(this);
        chatPane.addKeyListener(this);

        // mouse listener
        chatPane.addMouseListener(
            new MouseAdapter()
            {
                public void mouseReleased(MouseEvent e)
                {
                    requestChatFocus(true);
                    e.consume();
                }

                public void mousePressed(MouseEvent e)
                {
                    requestChatFocus(true);
                    e.consume();
                }

                public void mouseClicked(MouseEvent e)
                {
                    requestChatFocus(true);
                    e.consume();
                }
            });

        autoCheckBox.addActionListener(this);
        fontSizeField.addActionListener(this);
        fontSizeField.setEditable(!autoCheckBox.isSelected());
        fontSizeField.setMinimumSize(new Dimension(20, 18));
        fontSizeField.setPreferredSize(new Dimension(20, 18));

        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(endButton);
        leftPanel.add(interruptButton);
        leftPanel.add(sendButton);

        fontSizePanel.add(fontSizeLabel);
        fontSizePanel.add(fontSizeField);
        fontSizePanel.add(autoCheckBox);
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        labelPanel.add(statusLabel);

        infoPanel.add(fontSizePanel, BorderLayout.CENTER);
        infoPanel.add(labelPanel, BorderLayout.SOUTH);

        mainPanel.add(leftPanel, BorderLayout.EAST);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(infoPanel, BorderLayout.SOUTH);

        // pack all components
        pack();
    }

    /**
     * Append string to chat pane; alert messages are also recorded to the transcript.
     *
     * @param msgString message string to be appended to chat pane
     * @param mode display mode
     */
    public void appendText(String msgString, int mode)
    {
        synchronized (appendLock)
        {
            // set display mode
            if (mode == 0)
            {
            // display normal content
                StyleConstants.setForeground(textAttributes, textColor);
            }
            else if (mode == 1)
            {
            // display alert message
                StyleConstants.setForeground(textAttributes, messageColor);

            // append to transcript
                transcript = transcript + msgString;
            }
            else if (mode == 2)
            {
            // display trader's message
                StyleConstants.setForeground(textAttributes, traderColor);
            }
            else if (mode == 3)
            {
                if (state == 1)  // enter initial message
                {
                    if (document.getLength() > 0)
                    {
                    // delete the last character
                        try
                        {
                            document.remove(document.getLength() - 1, 1);
                        }
                        catch (BadLocationException e)
                        {
                        }

                        msgString = "";
                    }
                }
            }

            try
            {
                document.insertString(document.getLength(), msgString, textAttributes);
            }
            catch (BadLocationException e)
            {
                Log.logException(1, 4, e);
            }

            if (mode == 2)
                chatPane.setCaretPosition(document.getLength());

            chatPane.invalidate();
            chatPane.validate();
            chatPane.repaint();

            requestChatFocus(false);
        }
    }

    /**
     * Print out Chat contents.
     */
    public void printChat()
    {
        int xpadding = 20;
        int ypadding = 10;

        try
        {
        // retrieve the printable string
            String contents = chatPane.getText();

        // retrieve toolkit
            Toolkit toolkit = Toolkit.getDefaultToolkit();

            if (toolkit != null)
            {
            // retrieve job object
                PrintJob job = toolkit.getPrintJob(client, "Print Chat", null);

                if (job != null)
                {
                // retrieve PrintGraphics
                    Graphics graphics = job.getGraphics();

                    if (graphics != null)
                    {
                    // set top left corner
                        graphics.translate(xpadding, ypadding);

                    // print out string
                        printContents(job, graphics, contents, xpadding, ypadding);
                    }

                    job.end();
                }
            }
        }
        catch (Exception ex)
        {
            Log.logException(1, 4, ex);
            System.out.println(ex);
        }
    }

    /**
     * Print out Contents report.
     *
     * @param job job object
     * @param graphics print graphic context
     * @param contents string to be printed
     * @param xpadding x padding between edge of page and margin
     * @param ypadding y padding between edge of page and margin
     */
    void printContents(PrintJob job, Graphics graphics, String contents, int xpadding, int ypadding)
    {
        int pg = 1;
        String outputLine;
        int numNeeded, lineNum = 0, lineOf = 0;

        if ((graphics instanceof PrintGraphics))
        {
            StringReader inputStr = new StringReader(contents);

            LineNumberReader file = new LineNumberReader(inputStr);
            int pageEnd = job.getPageDimension().height - ypadding;  // bottom of the page
            int pageLength = job.getPageDimension().width - xpadding * 2 - 10;

            // set up Period font
            String fontName = "Dialog";
            int fontStyle = Font.PLAIN;
            int fontSize = 10;

            Font newFont = new Font(fontName, fontStyle, fontSize);

            graphics.setFont(newFont);

            FontMetrics metrics = graphics.getFontMetrics(newFont);
            int fontHeight = metrics.getHeight();
            int fontDecent = metrics.getDescent();
            int lineLimit = 0;

            try
            {
                if (graphics != null)
                {
                // print header
                    int yLoc = lineLimit + fontHeight;

                    graphics.drawString("Chat Contents Page " + pg, 0, yLoc - fontDecent);

                    lineLimit = yLoc + fontHeight;

                    graphics.drawString("", 0, lineLimit - fontDecent);
                }

                do
                {
                    outputLine = file.readLine();

                    if (outputLine == null)
                        break;

                    // check if the height of the new line will exceed the limit, if yes, start a new page
                    if (lineLimit + fontHeight > pageEnd)
                    {
                        pg++;
                        lineNum = 0;

                        graphics.dispose();

                        graphics = job.getGraphics();

                        if (graphics != null)
                        {
                            graphics.translate(xpadding, ypadding);
                            graphics.setFont(newFont);
                        }

                        lineLimit = 0;

                        if (graphics != null)
                        {
                        // print header
                            int yLoc = lineLimit + fontHeight;

                            graphics.drawString("Chat Contents Page " + pg, 0, yLoc - fontDecent);

                            lineLimit = yLoc + fontHeight;

                            graphics.drawString("", 0, lineLimit - fontDecent);
                        }
                    }

                    // check if will exceed line limit, if yes, draw new line
                    if (metrics.stringWidth(outputLine) > pageLength)
                    {
                        String outputLine2 = outputLine;

                        // number of lines in the current string, the last piece included
                        while (outputLine2.length() > 0)
                        {
                            // check if the height of the new line will exceed the limit, if yes, start a new page
                            if (lineLimit + fontHeight > pageEnd)
                            {
                                pg++;
                                lineNum = 0;

                                graphics.dispose();

                                graphics = job.getGraphics();

                                if (graphics != null)
                                {
                                    graphics.translate(xpadding, ypadding);
                                    graphics.setFont(newFont);
                                }

                                lineLimit = 0;

                                if (graphics != null)
                                {
                                // print header
                                    int yLoc = lineLimit + fontHeight;

                                    graphics.drawString("Chat Contents Page " + pg, 0, yLoc - fontDecent);

                                    lineLimit = yLoc + fontHeight;

                                    graphics.drawString("", 0, lineLimit - fontDecent);
                                }
                            }

                            // find the longest length whose width fits the line limit
                            numNeeded = 1;

                            while (numNeeded < outputLine2.length() && metrics.stringWidth(outputLine2.substring(0, numNeeded + 1)) <= pageLength)
                            {
                                numNeeded += 1;
                            }

                            if (graphics != null)
                            {
                                lineLimit = lineLimit + fontHeight;

                                graphics.drawString(outputLine2.substring(0, numNeeded), 0, lineLimit - fontDecent);

                                lineNum++;
                                lineOf++;
                            }
                            else
                                System.out.println("pg null");

                            outputLine2 = outputLine2.substring(numNeeded);
                        }
                    }
                    else
                    {
                        lineLimit = lineLimit + fontHeight;

                        if (graphics != null)
                        {
                            graphics.drawString(outputLine, 0, lineLimit - fontDecent);
                            lineNum++;
                            lineOf++;
                        }
                        else
                            System.out.println("pg null");
                    }
                }
                while (outputLine != null);
            }
            catch (EOFException ex)
            {
            }
            catch (Throwable ex)
            {
                Log.log(1, 4, ex.getMessage());
                NumberUtil.logStackTrace(ex);
            }

        // dispose the last page
            if (graphics != null)
                graphics.dispose();
        }
        else
            throw new IllegalArgumentException("Graphics context not PrintGraphics");
    }

    /**
     * Set chat font size, either automatically from the window height or as given.
     *
     * @param auto flag to size the font from the window height
     * @param fontSize font size used when not automatic
     */
    public void setFontSizing(boolean auto, int fontSize)
    {
        autoCheckBox.setSelected(auto);
        fontSizeField.setEditable(!auto);

        if (auto)
        {
            // set new font size, min 10, max 36 points
            int fs = (int)(getSize().getHeight() / 25);
            if (fs < 10)
                fs = 10;
            if (fs > 36)
                fs = 36;

            // set new font
            setChatFontSize(fs);

        }
        else
        {
            // load new font size
            int fs = fontSize;
            if (fs < 10)
                fs = 10;
            if (fs > 36)
                fs = 36;

            setChatFontSize(fs);
        }
    }

    /**
     * Set chat colors; null values are left unchanged.
     *
     * @param backgroundColor background color
     * @param pane1Color trader text and caret color
     * @param pane2Color alert message color
     * @param pane3Color normal text color
     */
    public void setColors(Color backgroundColor, Color pane1Color, Color pane2Color, Color pane3Color)
    {
        if (backgroundColor != null)
        {
            this.backgroundColor = backgroundColor;
            chatPane.setBackground(this.backgroundColor);
            scrollPane.getViewport().setBackground(this.backgroundColor);
        }

        if (pane1Color != null)
        {
            this.traderColor = pane1Color;
            chatPane.setCaretColor(traderColor);
        }

        if (pane2Color != null)
            this.messageColor = pane2Color;

        if (pane3Color != null)
            this.textColor = pane3Color;
    }

    /**
     * Get chart background color.
     *
     * @return the background color
     */
    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * Get trader text color.
     *
     * @return trader text color
     */
    public Color getTraderColor()
    {
        return traderColor;
    }

    /**
     * Get alert message color.
     *
     * @return alert message color
     */
    public Color getMessageColor()
    {
        return messageColor;
    }

    /**
     * Get normal text color.
     *
     * @return normal text color
     */
    public Color getTextColor()
    {
        return textColor;
    }

    /**
     * Set chart font size.
     *
     * @param size font size
     */
    public void setChatFontSize(int size)
    {
        synchronized (fontSizeLock)
        {
            fontSize = size;

        // derive font
            Font currentFont = chatPane.getFont();

            Font newFont = currentFont.deriveFont(fontStyle, size);

            chatPane.setFont(newFont);
            fontSizeField.setText(String.valueOf(size));
        }
    }

    /**
     * Set display font.
     *
     * @param newFont new display font
     */
    @Override
    public void setNorthPaneFont(Font newFont)
    {
        NumberUtil.parseInt(fontSizeField.getText(), 12);

        super.setNorthPaneFont(newFont);
    }

    /**
     * Set chart font style.
     *
     * @param s font style
     */
    public void setFontStyle(int s)
    {
        fontStyle = s;

        try
        {
        // get current font size
            int fontSize = NumberUtil.parseInt(fontSizeField.getText(), 12);

        // set new font
            chatPane.setFont(new Font("Dialog", fontStyle, fontSize));

        // set new font size, min 10, max 36 points
            if (fontSize < 10)
                fontSize = 10;

            if (fontSize > 36)
                fontSize = 36;

            setChatFontSize(fontSize);
        }
        catch (NumberFormatException e)
        {
        }
    }

    /**
     * Start a chat session, set up the relative parameters.
     *
     * @param traderId ID of the trader
     * @param dealerCode dealer code
     */
    public void startSession(String traderId, String dealerCode)
    {
        this.traderId = traderId;
        this.dealerCode = dealerCode;
        this.dealerId = "";
        pendingText = "";
        inputBuffer = "";
        transcript = "";
        outgoingBuffer = "";

        if (dealerCode.equals(""))
        {
        // no dealer code, show connection lost
            setState(0);
            clearContents();
        }
        else if (state == 0 && chatPane.getText().length() > 0)
        {
        // connection lost, previous session log still left on the chart
            setState(7);
        }
        else
        {
        // clear previous chat minute
            clearContents();

        // is chat available
            if (client.isChatEnabled())
            {
            // append header to chat window
                appendText("Trader_" + this.traderId, 2);
                appendText(">", 2);

            // start new session
                setState(1);
            }
            else
            {
                setState(11);
            }
        }
    }

    /**
     * Clear chat contents.
     */
    public void clearContents()
    {
        appendText("", 0);
        chatPane.setText("");
    }

    /**
     * Bring the Chat window into focus.
     */
    public void bringToFront()
    {
        show();
        toFront();

        // make sure window is not iconized
        try
        {
            if (isIcon())
                setIcon(false);

            setSelected(true);
        }
        catch (PropertyVetoException exc)
        {
        }
    }

    /**
     * This method implements the Action Listener interface.
     *
     * @param ae the ActionEvent to be processed
     */
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == sendButton)
        {
            if (state == 6)
            {
            // send by button, send out text, then send end session request
                setState(10);
                sendRequest(7);
            }
            else if (state == 1 && (!inputBuffer.trim().equals("")))
            {
            // send the initial message
                if (inputBuffer.length() > 1000)
                {
                // message too long
                    JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("800"), MessageResolver.getLocalizedMessage("101"), JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                // send initial text to dealer
                    setState(2);
                    sendRequest(1);
                }
            }
            else if (state == 3)
            {
            // disabled all buttons and wait for reply
                setState(7);

            // end session now
                sendRequest(15);
                appendText("\r\n<<SESSION ABORTED BY CLIENT>>", 0);
            }
            else if (state == 7 || state == 8)
            {
                setState(1);
                startSession(traderId, dealerCode);
            }
        }
        else if (ae.getSource() == interruptButton)
        {
            if (state == 4 || state == 5)
            {
            // disabled all buttons and wait for reply
                setState(9);

            // end session now
                sendRequest(8);

            // wait for dealer to hang up
            }
            else if (state == 7)
            {
            // print transcript
                printChat();
            }
        }
        else if (ae.getSource() == endButton)
        {
            // clear according values
            clearBuffers();

            // end the session
            setState(8);

            // send end session request
            sendRequest(11);
        }
        else if (ae.getSource() == autoCheckBox)
        {
            fontSizeField.setEditable(!autoCheckBox.isSelected());

            // set new font size, min 10, max 36 points
            int fontSize = (int)(getSize().getHeight() / 25);
            if (fontSize < 10)
                fontSize = 10;
            if (fontSize > 36)
                fontSize = 36;

            // set new font
            if (autoCheckBox.isSelected())
                setChatFontSize(fontSize);
            else
            {
                fontSizeField.requestFocus();
                fontSizeField.selectAll();
            }
        }
        else if (ae.getSource() == fontSizeField)
        {
            if (fontSizeField.isEnabled())
            {
            // load new font size
                try
                {
                    int newFontSize = Integer.parseInt(fontSizeField.getText());

                    if (newFontSize < 10)
                        newFontSize = 10;

                    if (newFontSize > 36)
                        newFontSize = 36;

                    setChatFontSize(newFontSize);
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
    }

    /**
     * This method implements the KeyListener interface.
     *
     * @param e the KeyEvent to be processed
     */
    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();

    // prevent ordinary key press
        if (e.getSource() == chatPane)
            e.consume();

        switch (keyCode)
        {
            case 123:
                // 0x7B key for F12, Send
                sendButton.doClick();
                break;

            case 122:
                // 0x7A key for F11, Interrupt
                interruptButton.doClick();
                break;

            case 88:
                // 0x58 key for Ctrl-X, Hang up
                if (e.isControlDown() && !(e.isAltDown() || e.isShiftDown()))
                    endButton.doClick();
                break;
        }
    }

    /**
     * This method implements the KeyListener interface.
     *
     * @param e the KeyEvent to be processed
     */
    public void keyTyped(KeyEvent e)
    {
        char c;  // the character from the keyboard

        if (e.getSource() == chatPane  && !e.isAltDown() && !e.isControlDown())
        {
        // get the character in upper case
            c = Character.toUpperCase(e.getKeyChar());

            if (state == 1 && client.isChatEnabled())  // inputing initial text
            {
                if (c == KeyEvent.VK_BACK_SPACE && inputBuffer.length() > 0)
                {
                // inputted as BS key, eat the last char
                    inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                    appendText(String.valueOf(c), 3);   // delete last char
                    e.consume();
                }
                else if (c >= 0x20 && c <= 0x7E)  // printable character
                {
                    inputBuffer += c;
                    appendText(String.valueOf(c), 2);
                }
                else if (c == KeyEvent.VK_ENTER && !inputBuffer.trim().equals(""))
                {
                // send by enter key
                    sendButton.doClick();
                }

            }
            else if (state == 6)  // replying to dealer
            {
                if (c == KeyEvent.VK_BACK_SPACE)
                    c = 'X';  // change BS key value to ASCII of X

                if (c == KeyEvent.VK_ENTER && enterToSend)
                {
                // send by enter key, send out text, then send end session request
                    setState(10);
                    sendRequest(7);
                }
                else if ((c >= 0x20 && c <= 0x7E) || (c == KeyEvent.VK_ENTER && !enterToSend))  // printable character
                {
                    inputBuffer = String.valueOf(c);
                    outgoingBuffer = outgoingBuffer + inputBuffer;
                    sendRequest(2);

                    if (!client.remoteEcho)
                        appendText(String.valueOf(c), 2);
                }
            }

            e.consume();
        }
    }

    /**
     * This method implements the KeyListener interface.
     *
     * @param e the KeyEvent to be processed
     */
    public void keyReleased(KeyEvent e)
    {
    }

    public void caretPositionChanged(InputMethodEvent e)
    {
        // not used
    }

    /**
     * Process Input Method Text changed event, implements the interface InputMethodListener.
     *
     * @param event InputMethodEvent
     */
    public void inputMethodTextChanged(InputMethodEvent event)
    {
        if (event.getSource() == chatPane)
        {
            String inputedChars;

        // wait for input in Chinese/Japanese mode
            if ((state == 6 && !enterToSend) || (state == 1 && client.isChatEnabled()))
            {
                if (event.getCommittedCharacterCount() > 0)
                {
                    AttributedCharacterIterator inputedText = event.getText();

                // show inputted text
                    char ch = inputedText.first();
                    int committedCount = event.getCommittedCharacterCount();

                    while (ch != CharacterIterator.DONE && committedCount-- > 0)
                    {
                        inputedChars = new String();
                        inputedChars = String.valueOf(ch);

                        if (inputedChars != null && inputedChars.length() > 0)
                        {
                            if (state == 1 && client.isChatEnabled())  // inputting initial text, enable to send text to server
                            {
                                inputBuffer += inputedChars;
                                appendText(inputedChars, 2);
                            }
                            else
                            {
                                inputBuffer = inputedChars;
                                outgoingBuffer = outgoingBuffer + inputBuffer;
                                sendRequest(2);

                                if (!client.remoteEcho)
                                    appendText(inputedChars, 2);
                            }
                        }

                        ch = inputedText.next();
                    }
                }
            }

            event.consume();
        }
    }

    /**
     * Send the chat to server.
     *
     * @param mode message code
     */
    private void sendRequest(int mode)
    {
        // create a communication message
        KeyValueMessage msg = new KeyValueMessage();
        msg.setHeader(3, mode);
        msg.addField("toid", dealerId);

        if (!inputBuffer.equals(""))
        {
            msg.addField("msg", inputBuffer);

            if (mode == 1)  // initial message
            {
                outgoingBuffer = "Trader_" + traderId + ">" + inputBuffer;
                outgoingBuffer = "";
            }
        }

        if (mode == 7)
        {
            outgoingBuffer = "Trader_" + traderId + ">" + outgoingBuffer;
            outgoingBuffer = "";
        }

        // send message
        client.sendMessage(msg.serialize());

        // clear input buffer
        inputBuffer = "";
    }

    /**
     * Request focus if the Chat Window is selected.
     *
     * @param documentEnd flag to indicate if focus should be requested
     */
    public void requestChatFocus(boolean documentEnd)
    {
        if (documentEnd && isSelected())
            chatPane.requestFocus();
    }

    /**
     * Clear text input buffers.
     */
    private void clearBuffers()
    {
        if (isState(6))
            outgoingBuffer = "";
        else
            transcript = "";
    }

    public boolean isState(int s)
    {
        return (state == s) ? true : false;
    }

    /**
     * Set the dialog state (switch control).
     *
     * @param s new state
     */
    public void setState(int s)
    {
        synchronized (stateLock)
        {
            state = s;

            sendButton.setText(sendLabel);
            endButton.setText(endLabel);
            interruptButton.setText(interruptLabel);

            switch (s)
            {
                case 0:
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + lostConnectionMessage);
                    break;

                case 1:
                    sendButton.setEnabled(true);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(true);
                    statusLabel.setText(" " + enterInitialMessage);
                    requestChatFocus(true);
                    break;

                case 2:
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingServerMessage);
                    break;

                case 3:
                    sendButton.setText(abortLabel);
                    sendButton.setEnabled(true);

                    if (isSelected())
                        sendButton.requestFocus();

                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);

                    // clear current dealer
                    dealerId = "";
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingDealerAllocMessage);
                    break;

                case 4:
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(true);
                    endButton.setEnabled(true);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingDealerResponseMessage);
                    break;

                case 5:
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(true);
                    endButton.setEnabled(true);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingDealerResponseMessage);
                    break;

                case 6:
                    sendButton.setEnabled(true);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(true);
                    chatPane.setEditable(true);
                    statusLabel.setText(" " + enterReplyMessage);
                    requestChatFocus(true);
                    break;

                case 7:
                case 8:
                    sendButton.setText(clearLabel);
                    interruptButton.setText(printLabel);
                    sendButton.setEnabled(true);
                    interruptButton.setEnabled(true);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText("");
                    break;

                case 9:
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingServerMessage);
                    break;

                case 10:
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingServerMessage);
                    break;

                case 11:
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + chatDisabledMessage);
                    break;
            }
        }
    }

    /**
     * Get the attribute of auto adjust.
     *
     * @return auto flag
     */
    public boolean isAutoFontSize()
    {
        return (autoCheckBox.isSelected());
    }

    /**
     * Get the attribute of font size.
     */
    public int getFontSize()
    {
        return fontSize;
    }

    /**
     * Determine if return key send input text.
     *
     * @param useEnter flag to indicate enter key sending input text
     */
    public void setEnterToSend(boolean useEnter)
    {
        enterToSend = useEnter;
    }

    /**
     * Set names of all widgets in language specified.
     *
     * @param language ID
     * @param currentFont current display font
     */
    public void setLanguage(int language, Font currentFont)
    {
        languageId = language;

        sendButton.setFont(currentFont);
        endButton.setFont(currentFont);
        interruptButton.setFont(currentFont);
        fontSizeLabel.setFont(currentFont);
        autoCheckBox.setFont(currentFont);
        statusLabel.setFont(currentFont);

        // Set language
        ResourceBundle labels = null;

        labels = ResourceBundle.getBundle("OrderDealDialog", NumberUtil.getLocale(languageId));

        if (labels != null)
        {
            sendLabel = NumberUtil.getString(labels, "SendButton");
            endLabel = NumberUtil.getString(labels, "EndButton");
            interruptLabel = NumberUtil.getString(labels, "InterruptButton");
            abortLabel = NumberUtil.getString(labels, "AbortButton");
            clearLabel = NumberUtil.getString(labels, "ClearButton");
            printLabel = NumberUtil.getString(labels, "PrintButton");

            lostConnectionMessage = NumberUtil.getString(labels, "CHAT_LostConnection");
            chatDisabledMessage = NumberUtil.getString(labels, "CHAT_DisableChatFunc");
            enterInitialMessage = NumberUtil.getString(labels, "CHAT_EnterInitialMsg");
            waitingServerMessage = NumberUtil.getString(labels, "CHAT_WaitingServer");
            waitingDealerAllocMessage = NumberUtil.getString(labels, "CHAT_WaitingDealerAlloc");
            waitingDealerResponseMessage = NumberUtil.getString(labels, "CHAT_WaitingDealerResponse");
            enterReplyMessage = NumberUtil.getString(labels, "CHAT_EnterReply");

            fontSizeLabel.setText(NumberUtil.getString(labels, "Font"));
            autoCheckBox.setText(NumberUtil.getString(labels, "Auto"));
        }

        labels = null;

    // refresh status display
        setState(state);
    }

    /**
     * Returns the default settings, a String including the size, the location, the given flag,
     * the auto font size flag and the font size.
     *
     * @param includeTrader flag written into the settings
     * @return The default settings above.
     */
    public String getDefaultSettings(boolean includeTrader)
    {
        String value = "";

        Rectangle bounds = getNormalBounds();

        if (bounds.x < 0)
            bounds.x = 0;

        if (bounds.y < 0)
            bounds.y = 0;

        if (isMaximum())
            value = "-1, -1";
        else
            value = String.valueOf(bounds.width) + "," + String.valueOf(bounds.height);

        value = value + "," + String.valueOf(bounds.x) + "," + String.valueOf(bounds.y);

        value = value + "," + ((includeTrader) ? "1" : "0");

        value = value + "," + (isAutoFontSize() ? "1" : "0");

        value = value + "," + String.valueOf(getFontSize());

        return value;
    }
}
