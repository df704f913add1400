/*
 * Modal dialog that asks for an integer within an inclusive range and hands it back through
 * showIntegerDialog. The constructor lays out a label, text field and two buttons with fixed
 * bounds, centres itself on the parent frame and translates labels from the CompLabel bundle. OK,
 * the Enter key and confirm() validate the text, while Cancel and Escape just dispose. Because the
 * dialog is modal, show() blocks until dispose(), after which the stored value is read.
 */
package com.briveren.fxtrader.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;

/** Dialog for selecting integers between a lower and upper bound
 */
public class IntegerInputDialog extends JDialog implements ActionListener, KeyListener {

    protected JButton 
    okButton=null, 
    cancelButton=null;
    protected JTextField inputField=new JTextField();
    protected int dialogWidth=250;
    protected int dialogHeight=180;
    /**
     * Holds the result; the constructor overwrites it with the initial value, so closing without a
     * valid OK returns that initial value.
     */
    protected int value=-1;
    protected int minValue=1;
    protected int maxValue=9;
    /** Constructor */
    public IntegerInputDialog(Frame parentFrame, String inputLabel, String inputTitle, int initVal, int lowVal, int highVal) {
        super(parentFrame, inputTitle, true); //Window title is not translated
        this.setResizable(false);
        this.setSize(dialogWidth, dialogHeight);

        // Centres the dialog on the parent: a frame at x=100 that is 650 wide gives 100 + (650 -
        // 250) / 2 = 300.
        Point pt = parentFrame.getLocation();
        pt.x += (parentFrame.getWidth() - dialogWidth)/2;
        pt.y += (parentFrame.getHeight() - dialogHeight)/2;

        this.setLocation(pt);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Container ctn = this.getContentPane();
        JLabel inputLabelTxt = new JLabel(inputLabel);
        okButton = new ColorButton("OK"); // Translatable
        cancelButton = new ColorButton("Cancel"); // Translatable

        inputLabelTxt.setBounds(20, 40, dialogWidth - 40, 25);
        inputField.setBounds(dialogWidth - 80, 40, 40, 25);
        // Buttons sit symmetrically around the middle with a 20-pixel gap: OK at x=35 and Cancel
        // at x=135, both at y=100 for the 250x180 size.
        okButton.setBounds((dialogWidth/2) - 80 - 10, dialogHeight - 80, 80, 25);
        cancelButton.setBounds((dialogWidth/2) + 10, dialogHeight - 80, 80, 25);

        ctn.setLayout(new PanelLayout());
        ctn.add(inputLabelTxt);
        ctn.add(inputField);
        ctn.add(okButton);
        ctn.add(cancelButton);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        inputField.setText(String.valueOf(initVal));
        inputField.selectAll();
        inputField.addKeyListener(this);
        value=initVal;
        minValue=lowVal;
        maxValue=highVal;
        
        Font dFont = new Font("Dialog", Font.PLAIN, 12);
        inputLabelTxt.setFont(dFont);
        okButton.setFont(dFont);
        cancelButton.setFont(dFont);
        
				// Labels are replaced by their translations from the CompLabel bundle for the
				// default locale; the window title stays as passed in.
				ResourceBundle compMsgs = null;
				compMsgs = ResourceBundle.getBundle("CompLabel", Locale.getDefault());
				if (compMsgs != null) {
					inputLabelTxt.setText(Formatter.translate(compMsgs, inputLabel));
					okButton.setText(Formatter.translate(compMsgs, "Ok")); // Translatable
					cancelButton.setText(Formatter.translate(compMsgs, "Cancel")); // Translatable
				}
				compMsgs = null;
    }

    public void keyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }
    public void keyTyped(KeyEvent e) {
        if(e.getKeyChar() == '\n') {
            confirm();
        }
    }
    public void keyReleased(KeyEvent e) {}

    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == okButton) {
            confirm();
        }
        else if (e.getSource() == cancelButton) {
            this.dispose();
        }
    }

    /**
     * Accepts only text that parses as an int within minValue..maxValue inclusive; with the range
     * 1..9, "12" shows the range error and "abc" the parse error, and the dialog stays open so the
     * user can retype.
     */
    public void confirm() {
        int tempVal=0;
        try {
            tempVal = Integer.parseInt(inputField.getText());
            if (tempVal >= minValue && tempVal <= maxValue) {
                value=tempVal;
                this.dispose();
            }
            else {
                JOptionPane.showMessageDialog(this, "Please enter an integer between " + minValue + " and " + maxValue + " !",
                    "Invalid input", JOptionPane.ERROR_MESSAGE);
            }
        }
        catch(NumberFormatException e) {
            JOptionPane.showMessageDialog(this, Messages.getMessage("901"),
                Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);
        }
        // Runs on every path, returning focus to the field with its text selected so the next
        // keystroke replaces it.
        inputField.requestFocus();
        inputField.selectAll();
    }

    /** Method to allow reading user input */
    public int getValue() {
        int returnValue=-1;
        returnValue=value;
        return returnValue;
    }

    /**
     * Blocks until the modal dialog is disposed, then returns the accepted value, or the initial
     * value if the user cancelled.
     */
    public static int showIntegerDialog(Frame parentFrame, String inputLabel, String inputTitle, int initVal, int lowVal, int highVal) {
         IntegerInputDialog theDialog = new IntegerInputDialog(parentFrame, inputLabel, inputTitle, initVal, lowVal, highVal);
         theDialog.show();
        int returnValue = theDialog.getValue();
        return returnValue;
     }
}
