/*
 * Shows a modal dialog for one contract with four tabs (high/low price override, tradable, auto
 * deal, open order) and turns an OK press into a numeric result code, an optional limit value and
 * an apply-to-all flag. The constructor builds and localizes the widgets and wires this object as
 * the listener for OK, Cancel and three checkboxes. It then calls show(); because the dialog is
 * modal, the constructor returns only after OK or Cancel disposes it. Callers then read
 * isConfirmed first and, when it is true, getResultCode, getLimitValue and isApplyToAll. Only the
 * tab selected at the moment OK is pressed is read; edits made on other tabs are dropped.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import com.briveren.fxtrader.common.util.NumberUtil;

public class ContractSettingDialog extends JDialog implements ActionListener {
    private JLabel contractLabel=new JLabel("");

    /**
     * Price entry for the high/low override; the constructor replaces its decimal count with the
     * contract's priceDecimal.
     */
    private AmountField priceField=new AmountField(4,10);
    private JButton okButton=null;
    private JButton cancelButton=null;
    private JRadioButton highBidRadio=new JRadioButton("High Bid");
    private JRadioButton lowBidRadio=new JRadioButton("Low Bid");
    private JRadioButton highSpreadRadio=new JRadioButton("High Spread");
    private JRadioButton lowSpreadRadio=new JRadioButton("Low Spread");
    private JCheckBox cancelOverrideCheck=new JCheckBox("Cancel Override");
    private JPanel mainPanel=new JPanel(new DialogLayout());
    private JPanel highLowPanel=new JPanel(new DialogLayout());

    private JPanel tradablePanel=new JPanel(new DialogLayout());
    private JPanel autoDealPanel=new JPanel(new DialogLayout());
    private JPanel orderPanel=new JPanel(new DialogLayout());
    private JPanel buttonPanel=new JPanel(new DialogLayout());

    private JCheckBox tradableCheck=new JCheckBox("Tradable");
    private JCheckBox applyTradableCheck=new JCheckBox("Apply to all contract");
    private JCheckBox autoDealCheck=new JCheckBox("Allow Auto Deal");
    private JCheckBox applyAutoDealCheck=new JCheckBox("Apply to all contract");
    private JCheckBox maxLotCheck=new JCheckBox("Max. Lot Limit");
    /**
     * Max lot entry; read-only until Max. Lot Limit is ticked, and emptied whenever that box or
     * Allow Auto Deal is unticked.
     */
    private AmountField  maxLotField=new AmountField(1,5);
    private JCheckBox allowOpenOrderCheck=new JCheckBox("Allow Open Order");
    private JCheckBox applyOrderCheck=new JCheckBox("Apply to all contract");
    protected JTabbedPane tabs=new JTabbedPane();

    /**
     * Becomes true only through a completed OK; it stays false on Cancel, on the window close box
     * and while the invalid-price message is shown.
     */
    private boolean confirmed=false;
    /**
     * -1 stands for no value. OK sets it on every tab: to the parsed price on the high/low tab,
     * and to the max lot field on the auto deal tab when that limit is ticked.
     */
    private double limitValue=-1;
    /**
     * Starts at 1 and is written only by OK: 7/8/11/12 from the high/low tab, 3/4 tradable, 5/6
     * auto deal, 9/10 open order.
     */
    private int resultCode=1;
    /**
     * OK on the high/low tab always sets this false; the other tabs copy their own Apply to all
     * contract box.
     */
    private boolean applyToAll=false;

    /**
     * owner must not be null, because its location is read to place the dialog 100 pixels right of
     * and below it.
     */
    public ContractSettingDialog(JFrame owner,String contractName,int priceDecimal){
        super(owner,"Contract Setting",true);
        setResizable(false);
        setSize(300,210);
        // pack() at the end sizes the window around this preferred size, replacing the setSize
        // above.
        mainPanel.setPreferredSize(new Dimension(300,210));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().add(mainPanel);
        setLocation(owner.getLocation().x+100,owner.getLocation().y+100);

        String caption="Contract : "+ NumberUtil.formatName(contractName);
        contractLabel.setText(caption);
        okButton=new GradientButton("OK");
        cancelButton=new GradientButton("Cancel");
        priceField.setDecimals(priceDecimal);
        // Every dialog opens with High Bid chosen and tradable, auto deal and open order allowed;
        // the constructor receives only the name and decimals, so none of these reflect the
        // contract's current state.
        highBidRadio.setSelected(true);
        tradableCheck.setSelected(true);
        autoDealCheck.setSelected(true);
        allowOpenOrderCheck.setSelected(true);

        // Captions from the ContractSetting bundle for the default locale replace the English
        // texts; the tab titles and the contract caption are not taken from it.
        ResourceBundle res=ResourceBundle.getBundle("ContractSetting",Locale.getDefault());
        if(res!=null){
            this.setTitle(NumberUtil.getResourceString(res,"Title"));
            highBidRadio.setText(NumberUtil.getResourceString(res,"HighBid"));
            lowBidRadio.setText(NumberUtil.getResourceString(res,"LowBid"));
            highSpreadRadio.setText(NumberUtil.getResourceString(res,"HighSpread"));
            lowSpreadRadio.setText(NumberUtil.getResourceString(res,"LowSpread"));
            tradableCheck.setText(NumberUtil.getResourceString(res,"Tradable"));
            applyTradableCheck.setText(NumberUtil.getResourceString(res,"ApplyToAllContract"));
            autoDealCheck.setText(NumberUtil.getResourceString(res,"AllowAutoDeal"));
            applyAutoDealCheck.setText(NumberUtil.getResourceString(res,"ApplyToAllContract"));
            maxLotCheck.setText(NumberUtil.getResourceString(res,"MaxLotLimit"));
            allowOpenOrderCheck.setText(NumberUtil.getResourceString(res,"AllowOpenOrder"));
            applyOrderCheck.setText(NumberUtil.getResourceString(res,"ApplyToAllContract"));
            okButton.setText(NumberUtil.getResourceString(res,"Ok"));
            cancelButton.setText(NumberUtil.getResourceString(res,"Cancel"));
        }


        Object value=null;
        String[] tableTitle={"High/Low Setting","Tradable Setting","Auto Deal Setting","Order Setting"};
        tabs.addTab(tableTitle[0],highLowPanel);
        tabs.addTab(tableTitle[1],tradablePanel);
        tabs.addTab(tableTitle[2],autoDealPanel);
        tabs.addTab(tableTitle[3],orderPanel);
        tabs.setSelectedIndex(0);

        // Only the two bid radios are grouped, so selecting one clears the other.
        ButtonGroup bidGroup=new ButtonGroup();
        bidGroup.add(highBidRadio);
        bidGroup.add(lowBidRadio);

        // Absolute coordinates, each relative to its parent panel: the tab area spans y 30 to 170,
        // and the button row starts at y 170.
        contractLabel.setBounds(10,5,200,20);
        tabs.setBounds(5,30,280,140);
        highLowPanel.setBounds(0,0,280,80);
        tradablePanel.setBounds(0,0,280,80);
        autoDealPanel.setBounds(0,0,280,80);
        orderPanel.setBounds(0,0,280,80);
        buttonPanel.setBounds(0,170,290,30);
        highBidRadio.setBounds(10,5,100,20);
        lowBidRadio.setBounds(120,5,100,20);
        highSpreadRadio.setBounds(10,30,100,20);
        lowSpreadRadio.setBounds(120,30,100,20);
        tradableCheck.setBounds(10,10,200,20);
        applyTradableCheck.setBounds(10,40,200,20);
        autoDealCheck.setBounds(10,10,200,20);
        maxLotCheck.setBounds(10,35,130,20);
        maxLotField.setBounds(140,35,50,20);
        applyAutoDealCheck.setBounds(10,60,200,20);
        allowOpenOrderCheck.setBounds(10,10,200,20);
        applyOrderCheck.setBounds(10,40,200,20);
        cancelOverrideCheck.setBounds(10,30,200,20);
        priceField.setBounds(10,55,100,20);
        okButton.setBounds(10,5,75,25);
        cancelButton.setBounds(100,5,75,25);

        highLowPanel.add(highBidRadio);
        highLowPanel.add(lowBidRadio);
        highLowPanel.add(cancelOverrideCheck);
        highLowPanel.add(priceField);
        tradablePanel.add(tradableCheck);
        tradablePanel.add(applyTradableCheck);
        autoDealPanel.add(autoDealCheck);
        autoDealPanel.add(maxLotCheck);
        autoDealPanel.add(maxLotField);
        autoDealPanel.add(applyAutoDealCheck);
        orderPanel.add(allowOpenOrderCheck);
        orderPanel.add(applyOrderCheck);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(contractLabel);
        mainPanel.add(tabs);
        mainPanel.add(buttonPanel);

        // The max lot field starts read-only because Max. Lot Limit starts unticked; the listeners
        // below unlock it.
        maxLotField.setEditable(false);
        contractLabel.setFont(new Font("Dialog",Font.BOLD,12));

        // This dialog is the single listener; actionPerformed tells the sources apart by
        // reference.
        cancelOverrideCheck.addActionListener(this);
        autoDealCheck.addActionListener(this);
        maxLotCheck.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        pack();
        // The modal show blocks here until dispose() runs from OK, Cancel or the close box.
        show();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public double getLimitValue() {
        return limitValue;
    }

    public int getResultCode(){
        return resultCode;
    }

    public boolean isApplyToAll(){
        return applyToAll;
    }

    /**
     * Dispatches on the event source. For OK it reads only the selected tab, stores the result
     * fields and disposes; a rejected price keeps the dialog open for correction.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource()==okButton) {
            if(tabs.getSelectedIndex()==0){
                double newPrice=-1;
                // With Cancel Override ticked the price stays -1, which skips the check below and
                // reports no price.
                if(!cancelOverrideCheck.isSelected()) {
                    newPrice=NumberUtil.parseDouble(priceField.getText(),0);
                }
                // Any parsed value other than -1 must be above zero, so 0 or NaN shows the
                // message. Example: '1.2345' with High Bid gives code 7 and limit 1.2345.
                if(newPrice!=-1&&!(newPrice>0))
                {
                    JOptionPane.showMessageDialog(this,"Invalid input","Attention",JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    // High Bid gives 7, Low Bid 8, High Spread 11, and anything else 12.
                    if(highBidRadio.isSelected())
                        resultCode=7;
                    else
                        if(lowBidRadio.isSelected())
                            resultCode=8;
                        else
                            if(highSpreadRadio.isSelected())
                                resultCode=11;
                            else
                                resultCode=12;
                    this.limitValue=newPrice;
                    applyToAll=false;
                    confirmed=true;
                    dispose();
                }
            }
            else
                if(tabs.getSelectedIndex()==1) {
                    // Tradable ticked gives 3, unticked 4.
                    if(tradableCheck.isSelected()) {
                        resultCode=3;
                    }
                    else {
                        resultCode=4;
                    }
                    applyToAll=applyTradableCheck.isSelected();
                    limitValue=-1;
                    confirmed=true;
                    dispose();
                }
                else
                    if(tabs.getSelectedIndex()==2) {
                        // Reset first, so a value survives only when the max lot branch below
                        // parses one.
                        limitValue=-1;
                        if(autoDealCheck.isSelected()) {
                            resultCode=5;
                            if(maxLotCheck.isSelected()){
                                // Example: '3' gives code 5 with limit 3. A value at or below zero
                                // switches the code to 6, the same code as auto deal off, and
                                // keeps that value as the limit.
                                limitValue=NumberUtil.parseDouble(maxLotField.getText(),-1);
                                if(limitValue<=0) {
                                    resultCode=6;
                                }
                            }
                        }
                        else {
                            resultCode=6;
                        }
                        applyToAll=applyAutoDealCheck.isSelected();
                        confirmed=true;
                        dispose();
                    }
                    else
                        if(tabs.getSelectedIndex()==3) {
                            // Allow Open Order ticked gives 9, unticked 10.
                            if(allowOpenOrderCheck.isSelected()) {
                                resultCode=9;
                            }
                            else {
                                resultCode=10;
                            }
                            applyToAll=applyOrderCheck.isSelected();
                            limitValue=-1;
                            confirmed=true;
                            dispose();
                        }
        }else
            if(evt.getSource()==cancelButton)
            {
                // Cancel leaves resultCode, limitValue and applyToAll as they were, so callers
                // must check isConfirmed first.
                confirmed=false;
                dispose();
            }
            else
                if(evt.getSource()==cancelOverrideCheck)
                {
                    // Ticking Cancel Override empties and locks the price field; unticking only
                    // unlocks it, and the field stays empty.
                    if(cancelOverrideCheck.isSelected())
                    {
                        priceField.setText("");
                        priceField.setEditable(false);
                    }
                    else
                    {
                        priceField.setEditable(true);
                    }
                }
                else
                    if(evt.getSource()==autoDealCheck) {
                        // Re-enabling auto deal makes the max lot field editable only if Max. Lot
                        // Limit is still ticked.
                        if(autoDealCheck.isSelected()) {
                            maxLotCheck.setEnabled(true);
                            maxLotField.setEditable(maxLotCheck.isSelected());
                        }
                        else {//disabling "Auto Deal" also clears the max lot limit
                            maxLotCheck.setSelected(false);
                            maxLotCheck.setEnabled(false);
                            maxLotField.setEditable(false);
                            maxLotField.setText("");
                        }
                    }
                    else
                        if(evt.getSource()==maxLotCheck) {
                            // Unticking the limit also empties the field, so a later tick starts
                            // from a blank value.
                            if(maxLotCheck.isSelected()) {
                                maxLotField.setEditable(true);
                            }
                            else {
                                maxLotField.setEditable(false);
                                maxLotField.setText("");
                            }
                        }
    }
}
