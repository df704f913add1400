package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.ErrorLog;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.ui.HoverButton;
import com.briveren.fxtrader.ui.ThemedInternalFrame;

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
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Internal frame that shows a chat session with a dealer and takes the trader's input.
 */
class ChatFrame extends ThemedInternalFrame implements ActionListener, InputMethodListener,
        KeyListener {

    private int fontId = 0;

    protected SimpleAttributeSet textAttributes = new SimpleAttributeSet();
    protected StyledDocument document = new DefaultStyledDocument();

    protected JLabel statusLabel = new JLabel(" " + "Enter initial message and press Send <F12>.",
            SwingConstants.LEFT);
    protected JTextPane chatPane = new JTextPane(document);
    protected JScrollPane scrollPane = null;
    protected JLabel fontSizeLabel = new JLabel("Font Size:");
    protected JTextField fontSizeField = new JTextField("12");
    protected JCheckBox autoCheck = new JCheckBox(" Auto", true);
    protected int fontStyle = Font.PLAIN;
    protected int fontSize = 12;

    protected HoverButton sendButton = new HoverButton("Send");
    protected HoverButton endButton = new HoverButton("End");
    protected HoverButton interruptButton = new HoverButton("Interrupt");

    protected String dealerId, dealerName; // id and name of dealer connected with trader
    protected String pendingText; // warning text appended so far
    protected String traderName = "";//id of trader in the session
    protected String sessionKey = "";//session key
    protected String inputBuffer = ""; // buffer for send back to server
    protected String chatLog; // reply text typed in the current reply
    
    protected Color backgroundColor = Color.white;
    protected Color caretColor = Color.blue;
    protected Color warnColor = Color.red;
    protected Color textColor = Color.black;

    private FxClient client;
    protected int state = 0;
    private boolean lockInput = false;

    // locale dependent text keys from dialog resources 
    private String sendText = "Send";
    private String endText = "End";
    private String interruptText = "Interrupt";
    private String abortText = "Abort";
    private String clearText = "Clear";
    private String printText = "Print";
    private String lostConnectionText = "Your connection has been lost. Please login first";
    private String disabledChatText = "You are not enable to use CHAT function";
    private String enterInitialText = "Enter initial message";
    private String waitingServerText = "Waiting response from server";
    private String waitingDealerText = "Waiting for dealer to be allocated";
    private String waitingResponseText = "Waiting response from dealer";
    private String enterReplyText = "Enter your reply";

    private Object chatLock = new Object(); // lock for update of chat text
    private Object fontLock = new Object(); // lock for update of chat font styles and size
    private Object stateLock = new Object(); // lock for update change of window state

    /** 
     * Constructs and initialises the internal frame.
     * 
     * @param parent parent frame.
     * @param title set window title, which shown on internal window frame.
     * @param resizable true if allow user to resize.
     * @param closable true if allow user to close.
     * @param maximizable true if allow user to maximize.
     * @param iconifiable true if allow user to iconize.
     * @param frameIcon small window icon used on frame.
     */
    public ChatFrame(JFrame parent, String title, boolean resizable, boolean closable,
            boolean maximizable, boolean iconifiable, ImageIcon frameIcon) {
        super(title, resizable, closable, maximizable, iconifiable);
        
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setLocation(60, 3);
        setPreferredSize(new Dimension(400, 300));
        setMinimumSize(new Dimension(400, 300)); // can not be resized to smaller than 400 x 300
        setFrameIcon(frameIcon);
        client = (FxClient) parent;

        JPanel rightPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        JPanel bottomPanel = new JPanel(new BorderLayout());
        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JPanel fontPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        buttonPanel.setMinimumSize(new Dimension(100, 150));
        buttonPanel.setPreferredSize(new Dimension(100, 150));
        bottomPanel.setMinimumSize(new Dimension(400, 45));
        bottomPanel.setPreferredSize(new Dimension(400, 45));
        statusPanel.setMinimumSize(new Dimension(400, 20));
        statusPanel.setPreferredSize(new Dimension(400, 20));
        fontPanel.setMinimumSize(new Dimension(400, 20));
        fontPanel.setPreferredSize(new Dimension(400, 20));

        scrollPane = new JScrollPane(chatPane);
        scrollPane.getViewport().setBackground(backgroundColor);
        scrollPane.addMouseListener(new ActivateOnMouseAdapter(this));

        getContentPane().add(rightPanel);
        
        // configure state buttons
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
        chatPane.setCaretColor(null); // don't need default caret
        chatPane.setEditable(false);
        addInternalFrameListener(new InternalFrameCloseHandler(this));
        addComponentListener(new ResizeRowCountHandler(this));
        chatPane.addInputMethodListener(this);
        interruptButton.addKeyListener(this);
        endButton.addKeyListener(this);
        sendButton.addKeyListener(this);
        fontSizeField.addKeyListener(this);
        autoCheck.addKeyListener(this);
        chatPane.addKeyListener(this);
        chatPane.addMouseListener(new ActivateOnClickAdapter(this));
        autoCheck.addActionListener(this);
        fontSizeField.addActionListener(this);

        fontSizeField.setEditable(!autoCheck.isSelected());
        fontSizeField.setMinimumSize(new Dimension(20, 18));
        fontSizeField.setPreferredSize(new Dimension(20, 18));

        // layouts
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(endButton);
        buttonPanel.add(interruptButton);
        buttonPanel.add(sendButton);

        fontPanel.add(fontSizeLabel);
        fontPanel.add(fontSizeField);
        fontPanel.add(autoCheck);

        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        statusPanel.add(statusLabel);

        bottomPanel.add(fontPanel, BorderLayout.CENTER);
        bottomPanel.add(statusPanel, BorderLayout.SOUTH);

        rightPanel.add(buttonPanel, BorderLayout.EAST);
        rightPanel.add(scrollPane, BorderLayout.CENTER);
        rightPanel.add(bottomPanel, BorderLayout.SOUTH);

        pack();
    }

    /** 
     * Append text to the end of the text pane in the colour chosen by target.
     * 
     * @param text text to append
     * @param target 0 = text colour, 1 = warning colour (also added to pending text),
     * 2 = caret colour and scroll to end, 3 = delete the last character while entering the
     * initial message
     */
    public void appendText(String text, int target) {
        synchronized (chatLock) {

            if (target == 0) StyleConstants.setForeground(textAttributes, textColor);
            else if (target == 1) { // warn caret
                StyleConstants.setForeground(textAttributes, warnColor);
                pendingText = pendingText + text;
            } else if (target == 2) { // insert chars as they are typed
                StyleConstants.setForeground(textAttributes, caretColor);
            } else if (target == 3 && state == 1 && document.getLength() > 0) { // delete last characters
                try {
                    document.remove(document.getLength() - 1, 1);
                } catch (BadLocationException e) {}
                text = "";
            }

            // insert the new content
            try {
                document.insertString(document.getLength(), text, textAttributes);
            } catch (BadLocationException e) {
                ErrorLog.logError(1, 4, e);
            }
            if (target == 2) chatPane.setCaretPosition(document.getLength());

            chatPane.invalidate();
            chatPane.validate();
            chatPane.repaint();

            // (re)focuses the caret (but don't steal focus from anything else)
            focusInput(false);

        } // end of sync
    }

    /** 
     * Print the content of chat.
     */
    public void printChat() {

        int offsetX = 20, offsetY = 10;

        try {

            String allChat = chatPane.getText();
            Toolkit toolkit = Toolkit.getDefaultToolkit();

            if (toolkit != null) {

                PrintJob job = toolkit.getPrintJob(client, "Print Chat", null);

                if (job != null) {

                    Graphics pg = job.getGraphics();
                    if (pg != null) {
                        pg.translate(offsetX, offsetY);
                        printPages(job, pg, allChat, offsetX, offsetY);
                    }
                    job.end();

                } // end if valid job
            } // end if valid toolkit
        } catch (Exception e) {
            ErrorLog.logError(1, 4, e);
            System.out.println(e);
        }
    }

    /** 
     * Print the chat text over as many pages as needed, wrapping lines wider than the page.
     * 
     * @param job print job
     * @param pg graphics context of the first page
     * @param allChat string contains all printed message
     * @param offsetX left margin of page
     * @param offsetY top margin of page
     */
    void printPages(PrintJob job, Graphics pg, String allChat, int offsetX, int offsetY) {

        int curPage = 1, curPageLines = 0, curLine = 0;

        if (!(pg instanceof PrintGraphics)) {
            throw new IllegalArgumentException("Graphics context not PrintGraphics");
        }

        StringReader sr = new StringReader(allChat);
        LineNumberReader lnr = new LineNumberReader(sr);

        int heightLimit = job.getPageDimension().height - offsetY;
        int widthLimit = job.getPageDimension().width - offsetX * 2 - 10;

        String page = new String();
        Font font = new Font("Dialog", Font.PLAIN, 10);
        pg.setFont(font);
        FontMetrics fontMetrics = pg.getFontMetrics(font);
        int lineHeight = fontMetrics.getHeight();
        int descent = fontMetrics.getDescent();
        int dy = 0;

        // layout is such that the top line is at y=0
        // dy is always positive

        try {

            if (pg != null) {
                dy += lineHeight;
                pg.drawString("Chat Contents Page " + curPage, 0, dy - descent);
                dy += lineHeight;
                pg.drawString("", 0, dy - descent);
            }

            while (true && page != null) {

                page = lnr.readLine();
                if (page == null) break;

                if (dy + lineHeight > heightLimit) {
                    curPage++;
                    curPageLines = 0;
                    pg.dispose();
                    pg = job.getGraphics();
                    if (pg != null) {
                        pg.translate(offsetX, offsetY);
                        pg.setFont(font);
                    }
                    dy = 0;
                    if (pg != null) {
                        dy += lineHeight;
                        pg.drawString("Chat Contents Page " + curPage, 0, dy - descent);
                        dy += lineHeight;
                        pg.drawString("", 0, dy - descent);
                    }
                }

                // wrap lines wider than the page
                if (fontMetrics.stringWidth(page) > widthLimit) {
                    String paragraph = page;
                    while (true && paragraph != null) {
                        if (fontMetrics.stringWidth(paragraph) > widthLimit) {
                            if (dy + lineHeight > heightLimit) {
                                curPage++;
                                curPageLines = 0;
                                pg.dispose();
                                pg = job.getGraphics();
                                if (pg != null) {
                                    pg.translate(offsetX, offsetY);
                                    pg.setFont(font);
                                }
                                dy = 0;
                                if (pg != null) {
                                    dy += lineHeight;
                                    pg.drawString("Chat Contents Page " + curPage, 0, dy - descent);
                                    dy += lineHeight;
                                    pg.drawString("", 0, dy - descent);
                                }
                            }

                            // linecount represents fitable chars
                            int lineCount = 1;
                            while (lineCount < paragraph.length() && fontMetrics.stringWidth(paragraph.substring(0,
                                    lineCount + 1)) <= widthLimit) {
                                lineCount++;
                            }
                            if (pg != null) {
                                dy += lineHeight;
                                pg.drawString(paragraph.substring(0, lineCount), 0, dy - descent);
                                curPageLines++;
                                curLine++;
                            } else System.out.println("pg null");
                            paragraph = paragraph.substring(lineCount);
                        } else {
                            if (pg != null) {
                                dy += lineHeight;
                                pg.drawString(paragraph, 0, dy - descent);
                                curPageLines++;
                                curLine++;
                            } else System.out.println("pg null");
                            paragraph = null;
                        }
                    }
                } else { // single line of length less than widthLimit
                    dy += lineHeight;
                    if (pg != null) {
                        pg.drawString(page, 0, dy - descent);
                        curPageLines++;
                        curLine++;
                    } else System.out.println("pg null");
                }
            } // end of while
        } catch (EOFException eof) {
            // ignore exception
        } catch (Throwable t) {
            ErrorLog.logMessage(1, 4, t.getMessage());
            Formatter.printStackTrace(t);
        }
        if (pg != null) pg.dispose(); // flush last page
    }

    /** 
     * Turns automatic font sizing on or off. With auto sizing the font size follows the window
     * height, otherwise the given size is used. Sizes are kept between 10 and 36.
     * 
     * @param autoSize automatically adjust font size to an optimal size based on current window
     * size if true.
     * @param fontSize font size to use when auto sizing is off.
     */
    public void setAutoFontSize(boolean autoSize, int fontSize) {
        autoCheck.setSelected(autoSize);
        fontSizeField.setEditable(!autoSize);

        if (autoSize) {
            int newSize = (int) (getSize().getHeight() / 25);
            if (newSize < 10) newSize = 10;
            if (newSize > 36) newSize = 36;
            setFontSize(newSize);
        } else {
            if (fontSize < 10) fontSize = 10;
            if (fontSize > 36) fontSize = 36;
            setFontSize(fontSize);
        }
    }

    /** 
     * Set colour scheme; a null argument leaves that colour unchanged.
     * 
     * @param backgroundColor background colour of main area of chat window.
     * @param caretColor current colour of insert cursor.
     * @param warnColor colour of warning text.
     * @param textColor text colour to be displayed.
     */
    public void setColors(Color backgroundColor, Color caretColor, Color warnColor, Color textColor) {

        if (backgroundColor != null) {
            this.backgroundColor = backgroundColor;
            chatPane.setBackground(this.backgroundColor);
            scrollPane.getViewport().setBackground(this.backgroundColor);
        }
        if (caretColor != null) {
            this.caretColor = caretColor;
            chatPane.setCaretColor(this.caretColor);
        }
        if (warnColor != null) this.warnColor = warnColor;
        if (textColor != null) this.textColor = textColor;
    }

    /** 
     * Gets the background colour.
     * 
     * @return background colour of the chat area.
     */
    public Color getBackgroundColor(){
    	return backgroundColor;
    }
    
    /** 
     * Gets the caret colour.
     * 
     * @return colour of the caret and of typed text.
     */
    public Color getCaretColor() {
    	return caretColor;
    }
    
    /** 
     * Gets the warning colour.
     * 
     * @return colour of warning text.
     */
    public Color getWarnColor() {
    	return warnColor;
    }
    
    /** 
     * Gets the text colour.
     * 
     * @return colour of regular text.
     */
    public Color getTextColor() {
    	return textColor;
    }
    
    /** 
     * Assign font size to multi-line editor component. 
     * 
     * @param newSize desired font size.
     */
    public void setFontSize(int newSize) {
        synchronized (fontLock) {
            fontSize = newSize;
            Font newFont = chatPane.getFont().deriveFont(fontStyle, (float) newSize);
            chatPane.setFont(newFont);
            fontSizeField.setText(String.valueOf(newSize));
        }
    }

    /** 
     * Applies the title font through the base frame.
     * 
     * @param newFont desired font used.
     */
    @Override
    public void setTitleFont(Font newFont) {
        int newSize = Formatter.parseInt(fontSizeField.getText(), 12);
        super.setTitleFont(newFont);
    }

    /** 
     * Set window text font style.
     * 
     * @param newStyle desired font style.
     */
    public void setFontStyle(int newStyle) {

        fontStyle = newStyle;

        try {
            int newSize = Formatter.parseInt(fontSizeField.getText(), 12);
            Font newFont = new Font("Dialog", fontStyle, newSize);
            chatPane.setFont(newFont);
            if (newSize < 10) newSize = 10;
            if (newSize > 36) newSize = 36;
            setFontSize(newSize);

        } catch (NumberFormatException e) {
            // ignore exception
        }
    }

    /** 
     * Starts over for the given trader and session. An empty session key means the connection
     * is lost. If the connection was lost while text is shown, that text is kept for clearing or
     * printing. Otherwise the pane is cleared and the prompt shown when chat is allowed.
     * 
     * @param traderName user id of trader.
     * @param sessionKey server issued session identifier.
     */
    public void setTraderStatus(String traderName, String sessionKey) {

        this.traderName = traderName;
        this.sessionKey = sessionKey;
        dealerId = "";
        dealerName = "";
        inputBuffer = ""; // resets any partial message in buffer
        pendingText = ""; // clears warning text
        chatLog = ""; // clears any old chat in chat log

        if (sessionKey.equals("")) {
            setState(0); // no session
        } else {
            if (state == 0 && chatPane.getText().length() > 0) {
                // keep the old conversation for clearing or printing
                setState(7);
            } else {
                clearText();
                if (client.isChatEnabled() == true) {
                    appendText("Trader_" + this.traderName, 2);
                    appendText(">", 2);
                    setState(1);
                } else { // chat not allowed for this trader
                    setState(11);
                }

            }
        }
    }

    /** 
     * Clears all text in window. 
     */
    public void clearText() {
        appendText("", 0); // resets the text colour
        chatPane.setText("");
    }

    /** 
     * Activates and brings this frame to front if its not active. 
     */
    public void showAndActivate() {
        show();
        toFront();
        try {
            if (isIcon()) setIcon(false);
            setSelected(true);
        } catch (PropertyVetoException e) {
            // ignore exception
        }
    }

    // whether it was a Print button or the Clear button that was hit is based on the state
    /** 
     * Process button actions. 
     * 
     * @param event activated action event.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == sendButton) { // clear and send button processing

            if (state == 6) { // if server is waiting for a reply
                setState(10);
                sendMessage(7);

            } else if (state == 1 && inputBuffer.trim().equals("") == false) {

                if (inputBuffer.length() > 1000) {
                    JOptionPane.showMessageDialog(this, Messages.get("800"), Messages.get("101"),
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // waiting server to setup up new chat session
                    setState(2);
                    sendMessage(1);
                }

            } else if (state == 3) {

                setState(7);
                sendMessage(15);
                appendText("\r\n" + "<<SESSION ABORTED BY CLIENT>>", 0);

            } else if (state == 7 || state == 8) {

                setState(1);
                setTraderStatus(traderName, sessionKey);
            }

        } else if (event.getSource() == interruptButton) { // print and interrupt handling

            if (state == 4 || state == 5) {

                setState(9);
                sendMessage(8);

            } else if (state == 7) {
                printChat();
            }

        } else if (event.getSource() == endButton) { // end button processing

            cancelPending();
            setState(8);
            sendMessage(11);

        } else if (event.getSource() == autoCheck) { // autoFont button processing

            fontSizeField.setEditable(!autoCheck.isSelected());
            int newSize = (int) (getSize().getHeight() / 25);
            if (newSize < 10) newSize = 10;
            if (newSize > 36) newSize = 36;
            if (autoCheck.isSelected()) {
                setFontSize(newSize);
            } else {
                fontSizeField.requestFocus();
                fontSizeField.selectAll();
            }

        } else if (event.getSource() == fontSizeField && fontSizeField.isEnabled()) {

            try {
                int newSize = Integer.parseInt(fontSizeField.getText());
                if (newSize < 10) newSize = 10;
                if (newSize > 36) newSize = 36;
                setFontSize(newSize);
            } catch (NumberFormatException e) {
                // ignore exception
            }
        }
    }

    /** 
     * Process key press action. 
     * 
     * @param event activated action event.
     */
    public void keyPressed(KeyEvent event) {

        int keyCode = event.getKeyCode();

        if (event.getSource() == chatPane) {
            event.consume(); // consume current pressed key
        }
        switch (keyCode) {
            case KeyEvent.VK_F11:

                interruptButton.doClick();
                break;

            case KeyEvent.VK_F12:

                sendButton.doClick(); // set default response
                break;

            case KeyEvent.VK_X:

                if (event.isControlDown() && !event.isAltDown() && !event.isShiftDown()) {
                    endButton.doClick(); // set end action invoked
                }
                break;

            default:
                break;
        }
    }

    /** 
     * Process key typed action. 
     * 
     * @param event activated action event.
     */
    public void keyTyped(KeyEvent event) {

        int finalChar;

        if (event.getSource() == chatPane && event.isAltDown() == false
                && event.isControlDown() == false) {
            finalChar = (int) event.getKeyChar();
            finalChar = Character.toUpperCase((char) finalChar); // input is upper-cased

            if (state == 1 && client.isChatEnabled() == true) {
                if (finalChar == '\b' && inputBuffer.length() > 0) { // handle backspace or delete
                    inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                    appendText(String.valueOf((char) finalChar), 3);
                    event.consume();
                } else if (finalChar >= 32 && finalChar <= 126) {
                    inputBuffer += (char) finalChar;
                    appendText(String.valueOf((char) finalChar), 2);
                } else if (finalChar == '\n' && !inputBuffer.trim().equals("")) {
                    // same handling as the Send button, including the length limit
                    sendButton.doClick();
                }
            } else if (state == 6) {
                if (finalChar == '\b') finalChar = (int) 'X'; // backspace is sent as 'X'
                if (finalChar == '\n' && lockInput == true) {
                    setState(10);
                    sendMessage(7);
                } else if (finalChar >= 32 && finalChar <= 126 || finalChar == '\n' && lockInput == false) {
                    inputBuffer = String.valueOf((char) finalChar);
                    chatLog += inputBuffer;
                    sendMessage(2); // sends the typed char
                    if (client.serverEcho == false) {
                        appendText(String.valueOf((char) finalChar), 2);

                    }
                }
            }
            event.consume();
        }
    }

    /** 
     * Process key release action. 
     * 
     * @param event key event.
     */
    public void keyReleased(KeyEvent event) {

    }

    /** 
     * Caret changes need no handling. 
     * 
     * @param event input method event.
     */
    public void caretPositionChanged(InputMethodEvent event) {

    }

    /** 
     * Handles text from an input method while the initial message or a reply is being entered.
     * 
     * @param event input method event.
     */
    public void inputMethodTextChanged(InputMethodEvent event) {

        if (event.getSource() == chatPane) {

            if (((state == 6 && lockInput == false) || state == 1
                    && client.isChatEnabled() == true)
                    && event.getCommittedCharacterCount() > 0) {
                // characters were just committed

                AttributedCharacterIterator text = event.getText();
                int committed = event.getCommittedCharacterCount();
                for (char aChar = text.first(); committed-- > 0 && aChar != CharacterIterator.DONE; aChar = text.next()) {
                    String charToSend = "";
                    charToSend += String.valueOf(aChar);
                    if (charToSend != null && charToSend.length() > 0) {
                        if (state == 1 && client.isChatEnabled() == true) {
                            inputBuffer += charToSend;
                            appendText(charToSend, 2);
                        } else {
                            inputBuffer = charToSend;
                            chatLog += inputBuffer;
                            sendMessage(2); // sends the typed char
                            if (client.serverEcho == false) {
                                appendText(charToSend, 2); // displays as single char instead of line-at-a-time
                            }
                        }
                    }
                }
            }
            event.consume();
        }
    }

    /** 
     * Send a chat message of the given kind to the current dealer, with any buffered input.
     * 
     * @param sendText kind of chat message.
     */
    final void sendMessage(int sendText) {

        FieldCodec outTr = new FieldCodec();
        outTr.setHeader(3, sendText);
        outTr.addField("toid", dealerId); // who the message is directed to
        if (inputBuffer.equals("") == false) {
            outTr.addField("msg", inputBuffer);
            if (sendText == 1) {
                chatLog = "Trader_" + traderName + ">" + inputBuffer;
                chatLog = ""; // clears the stored chat
            }
        }
        if (sendText == 7) {
            chatLog = "Trader_" + traderName + ">" + chatLog;
            chatLog = ""; // clears the stored chat
        }
        client.sendToServer(outTr.serialize()); // sends it back to server
        inputBuffer = ""; // clears the input buffer for a new command
    }

    /** 
     * Place focus onto edit window for user's text edit.
     * 
     * @param required focus is only requested if true and the frame is selected.
     */
    public void focusInput(boolean required) {

        // (re)focuses the caret, but don't steal focus from other windows
        if (required == true && isSelected() == true) chatPane.requestFocus();
    }

    /** 
     * Empty pending message from either user input or server's response. 
     */
    final void cancelPending() {
        if (isState(6)) chatLog = ""; // wiped out what was in an incomplete message
        else pendingText = ""; // clears pendingText buffer
    }

    /** 
     * Gets current state of window's editor. 
     * 
     * @param targetState state to compare with.
     * @return true if the window is in the given state.
     */
    public boolean isState(int targetState) {
        return state == targetState;
    }

    /** 
     * Switch the window to the given state and update buttons, editability and status text.
     * 
     * @param newState new window state.
     */
    public void setState(int newState) {

        synchronized (stateLock) { // so processing receipts can't change window state

            state = newState;

            // set button text to defaults
            sendButton.setText(sendText);
            endButton.setText(endText);
            interruptButton.setText(interruptText);

            switch (state) {
                case 0: // server disconnected
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + lostConnectionText);
                    break;

                case 11: // chat disabled for this trader
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + disabledChatText);
                    break;

                case 1: // server require a new initial message to be sent
                    sendButton.setEnabled(true);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(true);
                    statusLabel.setText(" " + enterInitialText);
                    focusInput(true);
                    break;

                case 2: // initial message sent
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingServerText);
                    break;

                case 3: // waiting allocation of dealer
                    sendButton.setText(abortText);
                    sendButton.setEnabled(true);
                    if (isSelected() == true) sendButton.requestFocus();
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    dealerId = ""; // resets dealer id to none
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingDealerText);
                    break;

                case 4: // conversation in progress
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(true);
                    endButton.setEnabled(true);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingResponseText);
                    break;

                case 5: // conversation in progress
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(true);
                    endButton.setEnabled(true);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingResponseText);
                    break;

                case 6: // require client to enter reply
                    sendButton.setEnabled(true);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(true);
                    chatPane.setEditable(true);
                    statusLabel.setText(" " + enterReplyText);
                    focusInput(true);
                    break;

                case 7: // conversation over, clear or print
                    sendButton.setText(clearText);
                    interruptButton.setText(printText);
                    sendButton.setEnabled(true);
                    interruptButton.setEnabled(true);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText("");
                    break;

                case 8: // client has pressed end button
                    sendButton.setText(clearText);
                    interruptButton.setText(printText);
                    sendButton.setEnabled(true);
                    interruptButton.setEnabled(true);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText("");
                    break;

                case 9: // interrupt sent, waiting server
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingServerText);
                    break;

                case 10: // waiting server after sending a reply
                    sendButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                    endButton.setEnabled(false);
                    chatPane.setEditable(false);
                    statusLabel.setText(" " + waitingServerText);
                    break;

                default:
                    break;
            }
        }
    }

    /** 
     * Gets current auto font size flag.
     * 
     * @return auto size enabled if true.
     */
    public boolean isAutoFontSize() {
        return autoCheck.isSelected();
    }

    /** 
     * Gets current font size.
     * 
     * @return current font size in effect.
     */
    public int getFontSize() {
        return fontSize;
    }

    /** 
     * Sets the reply input lock. When locked, Enter finishes the reply and input method text
     * is ignored.
     * 
     * @param newLock true to lock reply input.
     */
    public void setInputLocked(boolean newLock) {
        lockInput = newLock;
    }

    /** 
     * Assign user's preferred locale font to display widget and load the localised texts.
     * 
     * @param newFontId id selecting the locale of the texts.
     * @param newFont new display font.
     */
    public void applyFont(int newFontId, Font newFont) {

        fontId = newFontId;

        sendButton.setFont(newFont);
        endButton.setFont(newFont);
        interruptButton.setFont(newFont);
        fontSizeLabel.setFont(newFont);
        autoCheck.setFont(newFont);
        statusLabel.setFont(newFont);

        ResourceBundle rb = ResourceBundle.getBundle("OrderDealDialog", Formatter.getLocale(fontId));
        if (rb != null) {
            sendText = Formatter.getString(rb, "SendButton"); // locale dependent
            endText = Formatter.getString(rb, "EndButton"); // locale dependent
            interruptText = Formatter.getString(rb, "InterruptButton"); // locale dependent
            abortText = Formatter.getString(rb, "AbortButton"); // locale dependent
            clearText = Formatter.getString(rb, "ClearButton"); // locale dependent
            printText = Formatter.getString(rb, "PrintButton"); // locale dependent
            lostConnectionText = Formatter.getString(rb, "CHAT_LostConnection"); // locale dependent
            disabledChatText = Formatter.getString(rb, "CHAT_DisableChatFunc"); // locale dependent
            enterInitialText = Formatter.getString(rb, "CHAT_EnterInitialMsg"); // locale dependent
            waitingServerText = Formatter.getString(rb, "CHAT_WaitingServer"); // locale dependent
            waitingDealerText = Formatter.getString(rb, "CHAT_WaitingDealerAlloc"); // locale dependent
            waitingResponseText = Formatter.getString(rb, "CHAT_WaitingDealerResponse"); // locale dependent
            enterReplyText = Formatter.getString(rb, "CHAT_EnterReply"); // locale dependent

            fontSizeLabel.setText(Formatter.getString(rb, "Font")); // locale dependent
            autoCheck.setText(Formatter.getString(rb, "Auto")); // locale dependent
        }
        rb = null;

        setState(state);
    }

    /** 
     * Gets current window bounds. 
     * 
     * @param status normal status if true.
     * @return a comma separated string of width, height, position, status, auto size flag and
     * font size.
     */
    public String getWindowBounds(boolean status) {

        String status_str = "";

        Rectangle rect = this.getNormalBounds();
        if (rect.x < 0) rect.x = 0;
        if (rect.y < 0) rect.y = 0;

        if (isMaximum()) status_str = "-1, -1";
        else {
            status_str = String.valueOf(rect.width) + "," + String.valueOf(rect.height);
        }

        status_str += "," + String.valueOf(rect.x) + "," + String.valueOf(rect.y);
        status_str += "," + ((status) ? "1" : "0");
        status_str += "," + ((isAutoFontSize()) ? "1" : "0");
        status_str += "," + String.valueOf(getFontSize());

        return status_str;
    }

    /** 
     * Theme changes need no handling here.
     */
    @Override
    public void updateTheme() {}

}
