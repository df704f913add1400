/*
 * Asks the user for one number in a modal dialog with a label, a numeric field and OK/Cancel
 * buttons. showDialog builds it, blocks in show until it is disposed, then returns getValue. The
 * result starts at the initial value and changes only when confirm parses a number within the
 * inclusive min/max range. Invalid input keeps the dialog open with an error message.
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

import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;

/**
 * Modal dialog asking for a number within a given range.
 */
public class NumberInputDialog
    extends JDialog implements ActionListener, KeyListener
{
    protected JButton okButton = null;
    protected JButton cancelButton = null;
    protected NumericTextField valueField = null;
    protected int dialogWidth = 250;
    protected int dialogHeight = 180;
    /**
     * Because the result starts as the initial value, Cancel, Escape or closing the window leaves
     * getValue returning that value unchanged.
     */
    protected double result = -1.0;
    protected double minValue = 0.1;
    protected double maxValue = 10000;
    protected int decimals = 1;

    public NumberInputDialog(Frame owner, String label, String title,
                             double v, double min, double max, int decimals)
    {
        super(owner, title, true);

        setResizable(false);
        setSize(dialogWidth, dialogHeight);
        // The dialog is centred on the owner. For an owner at (100,100) sized 650x430, it lands at
        // (100+(650-250)/2, 100+(430-180)/2) = (300,225).
        Point loc = owner.getLocation();
        loc.x += (owner.getWidth() - dialogWidth) / 2;
        loc.y += (owner.getHeight() - dialogHeight) / 2;
        setLocation(loc);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        Container content = getContentPane();
        JLabel jLabel = new JLabel(label);
        valueField = new NumericTextField(decimals);
        okButton = new ColorButton("OK"); // Ok
        cancelButton = new ColorButton("Cancel");

        jLabel.setBounds(20, 40, dialogWidth - 40, 25);
        valueField.setBounds(dialogWidth - 80, 40, 55, 25);
        okButton.setBounds(dialogWidth / 2 - 80 - 10, dialogHeight - 80, 80, 25);
        cancelButton.setBounds(dialogWidth / 2 + 10, dialogHeight - 80, 80, 25);
        content.setLayout(new PanelLayout());
        content.add(jLabel);
        content.add(valueField);
        content.add(okButton);
        content.add(cancelButton);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        valueField.setText(String.valueOf(v));
        valueField.selectAll();
        valueField.addKeyListener(this);
        result = v;
        minValue = min;
        maxValue = max;
        this.decimals = decimals;
        Font f = new Font("Dialog", Font.PLAIN, 12);
        jLabel.setFont(f);
        okButton.setFont(f);
        cancelButton.setFont(f);

        // ResourceBundle.getBundle throws MissingResourceException when CompLabel cannot be found,
        // so the constructor fails rather than skipping the relabelling.
        ResourceBundle rb = ResourceBundle.getBundle("CompLabel", Locale.getDefault());
        if (rb != null)
        {
            jLabel.setText(Formatter.getLabel(rb, label));
            okButton.setText(Formatter.getLabel(rb, "Ok"));
            cancelButton.setText(Formatter.getLabel(rb, "Cancel"));
        }

    }

    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            dispose();
        }
    }

    public void keyTyped(KeyEvent e)
    {
        // Enter typed in the field confirms, just like the OK button.
        if (e.getKeyChar() == '\n')
        {
            confirm();
        }
    }

    public void keyReleased(KeyEvent e)
    {

    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            confirm();
        }
        else if (e.getSource() == cancelButton)
        {
            dispose();
        }

    }

    public void confirm()
    {
        double tmpValue = 0;

        try
        {
            // Blank or non-numeric text raises NumberFormatException and shows message 901. Text
            // such as "NaN" parses, but it fails both range comparisons and gets the range
            // message.
            tmpValue = Double.parseDouble(
                valueField.getText());
            // Both bounds are inclusive: with min 0.1 and max 10000, "0.1" and "10000" are
            // accepted and "10000.5" is rejected.
            if (tmpValue >= minValue && tmpValue <= maxValue)
            {
                result = tmpValue;
                dispose();
            }
            else
            {
                JOptionPane.showMessageDialog(this, "Please enter an number between " +
                                              minValue + " and " + maxValue +
                                              " !",
                                              "Invalid input",
                                              JOptionPane.ERROR_MESSAGE);

            }
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this,
                                          Messages.getString("901"),
                                          Messages.getString("101"),
                                          JOptionPane.ERROR_MESSAGE);

        }
        // After an error, focus and selection return to the field so the next keystrokes replace
        // the bad entry.
        valueField.requestFocus();
        valueField.selectAll();

    }

    public double getValue()
    {
        return result;
    }

    public static double showDialog(Frame parent,
                                    String label,
                                    String title,
                                    double v,
                                    double min,
                                    double max,
                                    int decimals)
    {
        NumberInputDialog num = new NumberInputDialog(parent, label, title,
            v, min, max, decimals);
        // show blocks because the dialog is modal, so getValue is read only after confirm, Cancel,
        // Escape or closing has disposed it.
        num.show();
        return num.getValue();
    }

}
