/*
 * Modal login dialog that collects a user id, a password and, for accounts that need one, a
 * fixed-length auth code, and lets the user switch the label language. The constructor stores the
 * flags and builds the buttons, then calls layout. layout places components at fixed pixel bounds,
 * registers this object for keys, focus, buttons and mouse, and shows the dialog, blocking until
 * it is disposed. The get-key button or Enter sends the credentials to the trade frame and starts
 * an AuthKeyTimer, which shares this dialog's package-level fields. finish validates, sets
 * confirmed and disposes, and callers read the result through the getters afterwards.
 */
package com.briveren.fxtrader.ui;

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
import java.awt.event.InputEvent;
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

import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.UiConstants;
import com.briveren.fxtrader.common.ui.CaptionLabel;
import com.briveren.fxtrader.common.ui.ComboBoxArrowUI;
import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.ui.TraderFrame;

public class LoginDialog extends JDialog implements ActionListener, FocusListener, KeyListener, MouseListener
{
    /**
     * Only a successful finish(true) sets this to true; callers read it through isConfirmed after
     * the dialog closes.
     */
    private boolean confirmed = false ;

    private JLabel languageLabel = null ;
    private JLabel userIdLabel = null ;
    private JLabel userNameLabel = null ;
    private JLabel passwordLabel = null ;
    private JLabel loginAsLabel = null ;
    /**
     * Required code length. AuthCodeWatcher and finish both compare the field length against it,
     * and it also sets the code field's column count.
     */
    int authCodeLength = 6;
    private JLabel authCodeLabel = null ;

    /**
     * Package-visible, like getAuthKeyButton, userIdField, passwordField and loginAsCombo, because
     * AuthKeyTimer enables, disables and relabels them directly.
     */
    JTextField authCodeField = new JTextField(authCodeLength) ;
    JButton getAuthKeyButton = null;

    JTextField userIdField = new JTextField( 10 ) ;
    private JTextField userNameField = new JTextField( 10 ) ;
    JPasswordField passwordField = new JPasswordField( 12 ) ;
    private JCheckBox savePasswordCheck = new JCheckBox( "Save Password", false ) ;

    JComboBox loginAsCombo = new JComboBox() ;
    private JButton okButton = null ;
    private JButton cancelButton = null ;
    private JLabel messageLabel = new JLabel( "" ) ;

    private JTextArea noticeArea = new JTextArea( "" ) ;

    private JLabel forgotPasswordLabel = new JLabel( "Forgot Password" ) ;
    private JLabel safetyTipsLabel = new JLabel( "Safety Tips" ) ;

    private CaptionLabel customerItem = new CaptionLabel( "Customer" ) ;
    private CaptionLabel aeItem = new CaptionLabel( "AE" ) ;

    private JComboBox optionCombo = new JComboBox() ;
    private boolean showOptions = false ;

    private JCheckBox bakCheck = new JCheckBox( "Bak" ) ;
    private boolean bakVisible = false ;
    private boolean bakSelected = false ;

    private JButton langEnButton = null ;
    private JButton langTcButton = null ;
    private JButton langScButton = null ;
    private JButton langJpButton = null ;
    private JButton langVtButton = null ;

    /**
     * Selects the login mode: 2 shows the Customer/AE selector, 0 omits the forgot-password link,
     * and getLoginType turns it into the value sent with requests.
     */
    private int loginType = 1 ;

    /**
     * The owner frame cast to TraderFrame. It supplies the language setting, the auth-key request
     * and the window index that AuthKeyTimer polls.
     */
    TraderFrame tradeFrame = null;

    private boolean showLangEn = true ;
    private boolean showLangTc = false ;
    private boolean showLangSc = false ;
    private boolean showLangJp = false ;
    private boolean showLangVt = false ;

    private static final int LEFT_MARGIN = 40 ;

    private String helpUrl = null ;

    /**
     * hasAuthKey adds the auth code row. authKeyEnabled is always the inverse of authKeyDisabled
     * and decides whether a key must be requested before the code can be typed.
     */
    private boolean hasAuthKey = false;
    private boolean authKeyDisabled = false;
    private boolean authKeyEnabled = false;

    /**
     * The running countdown, or null. Each accepted key request replaces it, and stopAuthKeyTimer
     * clears it.
     */
    private AuthKeyTimer authKeyTimer = null ;
    /**
     * Does not return until the dialog is disposed, because layout ends by showing this modal
     * dialog.
     */
    public LoginDialog( JFrame frame, String title, int xSize, int ySize,
                        String userId, String userName, String password,
                        boolean savePassword, int loginAs, int loginType,
                        boolean bakVisible, boolean bakSelected,
                        boolean hasAuthKey, boolean authKeyDisabled )
    {
        super( frame, title, true ) ;

        // The owner must be a TraderFrame, or this cast throws ClassCastException.
        tradeFrame = (TraderFrame)frame ;
        // pack makes the dialog displayable so that getInsets returns real border sizes for the
        // size correction below.
        pack() ;

        // The requested size is widened by each side inset minus 3 and heightened by the top inset
        // minus 20.
        setSize( xSize + (getInsets().left-3 + getInsets().right-3),
                 ySize + (getInsets().top-20) ) ;

        setResizable( false ) ;


        // Centres the dialog over its owner: for an owner 800 wide at x 100 and an xSize of 400,
        // the dialog goes to 100 + (800 - 400) / 2 = 300.
        Point p = frame.getLocation();
        p.x += ( frame.getWidth() - xSize ) / 2;
        p.y += ( frame.getHeight() - ySize ) / 2;
        setLocation( p ) ;

        // Closing the window disposes it without setting confirmed, so it reads as a cancel.
        setDefaultCloseOperation( DISPOSE_ON_CLOSE ) ;

        this.loginType = loginType ;
        this.bakVisible = bakVisible ;

        this.hasAuthKey = hasAuthKey;
        this.authKeyDisabled = authKeyDisabled;
        this.authKeyEnabled = !authKeyDisabled;

        // A Bak selection is kept only when the box is shown, so isBakSelected is false whenever
        // the box is hidden.
        if( this.bakVisible )
            this.bakSelected = bakSelected ;
        else
            this.bakSelected = false ;

        okButton = new GradientButton( "OK" ) ;
        cancelButton = new GradientButton( "Cancel" ) ;

        loginAsCombo.setUI( new ComboBoxArrowUI() );
        optionCombo.setUI( new ComboBoxArrowUI() );

        getAuthKeyButton = new GradientButton( "GetAuthKey" ) ;


        if( this.loginType == 2 )
        {
            showLangTc = true ;
            showLangSc = true ;
            showLangJp = true ;
            showLangVt = false ;
        }
        else
        {
            showLangTc = true ;
            showLangSc = true ;
            showLangJp = true ;
            showLangVt = false ;
        }

        // This call finishes construction and shows the dialog, so nothing after it runs until the
        // dialog closes.
        layout( userId, userName, password, savePassword, xSize, ySize, loginAs) ;
    }

    /**
     * Builds the labels, fixes every position with setBounds, registers listeners, sets the texts
     * and shows the dialog. It adds combo items and listeners each time it runs, so it must run
     * only once.
     */
    public void layout( String userId, String userName, String password,
                        boolean savePassword, int xSize, int ySize, int loginAs )
    {
        Container contentPane = getContentPane() ;

        languageLabel = new JLabel( "Language :" );

        userIdLabel = new JLabel( "User Id :" );
        userNameLabel = new JLabel( "User Name :" ) ;
        passwordLabel = new JLabel( "Password :" ) ;
        loginAsLabel = new JLabel( "Login as :" ) ;

        /// Auth Code
        authCodeLabel = new JLabel( "Auth Code:" );

        // The auth row is 25 pixels high; every row below it adds authCodeHeight, so the same
        // bounds work with or without the row.
        int authCodeHeight = 0;
        if( hasAuthKey )
        {
            authCodeHeight = 25;
            ySize += authCodeHeight;

            // With key requests on, the code field stays locked until AuthKeyTimer opens it after
            // a request; with them off, the get-key button is hidden and the code is typed
            // directly.
            if( authKeyEnabled )
                authCodeField.setEnabled(false);
            else
                getAuthKeyButton.setVisible(false);

            // OK starts disabled, and AuthCodeWatcher enables it once the code reaches
            // authCodeLength characters.
            okButton.setEnabled(false);
            authCodeField.getDocument().addDocumentListener( new AuthCodeWatcher(this, okButton) );
        }
        /// Auth Code - end

        JScrollPane scrollPane = new JScrollPane(noticeArea) ;

        bakCheck.setVisible( this.bakVisible ) ;
        bakCheck.setSelected( this.bakSelected ) ;

        if( showOptions )
        {
            int extra = 30 ;
            ySize = ySize + extra ;
        }

        Font normalFont = new Font( "Dialog", Font.PLAIN, 12 ) ;
        Font passwordFont = new Font( "Arial", Font.BOLD, 12 ) ;



        languageLabel.setFont( normalFont ) ;
        userIdLabel.setFont( normalFont ) ;
        passwordLabel.setFont( normalFont ) ;
        loginAsLabel.setFont( normalFont ) ;
        loginAsCombo.setFont( normalFont ) ;


        bakCheck.setFont( normalFont ) ;
        messageLabel.setFont( normalFont ) ;

        noticeArea.setFont( normalFont ) ;

        safetyTipsLabel.setFont( normalFont ) ;
        forgotPasswordLabel.setFont( normalFont ) ;

        authCodeLabel.setFont( normalFont ) ;
        authCodeField.setFont( normalFont ) ;
        getAuthKeyButton.setMargin( new Insets( 0, 0, 0, 0 ) );

        passwordField.setFont( passwordFont ) ;
        // The password font and echo character are set separately from the normal label font.
        passwordField.setEchoChar( '*' ) ;

        okButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        cancelButton.setMargin( new Insets( 0, 0, 0, 0 ) );

        noticeArea.setLineWrap( true ) ;
        noticeArea.setWrapStyleWord( true ) ;
        // The notice area is read-only and wraps at word boundaries.
        noticeArea.setEditable( false ) ;

        safetyTipsLabel.setForeground( Color.red ) ;
        forgotPasswordLabel.setForeground( Color.blue ) ;

        languageLabel.setBounds( LEFT_MARGIN, 5, 110, 20 ) ;

        // Type 2 stacks rows 25 pixels apart from y 25, with the auth row at 75 above the login-as
        // row. Other types space rows 35 apart from y 30, put the auth row at 100 and hide the
        // selector.
        if( loginType == 2 )
        {
            userIdLabel.setBounds( LEFT_MARGIN, 25, 110, 20 ) ;
            userIdField.setBounds( 150, 25, 100, 20 ) ;

            passwordLabel.setBounds( LEFT_MARGIN, 50, 110, 20 ) ;
            passwordField.setBounds( 150, 50, 100, 20 ) ;

            if( this.hasAuthKey ){
                authCodeLabel.setBounds(LEFT_MARGIN, 75, 110, 20);
                authCodeField.setBounds(150, 75, 100, 20);
                getAuthKeyButton.setBounds(260, 75, 90, 20);
            }

            loginAsLabel.setBounds( LEFT_MARGIN, 75+authCodeHeight, 110, 20 ) ;
            loginAsCombo.setBounds( 150, 75+authCodeHeight, 100, 20 ) ;

            if( bakVisible )
                bakCheck.setBounds( 250, 75+authCodeHeight, 50, 20 ) ;
            else
                bakCheck.setBounds( 250, 75+authCodeHeight, 50, 20 ) ;

            // With an auth row and no options, OK sits at y 105 + 25 = 130 and Cancel sits 120
            // pixels to its right.
            okButton.setBounds( LEFT_MARGIN, 105 + (showOptions?30:0)+authCodeHeight, 80, 25 ) ;
            cancelButton.setBounds( LEFT_MARGIN + 120, 105 + (showOptions?30:0)+authCodeHeight, 80, 25 ) ;

            loginAsLabel.setVisible( true ) ;
            loginAsCombo.setVisible( true ) ;

            loginAsCombo.addItem( customerItem ) ;
            loginAsCombo.addItem( aeItem ) ;
            // loginAs counts from 1 over the two items added just above: 1 selects Customer and 2
            // selects AE.
            loginAsCombo.setSelectedIndex( loginAs -1 ) ;

            // The forgot-password link sits 30 pixels below the buttons; it is added to the panel
            // only when loginType is not 0.
            forgotPasswordLabel.setBounds( LEFT_MARGIN, 105 + (showOptions?30:0)+authCodeHeight+(30), 150, 25 ) ;
        }
        else
        {
            loginAsLabel.setVisible( false ) ;
            loginAsCombo.setVisible( false ) ;

            userIdLabel.setBounds( LEFT_MARGIN, 30, 110, 20 ) ;

            userIdField.setBounds( 150, 30, 100, 20 ) ;

            passwordLabel.setBounds( LEFT_MARGIN, 65, 110, 20 ) ;
            passwordField.setBounds( 150, 65, 100, 20 ) ;

            if( bakVisible )
                bakCheck.setBounds( 250, 65, 50, 20 ) ;
            else
                bakCheck.setBounds( 250, 65, 50, 20 ) ;

            if( this.hasAuthKey ){
                authCodeLabel.setBounds(LEFT_MARGIN, 100, 110, 20);
                authCodeField.setBounds(150, 100, 100, 20);
                getAuthKeyButton.setBounds(260, 100, 80, 20);
            }

            okButton.setBounds( LEFT_MARGIN, 105 + (showOptions?30:0)+authCodeHeight, 80, 25 ) ;
            cancelButton.setBounds( LEFT_MARGIN + 120, 105 + (showOptions?30:0)+authCodeHeight, 80, 25 ) ;
        }

        JPanel messagePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 0 ) );
        messagePanel.add( messageLabel ) ;
        messagePanel.setBounds( 0, 140 + (showOptions?30:0)+authCodeHeight, getWidth()-25, 20 ) ;

        scrollPane.setBounds( 10, 160 + (showOptions?30:0)+authCodeHeight, getWidth()-25, 150 ) ;

        // Pre-fills the fields from the caller's values; a non-empty user id later sends the
        // initial focus to the password field.
        userIdField.setText( userId ) ;
        userNameField.setText( userName ) ;
        passwordField.setText( password ) ;

        int labelWidth = 0;
        int start = 5 ;

        // The language buttons must exist before the showLang checks below add them to the content
        // pane.
        loadLanguageButtons() ;

        JPanel fieldPanel = new JPanel( new DialogLayout() ) ;
        fieldPanel.setOpaque( false ) ;
        start = 5 ;
        // The field panel is transparent and covers the whole dialog from y 5, so the background
        // image added later shows through it.
        fieldPanel.setBounds( 0, start, getWidth(), getHeight() ) ;

        bakCheck.setOpaque( false) ;

        contentPane.setLayout( new DialogLayout() ) ;
        contentPane.add( languageLabel ) ;

        if( showLangEn )
            contentPane.add( langEnButton ) ;

        if( showLangTc )
            contentPane.add( langTcButton ) ;

        if( showLangSc )
            contentPane.add( langScButton ) ;

        if( showLangJp )
            contentPane.add( langJpButton ) ;

        if( showLangVt )
            contentPane.add( langVtButton ) ;


        contentPane.add(  fieldPanel ) ;

        // If loading the background throws, the exception is swallowed, icon stays null and no
        // image label is added.
        if( UiConstants.loginBackgroundImage != null )
        {
            ImageIcon icon = null ;
            try
            {
                icon = new ImageIcon( getClass().getResource( UiConstants.loginBackgroundImage ) );
            }
            catch( Exception ex ){}

            if( icon != null )
            {
                JLabel acroButton = new JLabel( icon ) ;
                acroButton.setBounds( 0, 0, getWidth(), getHeight() ) ;
                contentPane.add( acroButton ) ;
            }
        }

        fieldPanel.add( userIdLabel ) ;

        fieldPanel.add( passwordLabel ) ;

        fieldPanel.add( userIdField ) ;

        fieldPanel.add( passwordField ) ;

        fieldPanel.add( loginAsLabel ) ;
        fieldPanel.add( loginAsCombo ) ;

        if(hasAuthKey){
            fieldPanel.add(authCodeLabel);
            fieldPanel.add(authCodeField);
            // The code field shares the dialog's key and focus handling, so Enter there requests a
            // key or submits, and Escape cancels.
            authCodeField.addKeyListener( this ) ;
            authCodeField.addFocusListener( this ) ;

            fieldPanel.add(getAuthKeyButton);
            // Only an enabled get-key button is connected to actionPerformed; a hidden one gets no
            // listener.
            if(authKeyEnabled)
                getAuthKeyButton.addActionListener( this ) ;
        }

        if( this.bakVisible )
        {
            fieldPanel.add( bakCheck ) ;
        }
        else
        {
            fieldPanel.add( bakCheck ) ;
        }

        if( showOptions )
            fieldPanel.add( optionCombo ) ;


        fieldPanel.add( okButton ) ;
        fieldPanel.add( cancelButton ) ;

        if( this.loginType != 0 )
        {
            fieldPanel.add( forgotPasswordLabel ) ;
        }

        // Texts are applied after every component exists, because updateTexts writes into labels,
        // buttons and combo items.
        updateTexts() ;


        okButton.addActionListener( this ) ;
        cancelButton.addActionListener( this ) ;

        // The user id and password fields get the same handlers: select-all on focus, Escape to
        // cancel, Enter to request a key or submit.
        userIdField.addKeyListener( this ) ;
        userIdField.addFocusListener( this ) ;
        passwordField.addKeyListener( this ) ;
        passwordField.addFocusListener( this ) ;

        // OK also listens for keys, so Enter and Escape still work while the button has focus.
        okButton.addKeyListener( this ) ;


        // getKeyCode returns just VK_O and VK_C, and those key codes become the mnemonics.
        okButton.setMnemonic( KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_MASK).getKeyCode() ) ;
        cancelButton.setMnemonic( KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK).getKeyCode() ) ;

        safetyTipsLabel.addMouseListener( this ) ;
        forgotPasswordLabel.addMouseListener( this ) ;

        // Closing the window from its title bar also interrupts any running countdown.
        addWindowListener(new LoginWindowListener(this));
        focusInitialField() ;

        // The dialog is modal, so this call blocks until finish or a window close disposes it.
        show() ;
    }

    /**
     * Creates one icon button per language, each with a separate pressed image, and lays out the
     * shown ones left to right from x 150 at y 7.
     */
    private void loadLanguageButtons()
    {
        // getResource gives null for a missing file, and an ImageIcon built from a null URL
        // throws, so all ten images must be on the classpath.
        ImageIcon langEn = new ImageIcon( getClass().getResource( "/LangEN.gif" ) ) ;
        ImageIcon langTc = new ImageIcon( getClass().getResource( "/LangTC.gif" ) ) ;
        ImageIcon langSc = new ImageIcon( getClass().getResource( "/LangSC.gif" ) ) ;
        ImageIcon langJp = new ImageIcon( getClass().getResource( "/LangJP.gif" ) ) ;
        ImageIcon langVt = new ImageIcon( getClass().getResource( "/LangVT.gif" ) ) ;

        ImageIcon langEnOn = new ImageIcon( getClass().getResource( "/LangENPressed.gif" ) ) ;
        ImageIcon langTcOn = new ImageIcon( getClass().getResource( "/LangTCPressed.gif" ) ) ;
        ImageIcon langScOn = new ImageIcon( getClass().getResource( "/LangSCPressed.gif" ) ) ;
        ImageIcon langJpOn = new ImageIcon( getClass().getResource( "/LangJPPressed.gif" ) ) ;
        ImageIcon langVtOn = new ImageIcon( getClass().getResource( "/LangVTPressed.gif" ) ) ;

        langEnButton = new JButton( langEn) ;
        langTcButton = new JButton( langTc) ;
        langScButton = new JButton( langSc ) ;
        langJpButton = new JButton( langJp ) ;
        langVtButton = new JButton( langVt ) ;

        langEnButton.setPressedIcon( langEnOn ) ;
        langTcButton.setPressedIcon( langTcOn ) ;
        langScButton.setPressedIcon( langScOn ) ;
        langJpButton.setPressedIcon( langJpOn ) ;
        langVtButton.setPressedIcon( langVtOn ) ;

        Insets margin = new Insets( 0,0,0,0 ) ;
        langEnButton.setMargin( margin ) ;
        langTcButton.setMargin( margin ) ;
        langScButton.setMargin( margin ) ;
        langJpButton.setMargin( margin ) ;
        langVtButton.setMargin( margin ) ;

        langEnButton.setBorderPainted( false ) ;
        langTcButton.setBorderPainted( false ) ;
        langScButton.setBorderPainted( false ) ;
        langJpButton.setBorderPainted( false ) ;
        langVtButton.setBorderPainted( false ) ;


        int gap = 10 ;
        int start = 7 ;

        int fudge = 150 ;
        int x = fudge ;

        int langWidth = 20, langHeight = 13 ;

        // Each shown button is 20 wide with a gap of 10, so with VT hidden the buttons sit at x
        // 150, 180, 210 and 240.
        if( showLangEn )
        {
            langEnButton.setBounds( x, start, langWidth, langHeight ) ;
            x += langWidth + gap ;
        }

        if( showLangTc )
        {
            langTcButton.setBounds( x, start, langWidth, langHeight ) ;
            x += langWidth + gap ;
        }

        if( showLangSc )
        {
            langScButton.setBounds( x, start, langWidth, langHeight ) ;
            x += langWidth + gap ;
        }

        if( showLangJp )
        {
            langJpButton.setBounds( x, start, langWidth, langHeight ) ;
            x += langWidth + gap ;
        }

        if( showLangVt )
        {
            langVtButton.setBounds( x, start, langWidth, langHeight ) ;
            x += langWidth + gap ;
        }

        // All five buttons get the listener, including any that are not added to the dialog.
        langEnButton.addActionListener( this ) ;
        langTcButton.addActionListener( this ) ;
        langScButton.addActionListener( this ) ;
        langJpButton.addActionListener( this ) ;
        langVtButton.addActionListener( this ) ;
    }

    /*
        FOCUS EVENTS
     */

    public void focusGained( FocusEvent event )
    {
        // Selecting all on focus lets the user overwrite a pre-filled value just by typing.
        if( event.getSource() == userIdField )
            userIdField.selectAll() ;
        else if( event.getSource() == passwordField )
            passwordField.selectAll() ;
        else if( event.getSource() == authCodeField )
            authCodeField.selectAll() ;
    }

    public void focusLost( FocusEvent event )
    {
    }

    /*
        KEY EVENTS
     */
    public void keyPressed( KeyEvent event )
    {
        // Escape cancels: finish(false) clears the fields, stops the timer and disposes.
        if( event.getKeyCode() == KeyEvent.VK_ESCAPE )
            finish( false ) ;
    }

    public void keyTyped( KeyEvent event )
    {
        // Enter first requests a key when auth keys are on and the window index is 0 or less. Once
        // the timer has moved the index to 1 or 2, Enter submits the login instead.
        if( event.getKeyChar() == '\n' )
        {
            if(hasAuthKey && authKeyEnabled && tradeFrame.getWindowIndex() <= 0)
                requestAuthKey();
            else
                finish( true ) ;
        }
    }

    public void keyReleased( KeyEvent event )
    {
    }

    /*
        BUTTONS EVENTS
     */
    public void actionPerformed( ActionEvent event )
    {
        // The language buttons pass indexes 0 (langEnButton) to 4 (langVtButton) to the frame,
        // then reload the texts and focus the first empty field.
        if( event.getSource() == okButton )
            finish( true ) ;
        else if( event.getSource() == cancelButton )
            finish( false ) ;

        else if(event.getSource() == getAuthKeyButton)
            requestAuthKey();
        else if( event.getSource() == langEnButton )
        {
            tradeFrame.setLanguage( 0 ) ;
            updateTexts() ;
            focusInitialField() ;
        }
        else if( event.getSource() == langTcButton )
        {
            tradeFrame.setLanguage( 1 ) ;
            updateTexts() ;
            focusInitialField() ;
        }
        else if( event.getSource() == langScButton )
        {
            tradeFrame.setLanguage( 2 ) ;
            updateTexts() ;
            focusInitialField() ;
        }
        else if( event.getSource() == langJpButton )
        {
            tradeFrame.setLanguage( 3 ) ;
            updateTexts() ;
            focusInitialField() ;
        }
        else if( event.getSource() == langVtButton )
        {
            tradeFrame.setLanguage( 4 ) ;
            updateTexts() ;
            focusInitialField() ;
        }
    }

    /*
        MOUSE EVENTS
     */
    public void mouseReleased( MouseEvent event )
    {
    }

    public void mouseEntered( MouseEvent event )
    {
        // setCursor changes the cursor for the whole dialog, so mouseExited must restore the
        // default for both labels.
        if( event.getSource() == safetyTipsLabel )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) ) ;
        }
        else if( event.getSource() == forgotPasswordLabel )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) ) ;
        }
    }

    public void mouseExited( MouseEvent event )
    {
        if( event.getSource() == safetyTipsLabel )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) ) ;
        }
        else if( event.getSource() == forgotPasswordLabel )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) ) ;
        }
    }

    public void mousePressed( MouseEvent event )
    {
    }

    public void mouseClicked( MouseEvent event )
    {
        // Forgot-password does not open a page; it calls the trade frame's onStart.
        if( event.getSource() == safetyTipsLabel )
            openSafetyTips() ;

        else if( event.getSource() == forgotPasswordLabel )
            openForgotPassword() ;
    }

    /**
     * closeFlag true validates and submits, and false cancels. A submit needs a user id, a
     * password and, with auth keys, a code of exactly authCodeLength characters. If any is
     * missing, the first missing item gets its own error message and the dialog stays open.
     */
    public void finish( boolean closeFlag )
    {
        if( closeFlag )
        {
            if( true )
            {
                if( ( userIdField.getText().length() > 0 ) && ( passwordField.getText().length() > 0) && (hasAuthKey ? authCodeField.getText().length() == authCodeLength:true) )
                {
                    // The Bak choice is read only when a submit succeeds.
                    if( bakVisible )
                        bakSelected = bakCheck.isSelected() ;

                    confirmed = true ;

                    // The countdown must stop before dispose; otherwise its thread keeps polling
                    // and rewriting this dialog's fields.
                    if( hasAuthKey && authKeyEnabled )
                        stopAuthKeyTimer();
                    dispose() ;
                }
                else if( userIdField.getText().length() == 0 )
                {
                    JOptionPane.showMessageDialog( this, MessageResolver.getLocalizedMessage( "308" ),
                                                   MessageResolver.getLocalizedMessage( "101" ), JOptionPane.ERROR_MESSAGE ) ;
                }
                else if( passwordField.getText().length() == 0 )
                {
                    JOptionPane.showMessageDialog( this, MessageResolver.getLocalizedMessage( "303" ),
                                                   MessageResolver.getLocalizedMessage( "101" ), JOptionPane.ERROR_MESSAGE ) ;
                }
                else if( hasAuthKey && authCodeField.getText().length() != authCodeLength)
                {
                    JOptionPane.showMessageDialog( this, MessageResolver.getLocalizedMessage( "316" ),
                                                      MessageResolver.getLocalizedMessage( "101" ), JOptionPane.ERROR_MESSAGE ) ;
                }
                else
                {
                    JOptionPane.showMessageDialog( this, MessageResolver.getLocalizedMessage( "303" ),
                                                   MessageResolver.getLocalizedMessage( "101" ), JOptionPane.ERROR_MESSAGE ) ;
                }
            }
        }
        else
        {
            // Cancelling clears the credentials, so after the dialog closes the getters return
            // empty user id and password strings and isConfirmed is false.
            userIdField.setText( "" ) ;
            userNameField.setText( "" ) ;
            passwordField.setText( "" ) ;
            confirmed = false ;
            bakSelected = false ;

            if( hasAuthKey && authKeyEnabled )
                stopAuthKeyTimer();
            dispose() ;
        }
    }       
    
    /**
     * Needs both a user id and a password. It locks the user id, password and login-as fields so
     * the key belongs to those credentials, asks the trade frame for a key and starts a 60-second
     * AuthKeyTimer, which unlocks the fields when it ends.
     */
    public void requestAuthKey(){
        if( ( userIdField.getText().length() > 0 ) && ( passwordField.getText().length() > 0))                    
        {
            if( bakVisible )
                bakSelected = bakCheck.isSelected() ;
            
            userIdField.setEnabled(false);
            passwordField.setEnabled(false);
            loginAsCombo.setEnabled(false);                        

            // When the window index is already 1, no new request is sent and no new timer starts,
            // but the fields stay locked as set above.
            if(tradeFrame.getWindowIndex() != 1)
            {                
                tradeFrame.requestAuthKey( userIdField.getText(), passwordField.getText(), getLoginType());                                
                authKeyTimer = new AuthKeyTimer(this, 60);  
            }
        }
        else if( userIdField.getText().length() == 0 )
        {
            JOptionPane.showMessageDialog( this, MessageResolver.getLocalizedMessage( "308" ),
                                           MessageResolver.getLocalizedMessage( "101" ), JOptionPane.ERROR_MESSAGE ) ;
        }
        else if( passwordField.getText().length() == 0 )
        {
            JOptionPane.showMessageDialog( this, MessageResolver.getLocalizedMessage( "303" ),
                                           MessageResolver.getLocalizedMessage( "101" ), JOptionPane.ERROR_MESSAGE ) ;
        }                
    }
    
    public boolean isConfirmed()
    {
        return confirmed ;
    }

    public String getUserId()
    {
        return userIdField.getText() ;
    }

    public String getPassword()
    {
        return String.valueOf(passwordField.getPassword() );
    }

    public String getAuthCode()
    {
        return authCodeField.getText() ;        
    }
    
    /**
     * Turns the mode into the value sent with a request: type 2 returns the selected position plus
     * one (Customer 1, AE 2), 0 returns 0, 3 returns 2 and any other type returns 1.
     */
    public int getLoginType()
    {
        if( loginType == 2 )
            return loginAsCombo.getSelectedIndex() + 1 ;
        else if( loginType == 0 )
            return 0 ;
        else if( loginType == 3 )
            return 2 ;
        else
            return 1 ;

    }

    public boolean isBakSelected()
    {
        return bakSelected ;
    }

    private void focusInitialField()
    {
        // With a saved user id, focus goes to the password field so only the missing value has to
        // be typed.
        if( userIdField.getText().length() > 0 )
        {
            passwordField.requestFocus() ;
        }
        else
            userIdField.requestFocus() ;
    }

    /**
     * Loads the CompLabel bundle for the current default locale and rewrites the title and every
     * caption. It runs once from layout and again after each language switch.
     */
    private void updateTexts()
    {
        ResourceBundle r = ResourceBundle.getBundle( "CompLabel", Locale.getDefault() );

        if( r != null  )
        {
            setTitle( NumberUtil.getString( r, "LoginTitle" ) ) ;
            languageLabel.setText( NumberUtil.getString(r, "LoginLanguage" ) ) ;

            userIdLabel.setText( NumberUtil.getString( r, "LoginId" ) ) ;

            passwordLabel.setText( NumberUtil.getString( r, "LoginPassword" ) ) ;

            loginAsLabel.setText( NumberUtil.getString( r, "LoginAs" ) ) ;

            customerItem.setText( NumberUtil.getString(r, "LoginCustomer" ) ) ;
            aeItem.setText( NumberUtil.getString(r, "LoginAE" ) ) ;

            forgotPasswordLabel.setText( NumberUtil.getString( r, "LoginForgotPwd" ) ) ;

            okButton.setText( NumberUtil.getString( r, "Ok" ) ) ;
            cancelButton.setText( NumberUtil.getString( r, "Cancel" ) ) ;

            // The auth labels are only relabelled when the row exists; AuthKeyTimer restores the
            // same get-key caption.
            if(hasAuthKey){
                authCodeLabel.setText( NumberUtil.getString( r, "LoginAuthKey" ) ) ;
                getAuthKeyButton.setText(NumberUtil.getString( r, "LoginGetAuthKey" )) ;
            }
        }

        // The combo paints its CaptionLabel items, so it is repainted to show their new texts.
        loginAsCombo.repaint() ;

        r = null ;
    }

    private void openSafetyTips()
    {
        openUrl( helpUrl ) ;
    }

    private void openForgotPassword()
    {
        tradeFrame.onStart() ;
    }

    /**
     * Opens a non-empty URL through the Windows rundll32 URL handler. A null or empty URL does
     * nothing, and a failed launch only prints a console line.
     */
    private void openUrl( String url )
    {
        if( url != null && url.length() > 0 )
        {
            String command[] = new String[]{ "rundll32", "url.dll,FileProtocolHandler", url } ;

            try
            {
                Runtime.getRuntime().exec( command );
            }
            catch( Exception ex )
            {
                System.out.println( "Fail to open web browser" ) ;
            }
            command = null ;
            url = null ;
        }
    }

    /**
     * The interrupt wakes the timer from its sleep, so its loop breaks and it resets the dialog
     * and the window index. With no timer set, the call only nulls the reference.
     */
    public void stopAuthKeyTimer(){
        if( authKeyTimer != null ) authKeyTimer.interrupt();
        authKeyTimer = null;
    }
}    // End of class
