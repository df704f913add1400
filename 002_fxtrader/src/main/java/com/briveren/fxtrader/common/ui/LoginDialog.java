/*
 * Modal login dialog that collects a user id and password, and optionally a customer/AE role and a
 * bak flag, then reports the result through getters. The constructor sizes and centres the dialog
 * and chooses which flag buttons to show. It then calls buildUi, which places components at fixed
 * pixel positions, registers this class for every button, key, focus and mouse event, and shows
 * the dialog. Because the dialog is modal, showing it blocks until it is disposed. Callers read
 * isConfirmed, getUserId, getPassword, getLoginType and isBakSelected after the constructor
 * returns.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.UiConstants;

public class LoginDialog extends JDialog implements ActionListener, KeyListener, FocusListener, MouseListener {
    /**
     * Set true only by closeDialog(true) after both fields pass the non-empty check; cancel,
     * Escape and the window close button leave it false.
     */
    private boolean confirmed = false;
    private JLabel languageLabel = null;
    private JLabel userIdLabel = null;
    private JLabel userNameLabel = null;
    private JLabel passwordLabel = null;
    private JLabel loginAsLabel = null;
    private JTextField userIdField = new JTextField(10);
    private JTextField userNameField = new JTextField(10);
    private JPasswordField passwordField = new JPasswordField(12);
    private JCheckBox savePasswordCheck = new JCheckBox("Save Password", false);
    private JComboBox loginAsCombo = new JComboBox();
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JLabel messageLabel = new JLabel("");
    private JTextArea tipsArea = new JTextArea("");
    private JLabel forgotPasswordLabel = new JLabel("Forgot Password");
    private JLabel safetyTipsLabel = new JLabel("Safety Tips");
    private CaptionLabel customerItem = new CaptionLabel("Customer");
    private CaptionLabel aeItem = new CaptionLabel("AE");
    private JComboBox languageCombo = new JComboBox();
    private boolean showLanguageCombo = false;
    private JCheckBox bakCheckBox = new JCheckBox("Bak");
    private boolean bakVisible = false;
    /**
     * Bak result reported to callers: forced false when the checkbox is hidden, read from the
     * checkbox only on a successful OK, and cleared on cancel.
     */
    private boolean bakSelected = false;
    private JButton langEnButton = null;
    private JButton langTcButton = null;
    private JButton langScButton = null;
    private JButton langJpButton = null;
    private JButton langVtButton = null;
    /**
     * Login mode: 2 shows the customer/AE selector with its own row layout, and any other value
     * hides it; getLoginType turns this code into the value callers receive.
     */
    private int loginType = 1;
    private TraderFrame controller = null;
    private boolean showEnButton = true;
    private boolean showTcButton = false;
    private boolean showScButton = false;
    private boolean showJpButton = false;
    private boolean showVtButton = false;
    private String helpUrl = null;

    /**
     * The owner must be a TraderFrame, because it is cast below; loginAsType is the 1-based role
     * preselected when lType is 2.
     */
    public LoginDialog(JFrame whichFrame, String louName, int width, int height, String user, String agent, String uPass, boolean showSave, int loginAsType, int lType, boolean bakShow, boolean bakSelect) {
        super(whichFrame, louName, true);

        controller = (TraderFrame) whichFrame;


        // setSize after pack makes the given width and height win over the packed size; buildUi
        // reads getWidth and getHeight, so sizing has to happen before it runs.
        pack();
        this.setSize(width, height);
        this.setResizable(false);
        Point location = whichFrame.getLocation();
        // Centres over the owner, for example a frame at x=100 that is 800 wide and a dialog 300
        // wide give x = 100 + (800 - 300) / 2 = 350; a dialog wider than the frame starts left of
        // it.
        location.x += (whichFrame.getWidth() - width) / 2;
        location.y += (whichFrame.getHeight() - height) / 2;
        this.setLocation(location);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        loginType = lType;

        bakVisible = bakShow;
        // A hidden checkbox never reports a selection, whatever bakSelect was passed.
        if (bakVisible)
            bakSelected = bakSelect;
        else
            bakSelected = false;

        // use the custom gradient buttons
        okButton = new GradientButton("OK");
        cancelButton = new GradientButton("Cancel");


        loginAsCombo.setUI(new ComboBoxArrowUI());
        languageCombo.setUI(new ComboBoxArrowUI());


        // choose which language buttons are shown
        if (loginType == 2) {
            showEnButton = true;
            showTcButton = true;
            showScButton = true;
            showJpButton = true;
            showVtButton = false;
        } else {
            showEnButton = true;
            showTcButton = true;
            showScButton = true;
            showJpButton = true;
            showVtButton = false;
        }

        buildUi(user, agent, uPass, showSave, width, height, loginAsType);
    }

    /**
     * Creates the labels, positions every component, fills the fields from user, agent and uPass,
     * adds listeners, picks the focused field and shows the dialog. It relies on okButton,
     * cancelButton and the dialog size already being set by the constructor.
     */
    public void buildUi(String user, String agent, String uPass, boolean showSave, int width, int height, int loginAsType) {
        Container pane = this.getContentPane();
        languageLabel = new JLabel("Language :");
        userIdLabel = new JLabel("User Id :");
        userNameLabel = new JLabel("User Name :");
        passwordLabel = new JLabel("Password :");
        loginAsLabel = new JLabel("Login as :");

        int addHeight = 0;
        // The extra 30 pixels make room for the language combo by moving the OK and Cancel buttons
        // down.
        if (showLanguageCombo)
            addHeight = 30;

        JScrollPane tipsAreaScroll = new JScrollPane(tipsArea);

        bakCheckBox.setVisible(bakVisible);
        bakCheckBox.setSelected(bakSelected);


        if (addHeight > 0)
            height += addHeight;


        Font ftg3 = new Font("Dialog", Font.PLAIN, 12);
        Font ftg5 = new Font("Arial", Font.BOLD, 12);
        languageLabel.setFont(ftg3);
        userIdLabel.setFont(ftg3);
        passwordLabel.setFont(ftg3);
        loginAsLabel.setFont(ftg3);
        loginAsCombo.setFont(ftg3);
        bakCheckBox.setFont(ftg3);

        messageLabel.setFont(ftg3);
        tipsArea.setFont(ftg3);
        safetyTipsLabel.setFont(ftg3);
        forgotPasswordLabel.setFont(ftg3);

        passwordField.setFont(ftg5);
        passwordField.setEchoChar('*');

        okButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setMargin(new Insets(0, 0, 0, 0));

        tipsArea.setLineWrap(true);
        tipsArea.setWrapStyleWord(true);
        tipsArea.setEditable(false);

        safetyTipsLabel.setForeground(Color.red);
        forgotPasswordLabel.setForeground(Color.blue);

        languageLabel.setBounds(40, 5, 110, 20);
        // In mode 2 the rows are 25 pixels apart to fit the login-as row; otherwise the user id
        // and password rows are spread 35 pixels apart and the role selector is hidden.
        if (loginType == 2) {
            userIdLabel.setBounds(40, 25, 110, 20);
            userIdField.setBounds(150, 25, 100, 20);
            passwordLabel.setBounds(40, 50, 110, 20);
            passwordField.setBounds(150, 50, 100, 20);
            loginAsLabel.setBounds(40, 75, 110, 20);
            loginAsCombo.setBounds(150, 75, 100, 20);
            bakCheckBox.setBounds(250, 75, 50, 20);


            okButton.setBounds(40, 105 + addHeight, 80, 25);
            cancelButton.setBounds(160, 105 + addHeight, 80, 25);

            loginAsLabel.setVisible(true);
            loginAsCombo.setVisible(true);

            loginAsCombo.addItem(customerItem);
            loginAsCombo.addItem(aeItem);
            // loginAsType 1 selects Customer and 2 selects AE; 0 gives index -1, which clears the
            // selection, and any other value makes JComboBox throw IllegalArgumentException.
            loginAsCombo.setSelectedIndex(loginAsType - 1);
            forgotPasswordLabel.setBounds(40, 105 + addHeight + 30, 150, 25);

        } else {
            loginAsLabel.setVisible(false);
            loginAsCombo.setVisible(false);

            userIdLabel.setBounds(40, 30, 110, 20);
            userIdField.setBounds(150, 30, 100, 20);
            passwordLabel.setBounds(40, 65, 110, 20);
            passwordField.setBounds(150, 65, 100, 20);
            bakCheckBox.setBounds(250, 65, 50, 20);


            okButton.setBounds(40, 105 + addHeight, 80, 25);
            cancelButton.setBounds(160, 105 + addHeight, 80, 25);


        }
        JPanel tempp = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        tempp.add(messageLabel);
        tempp.setBounds(0, 140 + addHeight, this.getWidth() - 25, 20);

        tipsAreaScroll.setBounds(10, 160 + addHeight, this.getWidth() - 25, 150);

        userIdField.setText(user);
        userNameField.setText(agent);
        passwordField.setText(uPass);
        int bakInc = 0;
        int topHeight = 5;
        // The flag buttons must exist before the pane adds them just below.
        loadLanguageButtons();
        // panel holding the input fields and buttons
        JPanel butBox = new JPanel(new DialogLayout());
        butBox.setOpaque(false);
        butBox.setBounds(0, topHeight, this.getWidth(), this.getHeight());

        bakCheckBox.setOpaque(false);

        pane.setLayout(new DialogLayout());
        // Flags and the input panel go in before the background label, because Swing paints
        // later-added components underneath earlier ones, which keeps the image behind the
        // controls.
        pane.add(languageLabel);
        if (showEnButton)
            pane.add(langEnButton);
        if (showTcButton)
            pane.add(langTcButton);
        if (showScButton)
            pane.add(langScButton);
        if (showJpButton)
            pane.add(langJpButton);
        if (showVtButton)
            pane.add(langVtButton);
        pane.add(butBox);
        // If the background resource is missing, getResource returns null and the ImageIcon
        // constructor throws; the catch turns that into a dialog with no background.
        if (UiConstants.loginBackgroundImage != null) {
            ImageIcon imageIcon = null;
            try {
                imageIcon = new ImageIcon(this.getClass().
                        getResource(UiConstants.loginBackgroundImage));
            } catch (Exception e) {
                imageIcon = null;
            }
            if (imageIcon != null) {
                JLabel logoLabel = new JLabel(imageIcon);
                logoLabel.setBounds(0, 0, this.getWidth(), this.getHeight());
                pane.add(logoLabel);
            }
        }


        butBox.add(userIdLabel);
        butBox.add(passwordLabel);
        butBox.add(userIdField);
        butBox.add(passwordField);
        butBox.add(loginAsLabel);
        butBox.add(loginAsCombo);
        if (bakVisible && false)    // save password checkbox is disabled
            butBox.add(savePasswordCheck);
        butBox.add(bakCheckBox);
        if (showLanguageCombo) butBox.add(languageCombo);
        butBox.add(okButton);
        butBox.add(cancelButton);
        // Only mode 0 leaves out the forgot-password link.
        if (loginType != 0) {
            butBox.add(forgotPasswordLabel);
        }
        // Replaces the English captions given at creation with bundle texts, so it must run after
        // every labelled component exists.
        refreshTexts();

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        userIdField.addKeyListener(this);
        userIdField.addFocusListener(this);
        passwordField.addKeyListener(this);
        passwordField.addFocusListener(this);
        okButton.addKeyListener(this);

        // getKeyCode drops the Alt modifier, leaving just the O and C key codes; Swing applies
        // them with the look and feel's mnemonic modifier.
        okButton.setMnemonic(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_MASK).getKeyCode());
        cancelButton.setMnemonic(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK).getKeyCode());

        safetyTipsLabel.addMouseListener(this);
        forgotPasswordLabel.addMouseListener(this);

        // show blocks here until closeDialog or the window's close button disposes this modal
        // dialog.
        focusInput();
        this.show();
    }

    /**
     * Builds the five flag buttons from GIFs at the classpath root, each with a pressed image, no
     * margin and no border. The visible ones are placed left to right from x=150, 30 pixels apart
     * (20 wide plus a 10 gap): EN at 150, TC at 180, SC at 210, JP at 240. All ten images must be
     * on the classpath for the dialog to build.
     */
    private void loadLanguageButtons() {
        ImageIcon iconTemp = new ImageIcon(this.getClass().getResource("/LangEN.gif"));
        ImageIcon iconTemp2 = new ImageIcon(this.getClass().getResource("/LangTC.gif"));
        ImageIcon iconTemp3 = new ImageIcon(this.getClass().getResource("/LangSC.gif"));
        ImageIcon iconTemp4 = new ImageIcon(this.getClass().getResource("/LangJP.gif"));
        ImageIcon iconTemp5 = new ImageIcon(this.getClass().getResource("/LangVT.gif"));

        ImageIcon iconPressed = new ImageIcon(this.getClass().getResource("/LangENPressed.gif"));
        ImageIcon iconPressed2 = new ImageIcon(this.getClass().getResource("/LangTCPressed.gif"));
        ImageIcon iconPressed3 = new ImageIcon(this.getClass().getResource("/LangSCPressed.gif"));
        ImageIcon iconPressed4 = new ImageIcon(this.getClass().getResource("/LangJPPressed.gif"));
        ImageIcon iconPressed5 = new ImageIcon(this.getClass().getResource("/LangVTPressed.gif"));

        langEnButton = new JButton(iconTemp);
        langTcButton = new JButton(iconTemp2);
        langScButton = new JButton(iconTemp3);
        langJpButton = new JButton(iconTemp4);
        langVtButton = new JButton(iconTemp5);

        langEnButton.setPressedIcon(iconPressed);
        langTcButton.setPressedIcon(iconPressed2);
        langScButton.setPressedIcon(iconPressed3);
        langJpButton.setPressedIcon(iconPressed4);
        langVtButton.setPressedIcon(iconPressed5);
        Insets butInsets = new Insets(0, 0, 0, 0);
        langEnButton.setMargin(butInsets);
        langTcButton.setMargin(butInsets);
        langScButton.setMargin(butInsets);

        langJpButton.setMargin(butInsets);
        langVtButton.setMargin(butInsets);
        langEnButton.setBorderPainted(false);
        langTcButton.setBorderPainted(false);
        langScButton.setBorderPainted(false);
        langJpButton.setBorderPainted(false);
        langVtButton.setBorderPainted(false);

        int x = 150;
        int y = 7;
        int width = 20;
        int height = 13;
        int inc = 10;
        if (showEnButton) {
            langEnButton.setBounds(x, y, width, height);
            x += width + inc;
        }
        if (showTcButton) {
            langTcButton.setBounds(x, y, width, height);
            x += width + inc;
        }
        if (showScButton) {
            langScButton.setBounds(x, y, width, height);
            x += width + inc;
        }
        if (showJpButton) {
            langJpButton.setBounds(x, y, width, height);
            x += width + inc;
        }
        if (showVtButton) {
            langVtButton.setBounds(x, y, width, height);
            x += width + inc;
        }

        // Listeners go on all five buttons, including any not added to the pane.
        langEnButton.addActionListener(this);
        langTcButton.addActionListener(this);
        langScButton.addActionListener(this);
        langJpButton.addActionListener(this);
        langVtButton.addActionListener(this);
    }


    /**
     * Selecting all content on focus lets typing replace a prefilled value.
     */
    public void focusGained(FocusEvent fe) {
        if (fe.getSource() == userIdField) {
            userIdField.selectAll();
        } else if (fe.getSource() == passwordField) {
            passwordField.selectAll();
        }
    }

    public void focusLost(FocusEvent fe) {

    }

    /**
     * Escape cancels from any component this listener is attached to: the user id field, the
     * password field or the OK button.
     */
    public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) closeDialog(false);
    }

    /**
     * Enter is matched by character, since VK_ENTER equals the newline character; it goes through
     * the same validation as the OK button.
     */
    public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) closeDialog(true);
    }

    public void keyReleased(KeyEvent ke) {
    }

    /**
     * Flag buttons pass language indices 0 to 4 (EN, TC, SC, JP, VT) to the owner, then reload the
     * captions and put focus back on an input field.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == okButton) {
            closeDialog(true);
        } else if (ae.getSource() == cancelButton) {
            closeDialog(false);
        } else if (ae.getSource() == this.langEnButton) {
            controller.setLanguage(0);
            refreshTexts();
            focusInput();
        } else if (ae.getSource() == this.langTcButton) {
            controller.setLanguage(1);
            refreshTexts();
            focusInput();
        } else if (ae.getSource() == this.langScButton) {
            controller.setLanguage(2);
            refreshTexts();
            focusInput();
        } else if (ae.getSource() == this.langJpButton) {
            controller.setLanguage(3);
            refreshTexts();
            focusInput();
        } else if (ae.getSource() == this.langVtButton) {
            controller.setLanguage(4);
            refreshTexts();
            focusInput();
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * The hand cursor is set on the whole dialog while the pointer is over a link label;
     * mouseExited restores the default.
     */
    public void mouseEntered(MouseEvent e) {
        if (e.getSource() == safetyTipsLabel)
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        else if (e.getSource() == forgotPasswordLabel)
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
        if (e.getSource() == safetyTipsLabel)
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        else if (e.getSource() == forgotPasswordLabel)
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == safetyTipsLabel)
            openHelpUrl();
        else if (e.getSource() == forgotPasswordLabel)
            onForgotPassword();
    }

    /**
     * OK needs both fields non-empty. Otherwise an error box shows message 308 for an empty user
     * id or 303 for an empty password, and the dialog stays open. Cancel clears the fields and the
     * bak flag before disposing, so the getters then return empty strings and false.
     */
    public void closeDialog(boolean isOK) {
        if (isOK) {
            boolean b = true;

            if (b) {
                if (userIdField.getText().length() > 0 && passwordField.getText().length() > 0) {
                    // The bak checkbox is read only here, so toggling it and then cancelling never
                    // reports it.
                    if (bakVisible) {
                        bakSelected = bakCheckBox.isSelected();
                    }
                    confirmed = true;
                    this.dispose();
                } else {
                    if (userIdField.getText().length() == 0) {
                        JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("308"),
                                MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("303"),
                                MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } else {
            userIdField.setText("");
            userNameField.setText("");
            passwordField.setText("");
            confirmed = false;
            bakSelected = false;
            this.dispose();
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getUserId() {
        return userIdField.getText();
    }

    public String getPassword() {
        return String.valueOf(passwordField.getPassword());
    }

    /**
     * Mode 2 returns the combo index plus one (Customer 1, AE 2, or 0 with no selection); mode 0
     * returns 0, mode 3 returns 2, and every other mode returns 1.
     */
    public int getLoginType() {
        if (loginType == 2) {
            return loginAsCombo.getSelectedIndex() + 1;
        } else if (loginType == 0) {
            return 0;
        } else if (loginType == 3) {
            return 2;
        } else {
            return 1;
        }
    }

    public boolean isBakSelected() {
        return this.bakSelected;
    }

    /**
     * Goes to the password field when a user id is already present, otherwise to the user id
     * field.
     */
    private void focusInput() {
        if (userIdField.getText().length() > 0)
            passwordField.requestFocus();
        else
            userIdField.requestFocus();
    }

    /**
     * Reloads the CompLabel bundle for the default locale on each call, so captions follow
     * whatever locale is in effect when it runs.
     */
    private void refreshTexts() {
        ResourceBundle words = ResourceBundle.getBundle("CompLabel", Locale.getDefault());
        if (words != null) {
            this.setTitle(NumberUtil.getString(words, "LoginTitle"));
            languageLabel.setText(NumberUtil.getString(words, "LoginLanguage"));
            userIdLabel.setText(NumberUtil.getString(words, "LoginId"));
            passwordLabel.setText(NumberUtil.getString(words, "LoginPassword"));

            loginAsLabel.setText(NumberUtil.getString(words, "LoginAs"));
            customerItem.setText(NumberUtil.getString(words, "LoginCustomer"));
            aeItem.setText(NumberUtil.getString(words, "LoginAE"));
            forgotPasswordLabel.setText(NumberUtil.getString(words, "LoginForgotPwd"));

            okButton.setText(NumberUtil.getString(words, "Ok"));
            cancelButton.setText(NumberUtil.getString(words, "Cancel"));
        }
        // The role entries are CaptionLabel objects whose text changes in place, so the combo is
        // repainted to show the new captions.
        loginAsCombo.repaint();
        words = null;
    }

    private void openHelpUrl() {
        openUrl(helpUrl);
    }

    private void onForgotPassword() {
        controller.onStart();
    }

    /**
     * Passes the URL to the Windows rundll32 FileProtocolHandler, which opens it with the default
     * handler; a null or empty URL does nothing. exec does not wait for the browser, and a launch
     * failure is only printed to standard output.
     */
    private void openUrl(String url) {
        if (url != null && url.length() > 0) {
            String[] cmd = new String[3];
            cmd[0] = "rundll32";
            cmd[1] = "url.dll,FileProtocolHandler";
            cmd[2] = url;

            try {
                Runtime.getRuntime().exec(cmd);
            } catch (Exception e) {
                System.out.println("Fail to open web browser");
            }
            cmd = null;
            cmd = null;
        }
    }
}
