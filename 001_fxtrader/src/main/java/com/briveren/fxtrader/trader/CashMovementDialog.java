/*
 * Modal Swing dialog that records one cash deposit or withdrawal against one of the account's bank
 * entries. loadBanks fills two combos and three parallel Vectors from a KeyValueMessage. Picking
 * either combo keeps both combos on the same index and fills the read-only detail fields. Add
 * validates the account and amount, then stores one KeyValueMessage in transactions and hides the
 * dialog. The caller reads that record through getTransactions after the blocking show returns.
 * Every hide, including the one in the constructor, runs resetForm, which empties the combos and
 * Vectors.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.ui.AmountField;
import com.briveren.fxtrader.common.ui.DialogLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class CashMovementDialog extends JDialog implements ActionListener
{
    /**
     * Language index passed to MessageResolver and NumberUtil.getLocale. It stays 0 until
     * applyLanguage runs.
     */
    private int language = 0;
    private Color background = Color.white;
    private Color panelBackground = Color.lightGray;

    private JLabel typeLabel = new JLabel( "Type" );
    private JLabel amountLabel = new JLabel( "Amount" );
    private JLabel bankAccountLabel = new JLabel( "Bank Account" );
    private JLabel chequeNoLabel = new JLabel( "Cheque No." );
    private JLabel transRefLabel = new JLabel( "Transaction Ref." );
    private JLabel holderNameLabel = new JLabel( "HolderName" );
    private JLabel bankNameLabel = new JLabel( "BankName" );
    private JLabel bankAddrLabel = new JLabel( "BankAddr" );
    private JLabel swiftCodeLabel = new JLabel( "SWIFTCode" );
    private JLabel remarksLabel = new JLabel( "Remarks" );

    private JRadioButton depositButton = new JRadioButton( "Deposit" );
    private JRadioButton withdrawButton = new JRadioButton( "WithDrawal" );

    private AmountField amountField = new AmountField( 2, 15 );

    private JComboBox bankAccountCombo = new JComboBox();
    private JTextField holderNameField = new JTextField();
    private JComboBox bankNameCombo = new JComboBox();
    private JTextField bankNameField = new JTextField();
    private JTextField chequeNoField = new JTextField();
    private JTextField remarksField = new JTextField();
    private JTextField swiftCodeField = new JTextField();
    private JTextField transRefField = new JTextField();

    private JButton addButton = null;
    private JButton closeButton = null;
    
    private JPanel fieldsPanel = new JPanel( new DialogLayout() );
    private JPanel buttonPanel = new JPanel( new DialogLayout() );
    private JPanel mainPanel = new JPanel( new DialogLayout() );

    /**
     * Holds the record built by Add. show empties it and hide leaves it alone, so the caller can
     * read it after a modal show returns. It never holds more than one element, because Add clears
     * it before adding.
     */
    private Vector transactions = new Vector();

    /**
     * Kept parallel to the combo items: element i of each Vector belongs to item i of both combos,
     * because loadBanks appends to all five together and resetForm clears all five.
     */
    private Vector bankAddrs = new Vector();
    private Vector holderNames = new Vector();
    private Vector swiftCodes = new Vector();

    public CashMovementDialog( JFrame owner )
    {
        // Modal, so show blocks the caller until the dialog is hidden.
        super( owner, true );
        setTitle( "Cash Movement" );
        setResizable( false );
        setSize( 450, 320 );
        // Centres only when no location was set. For example, a 1920 by 1080 screen puts the
        // corner at (810, 390).
        if ( ( getLocation().getX() == 0.0 ) && ( getLocation().getY() == 0.0 ) )
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation( screenSize.width / 2 - 150, screenSize.height / 2 - 150 );
        }
        // Closing the window hides the dialog, which goes through the overridden hide and so
        // resets the form.
        setDefaultCloseOperation( HIDE_ON_CLOSE );

        addButton = new GradientButton( "Add" );
        closeButton = new GradientButton( "Close" );

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add( depositButton );
        buttonGroup.add( withdrawButton );
        bankAccountCombo.setEditable( false );
        bankAccountCombo.setFont( new Font( "Arial", Font.PLAIN, 12 ) );
        Font bankNameFont = new Font( "Dialog", Font.PLAIN, 12 );
        bankNameCombo.setFont( bankNameFont );
        holderNameField.setFont( bankNameFont );
        bankNameField.setFont( bankNameFont );
        remarksField.setFont( bankNameFont );
        // These fields are read-only and are filled only by selectRow.
        holderNameField.setEditable( false );
        bankNameCombo.setEditable( false );
        bankNameField.setEditable( false );
        chequeNoField.setEditable( false );

        addButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        closeButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        // Positions are absolute pixels. swiftCodeLabel and transRefLabel share y 160, as do
        // chequeNoField and transRefField, so actionPerformed shows only one of each pair at a
        // time.
        depositButton.setBounds( 120, 10, 80, 20 );
        withdrawButton.setBounds( 210, 10, 150, 20 );
        typeLabel.setBounds( 10, 10, 130, 20 );
        amountLabel.setBounds( 10, 35, 130, 20 );
        bankAccountLabel.setBounds( 10, 60, 130, 20 );
        bankNameLabel.setBounds( 10, 85, 130, 20 );
        holderNameLabel.setBounds( 10, 110, 130, 20 );
        bankAddrLabel.setBounds( 10, 135, 130, 20 );
        swiftCodeLabel.setBounds( 10, 160, 130, 20 );
        transRefLabel.setBounds( 10, 160, 130, 20 );
        remarksLabel.setBounds( 10, 185, 260, 20 );
        amountField.setBounds( 120, 35, 120, 20 );
        bankAccountCombo.setBounds( 120, 60, 150, 20 );
        bankNameCombo.setBounds( 120, 85, 300, 20 );
        holderNameField.setBounds( 120, 110, 300, 20 );
        bankNameField.setBounds( 120, 135, 300, 20 );
        chequeNoField.setBounds( 120, 160, 150, 20 );
        transRefField.setBounds( 120, 160, 150, 20 );
        remarksField.setBounds( 120, 185, 300, 20 );
        addButton.setBounds( 100, 10, 80, 25 );
        closeButton.setBounds( 210, 10, 80, 25 );

        fieldsPanel.add( typeLabel );
        fieldsPanel.add( depositButton );
        fieldsPanel.add( withdrawButton );
        fieldsPanel.add( amountLabel );
        fieldsPanel.add( bankAccountLabel );
        fieldsPanel.add( holderNameLabel );
        fieldsPanel.add( bankNameLabel );
        fieldsPanel.add( bankAddrLabel );
        fieldsPanel.add( swiftCodeLabel );
        fieldsPanel.add( transRefLabel );
        fieldsPanel.add( remarksLabel );
        
        fieldsPanel.add( amountField );
        fieldsPanel.add( bankAccountCombo );
        fieldsPanel.add( holderNameField );
        fieldsPanel.add( bankNameCombo );
        fieldsPanel.add( bankNameField );
        fieldsPanel.add( chequeNoField );
        fieldsPanel.add( transRefField );
        fieldsPanel.add( remarksField );

        buttonPanel.add( addButton );
        buttonPanel.add( closeButton );
        
        // The fields take the top 240 pixels and the button row sits directly beneath.
        fieldsPanel.setBounds( 0, 0, 450, 240 );
        buttonPanel.setBounds( 0, 240, 450, 35 );

        mainPanel.add( fieldsPanel );
        mainPanel.add( buttonPanel );
        
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( mainPanel, BorderLayout.CENTER );

        // The combos are not registered here; loadBanks adds them only when entries exist, and
        // resetForm removes them.
        depositButton.addActionListener( this );
        withdrawButton.addActionListener( this );
        addButton.addActionListener( this );
        closeButton.addActionListener( this );

        // setVisible(false) reaches the overridden hide and runs resetForm. That disables Add and
        // selects Withdrawal before the first showing, so every component must exist by this
        // point.
        setVisible( false );
    }

    public void show()
    {
        // Clears the previous record before the modal show blocks, so getTransactions afterwards
        // reflects only this session.
        transactions.clear();
        super.show();
    }

    /**
     * Reads up to three bank entries under keys ending in 1, 2 and 3. An entry is kept only when
     * both account number and bank name are non-empty, so a skipped entry leaves no gap in the
     * parallel lists. Holder name, address and SWIFT code are stored without checks. Call it once
     * per showing: the listeners it attaches are removed only by resetForm.
     */
    public void loadBanks( KeyValueMessage codec )
    {
    	String accountNo = null;
    	String bankName = null;
    	String holderName = null;
    	String bankAddr = null;
    	String swiftCode = null;

    	// Bank No. 1 info
    	accountNo = codec.getField( "ba1" );
    	bankName = codec.getField( "bn1" );
    	holderName = codec.getField( "bah1" );
    	bankAddr = codec.getField( "bad1" );
    	swiftCode = codec.getField( "bsc1" );
    	if ( (accountNo != null && accountNo.length() > 0) && (bankName != null && bankName.length() > 0 ) ) {
    		bankAccountCombo.addItem( accountNo );
    		bankNameCombo.addItem( bankName );
    		
    		holderNames.add( holderName );
    		bankAddrs.add( bankAddr );
    		swiftCodes.add( swiftCode );
    	}
    	
    	// Bank No. 2 info
    	accountNo = codec.getField( "ba2" );
    	bankName = codec.getField( "bn2" );
    	holderName = codec.getField( "bah2" );
    	bankAddr = codec.getField( "bad2" );
    	swiftCode = codec.getField( "bsc2" );
    	if ( (accountNo != null && accountNo.length() > 0) && (bankName != null && bankName.length() > 0 ) ) {
    		bankAccountCombo.addItem( accountNo );
    		bankNameCombo.addItem( bankName );
    		
    		holderNames.add( holderName );
    		bankAddrs.add( bankAddr );
    		swiftCodes.add( swiftCode );
    	}
    	
    	// Bank No. 3 info
    	accountNo = codec.getField( "ba3" );
    	bankName = codec.getField( "bn3" );
    	holderName = codec.getField( "bah3" );
    	bankAddr = codec.getField( "bad3" );
    	swiftCode = codec.getField( "bsc3" );
    	if ( (accountNo != null && accountNo.length() > 0) && (bankName != null && bankName.length() > 0 ) ) {
    		bankAccountCombo.addItem( accountNo );
    		bankNameCombo.addItem( bankName );
    		
    		holderNames.add( holderName );
    		bankAddrs.add( bankAddr );
    		swiftCodes.add( swiftCode );
    	}
        
    	// Listeners are attached after filling, so adding items does not trigger selectRow.
    	// selectRow(0) then syncs the first entry explicitly. With no entries, Add stays disabled
    	// as resetForm left it.
    	if ( bankAccountCombo.getItemCount() > 0 )
    	{
    		bankAccountCombo.addActionListener( this );
    		bankNameCombo.addActionListener( this );
            addButton.setEnabled( true );
            selectRow( 0 );
    	}
    }

    /**
     * Listeners are removed first so that deselecting and clearing the combos does not call back
     * into selectRow while the lists are being emptied. Withdrawal is re-selected, and its field
     * layout is restored to match the withdrawal branch of actionPerformed.
     */
    private void resetForm()
    {
        bankAccountCombo.removeActionListener( this );
        bankNameCombo.removeActionListener( this );
        addButton.setEnabled( false );
        withdrawButton.setSelected( true );
        swiftCodeLabel.setVisible( true );
        chequeNoField.setVisible( true );
        transRefLabel.setVisible( false );
        transRefField.setVisible( false );
        amountField.setText( "" );
        bankAccountCombo.setSelectedIndex( -1 );
        bankAccountCombo.removeAllItems();
        holderNameField.setText( "" );
        bankNameCombo.setSelectedIndex( -1 );
        bankNameCombo.removeAllItems();
        bankNameField.setText( "" );
        chequeNoField.setText( "" );
        swiftCodeField.setText( "" );
        transRefField.setText( "" );
        remarksField.setText( "" );
        bankAddrs.clear();
        holderNames.clear();
        swiftCodes.clear();
    }

    /**
     * Every hide, whether through Close, Add or the window, resets the form. transactions is left
     * intact for the caller.
     */
    public void hide()
    {
        resetForm();
        super.hide();
    }

    /**
     * Goes through hide so the form and lists are cleared before the window is released.
     */
    public void dispose()
    {
        hide();
        super.dispose();
    }

    /**
     * Only a false value acts. true does nothing, since showing goes through show.
     */
    public void updateVisibility( boolean isVisible )
    {
        if ( !isVisible )
        {
            hide();
        }
    }

    /**
     * Puts both combos on the same index and loads the detail fields from the parallel Vectors at
     * that index. bankNameField gets the address entry and chequeNoField gets the SWIFT code
     * entry. A negative index, meaning no selection, is ignored. The index must also be below the
     * Vectors' size, because only the combo counts are checked.
     */
    private void selectRow( int selectedRow )
    {
    	if ( selectedRow >= 0 )
    	{
    		if ( selectedRow < bankNameCombo.getItemCount() ) bankNameCombo.setSelectedIndex( selectedRow );
    		if ( selectedRow < bankAccountCombo.getItemCount() ) bankAccountCombo.setSelectedIndex( selectedRow );
    		holderNameField.setText( (String)holderNames.elementAt( selectedRow ) );
    		bankNameField.setText( (String)bankAddrs.elementAt( selectedRow ) );
    		chequeNoField.setText( (String)swiftCodes.elementAt( selectedRow ) );
    	}
    }

    /**
     * Dispatches on the event source: radio buttons switch the visible fields, combos sync the
     * selection, Add builds the record, and Close hides.
     */
    public void actionPerformed( ActionEvent e )
    {
        if ( (e.getSource() == depositButton) || (e.getSource() == withdrawButton) )
        {
            // Deposit shows the transaction-reference pair. Withdrawal shows the SWIFT label and
            // cheque field, which occupy the same row.
            if ( depositButton.isSelected() )
            {
                swiftCodeLabel.setVisible( false );
                chequeNoField.setVisible( false );
                transRefLabel.setVisible( true );
                transRefField.setVisible( true );
            }
            else
            {
                swiftCodeLabel.setVisible( true );
                chequeNoField.setVisible( true );
                transRefLabel.setVisible( false );
                transRefField.setVisible( false );
            }
        }
        else if ( (e.getSource() == bankAccountCombo) || (e.getSource() == bankNameCombo ) )
        {
        	// Takes the index of whichever combo fired, and selectRow moves the other combo to
        	// match.
        	int selectedRow = -1;
        	if ( e.getSource() == bankAccountCombo ) selectedRow = bankAccountCombo.getSelectedIndex();
        	else selectedRow = bankNameCombo.getSelectedIndex();
            selectRow( selectedRow );
        }
        else if ( e.getSource() == addButton )
        {
        	// The selected account number is checked. null, empty, or longer than 30 characters
        	// shows message 929 and leaves the dialog open.
        	String bankName = (String)bankAccountCombo.getSelectedItem();
        	if ( (bankName == null) || (bankName.length() > 30) || (bankName.length() <= 0) )
        	{
                JOptionPane.showMessageDialog( this, MessageResolver.getMessageByType( language, "929" ), MessageResolver.getMessageByType( language, "101" ), JOptionPane.ERROR_MESSAGE );
                return;
        	}
            // Empty or unparsable text becomes 0.0, so it fails the positive check below and shows
            // message 616.
            double amount = NumberUtil.parseDouble( amountField.getText(), 0.0 );
            if ( amount > 0 )
            {
                transactions.clear();
                double tmp = amount;
                // Withdrawals are stored as negative amounts. For example, entering 150 with
                // Withdrawal selected formats -150.
                if ( withdrawButton.isSelected() ) tmp = -tmp;
    			KeyValueMessage codec = new KeyValueMessage( 2, 47 );
    			codec.addField( "amount", NumberUtil.formatNumber( tmp, 2, 2 ) );
    			codec.addField( "bankacc", bankName );
    			// The cheque number is sent only for withdrawals; deposits send an empty value.
    			// The transaction reference is sent either way.
    			codec.addField( "chequeno", withdrawButton.isSelected() ? chequeNoField.getText().trim() : "" );
    			codec.addField( "transref", transRefField.getText().trim() );
    			codec.addField( "remarks", remarksField.getText().trim() );
    			transactions.add( codec );
    			codec = null;
    			// The record stays in transactions while hide resets the form.
    			hide();
            }
            else
            {
                JOptionPane.showMessageDialog( this, MessageResolver.getMessageByType( language, "616" ), MessageResolver.getMessageByType( language, "101" ), JOptionPane.ERROR_MESSAGE );
            }
        }
        else if ( e.getSource() == closeButton )
        {
            hide();
        }
    }

    /**
     * Returns the field itself, so a later show clears what the caller holds.
     */
    public Vector getTransactions()
    {
        return transactions;
    }

    /**
     * Stores the language for later error messages, then loads the OrderDealDialog bundle for that
     * language's locale. It sets fonts and texts on the labels, radio buttons and buttons only;
     * input fields keep their own fonts.
     */
    public void applyLanguage( int lang, Font bodyFont )
    {
        language = lang;
        ResourceBundle bundle = ResourceBundle.getBundle( "OrderDealDialog", NumberUtil.getLocale( language ) );
        if ( bundle != null )
        {
            typeLabel.setFont( bodyFont );
            amountLabel.setFont( bodyFont );
            bankAccountLabel.setFont( bodyFont );
            chequeNoLabel.setFont( bodyFont );
            transRefLabel.setFont( bodyFont );
            depositButton.setFont( bodyFont );
            withdrawButton.setFont( bodyFont );

            holderNameLabel.setFont( bodyFont );
            bankNameLabel.setFont( bodyFont );
            bankAddrLabel.setFont( bodyFont );
            swiftCodeLabel.setFont( bodyFont );
            remarksLabel.setFont( bodyFont );
            
            addButton.setFont( bodyFont );
            closeButton.setFont( bodyFont );

            typeLabel.setText( NumberUtil.getString( bundle, "CashType" ) );
            amountLabel.setText( NumberUtil.getString( bundle, "CashAmount" ) );
            
            bankAccountLabel.setText( NumberUtil.getString( bundle, "BankAccount" ) );
            chequeNoLabel.setText( NumberUtil.getString( bundle, "ChequeNo" ) );
            transRefLabel.setText( NumberUtil.getString( bundle, "TransactionRef" ) );
            depositButton.setText( NumberUtil.getString( bundle, "Deposit" ) );
            withdrawButton.setText( NumberUtil.getString( bundle, "Withdrawal" ) );
            
            addButton.setText( NumberUtil.getString( bundle, "AddButton" ) );
            closeButton.setText( NumberUtil.getString( bundle, "CloseButton" ) );

            holderNameLabel.setText( NumberUtil.getString( bundle, "CashHolderName" ) );
            bankNameLabel.setText( NumberUtil.getString( bundle, "CashBankName" ) );
            bankAddrLabel.setText( NumberUtil.getString( bundle, "CashBankAddr" ) );
            swiftCodeLabel.setText( NumberUtil.getString( bundle, "CashSWIFTCode" ) );
            remarksLabel.setText( NumberUtil.getString( bundle, "CashRemarks" ) );
        }
        bundle = null;
    }
}
