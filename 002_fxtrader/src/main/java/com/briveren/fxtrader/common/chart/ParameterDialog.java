/*
 * Builds a dialog of labelled parameter inputs with OK and Cancel buttons and reports which one
 * ended it. A caller sets the slot count with setParamCount, then adds each input with the
 * add*Param methods. Each call appends a label to labelPanel and a field to fieldPanel, so a
 * parameter's position in call order is its index for getIntParam, getDoubleParam, getChoiceIndex,
 * getColorParam and getIntValues. OK, Cancel and closing the window each set result and dispose
 * the dialog; getResult then reports that result.
 */
package com.briveren.fxtrader.common.chart;

import com.briveren.fxtrader.common.ui.ComboBoxArrowUI;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.util.NumberUtil;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ParameterDialog extends JDialog {

    /**
     * 0 until the dialog closes, then 1 after OK or 2 after Cancel or closing the window.
     */
    protected int result = 0;
    /**
     * This <code>ParameterDialog</code>
     */
    protected ParameterDialog owner;
    /**
     * The owner <code>JFrame</code>
     */
    protected JFrame ownerFrame;

    /**
     * The resourcebundle for the dialogs messages
     *
     */
    protected ResourceBundle messages;

    /**
     * The title of the dialog
     *
     */
    protected String title;

    protected boolean modal;

    protected JPanel centerPanel;

    /**
     * Number of slots set by setParamCount; the getters reject indexes at or above it.
     */
    protected int paramCount;

    /**
     * Next slot to fill; each add*Param call advances it by one and stops accepting once it
     * reaches paramCount.
     */
    protected int paramIndex;

    protected JPanel labelPanel;

    protected JPanel fieldPanel;

    protected String[] paramNames;

    /**
     * The button panel
     *
     */
    protected JPanel buttonPanel;

    protected Canvas spacer1 = new Canvas();
    protected Canvas spacer2 = new Canvas();
    protected Canvas spacer3 = new Canvas();

    /**
     * the OK and cancel buttons
     *
     */
    protected JButton okButton;
    protected JButton cancelButton;

    /**
     * dialog font
     *
     */
    protected Font dialogFont = new Font("Dialog", Font.PLAIN, 12);

    /**
     * The <code>ParameterDialog</code> constructor initializes the dialog and
     * builds its center and button panels.
     *
     * @param	owner <code>JFrame</code> used to launch the dialog
     * @param	newMessages <code>ResourceBundle</code> for the dialog
     * @param	newTitle the dialog title
     */
    public ParameterDialog(JFrame owner, ResourceBundle newMessages, String newTitle,
            boolean newModal) {

        // When newModal is true, setVisible(true) blocks the caller until confirm or cancel
        // disposes the dialog, so getResult can be read right after that call.
        super(owner, newTitle, newModal);
        this.setResizable(false);
        this.setFont(dialogFont);
        this.owner = this;
        this.ownerFrame = owner;
        this.messages = newMessages;
        this.title = newTitle;
        this.modal = newModal;

        getContentPane().setLayout(new BorderLayout());
        // The anonymous subclass returns a fixed 5-pixel inset on every side, padding the
        // parameter grid from the dialog border.
        centerPanel = new JPanel() {

            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }

        };
        centerPanel.setLayout(new BorderLayout());

        // Same 5-pixel padding around the buttons.
        buttonPanel = new JPanel() {

            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }

        };
        buttonPanel.setLayout(new FlowLayout());
        // Button captions come from NumberUtil.getString with the bundle and the key "OK" or
        // "Cancel".
        okButton = new GradientButton(NumberUtil.getString(messages, "OK"));
        okButton.setFont(dialogFont);
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                confirm();
            }

        });
        cancelButton = new GradientButton(NumberUtil.getString(messages, "Cancel"));
        cancelButton.setFont(dialogFont);
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }

        });

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // Closing from the title bar counts as Cancel, so result becomes 2 rather than staying 0.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }

        });

        this.getContentPane().add(centerPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // This pack sizes only the empty panels and buttons; setVisible packs again so fields
        // added later are included.
        pack();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            pack();
            Dimension frmSize = this.getSize();
            Dimension scrSize = ownerFrame.getToolkit().getScreenSize();
            // Centers on the whole screen, not on the owner frame: a 300 by 200 dialog on a 1920
            // by 1080 screen is placed at 810, 440.
            this.setLocation(scrSize.width / 2 - frmSize.width / 2, scrSize.height / 2 - frmSize.height / 2);
            super.setVisible(true);
        } else {
            super.setVisible(false);
        }
    }

    /**
     * The <code>cancel</code> method returns to the caller of the dialog
     * immediately passing "CANCEL" as the result.
     *
     */
    protected void cancel() {
        result = 2; // cancelled
        // dispose hides the dialog and releases its native resources, which also ends a blocking
        // modal setVisible call.
        this.dispose();
    }

    /**
     * The <code>confirm</code> method returns to the caller passing
     * "OK" as the result of the dialog operation.
     *
     */
    protected void confirm() {
        result = 1; // confirmed
        this.dispose();
    }

    /**
     * The <code>getResult</code> method returns the result of the dialog
     *
     * @return	result
     */
    public int getResult() {
        return result;
    }

    /**
     * The <code>getIntValues<code> method returns the values of the parameters
     * in int[] form
     *
     */
    public int[] getIntValues() {
        // Slots whose text does not parse keep the array default of 0, since the catch leaves
        // intValues[i] unassigned.
        int[] intValues = new int[paramCount];
        int intValue = 0;

        JComponent comp;

        // Every slot below paramCount must have been added; a missing component makes getComponent
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < paramCount; i++) {
            comp = (JComponent) fieldPanel.getComponent(i);
            if (comp instanceof JTextField) {
                try {
                    intValue = (new Integer(((JTextField) comp).getText())).intValue();
                    intValues[i] = intValue;
                } catch (NumberFormatException e) {
                }
            } else { // must be a combo box
                // Any component that is not a JTextField is cast to JComboBox and reported as its
                // selected index.
                intValues[i] = ((JComboBox) comp).getSelectedIndex();
            }
        }
        return intValues;
    }

    public int getIntParam(int index) {
        // -1 signals an index at or beyond paramCount.
        if (index >= paramCount) {
            return -1;
        }
        JComponent comp = (JComponent) fieldPanel.getComponent(index);
        // The slot must hold a text field with a whole number; other text throws
        // NumberFormatException and a combo box throws ClassCastException.
        int intValue = (new Integer(((JTextField) comp).getText())).intValue();
        return intValue;
    }

    public double getDoubleParam(int index) {
        if (index >= paramCount) {
            // The int -1 is widened to -1.0 for an index at or beyond paramCount.
            return -1;
        }
        JComponent comp = (JComponent) fieldPanel.getComponent(index);
        // Text such as "2.5" parses to 2.5; unparsable text throws NumberFormatException.
        double doubleValue = (new Double(((JTextField) comp).getText())).doubleValue();
        return doubleValue;
    }

    public int getChoiceIndex(int choiceIndex) {
        if (choiceIndex >= this.paramCount) {
            return -1;
        }
        // The result is a position in the choices array given to addChoiceParam, or -1 when
        // nothing is selected.
        return ((JComboBox) (JComponent) fieldPanel.getComponent(choiceIndex)).getSelectedIndex();
    }

    public java.awt.Color getColorParam(int index) {
        if (index >= paramCount) {
            // Indexes at or beyond paramCount fall back to black rather than failing.
            return Color.black;
        }
        JComponent comp = (JComponent) fieldPanel.getComponent(index);
        // The combo's selected index is used directly as an index into ColorTable.colors.
        return ColorTable.colors[((ColorComboBox) comp).getSelectedIndex()];
    }

    public void setParamCount(int count) {
        // Counts of zero or less are ignored, leaving any earlier panels in place; before a
        // positive count is set, every add*Param call only prints its overflow message, since
        // paramIndex < paramCount is false.
        if (count > 0) {
            paramCount = count;
            paramIndex = 0;
            paramNames = new String[paramCount];

            labelPanel = new JPanel();
            // One column with paramCount rows; the field grid below adds 5-pixel gaps between
            // rows.
            labelPanel.setLayout(new GridLayout(paramCount, 1));

            fieldPanel = new JPanel();
            fieldPanel.setLayout(new GridLayout(paramCount, 1, 5, 5));

            // Labels go on the west side and fields on the east side of the center panel.
            centerPanel.add(labelPanel, BorderLayout.WEST);
            centerPanel.add(fieldPanel, BorderLayout.EAST);
        }
    }

    public void addIntParam(String name, int param) {
        if (paramIndex < paramCount) {
            paramNames[paramIndex] = name;
            JLabel label = new JLabel(name);
            labelPanel.add(label);
            // The text field starts with the decimal form of param, e.g. "14".
            JTextField field = new JTextField(new Integer(param).toString());
            fieldPanel.add(field);
            paramIndex++;
        } else {
            // Past the last slot, nothing is added and only a message is printed to standard
            // output.
            System.out.println("ChartDialog - addTAParam - Too many parameter.");
        }

    }

    public void addDoubleParam(String name, double param) {
        if (paramIndex < paramCount) {
            paramNames[paramIndex] = name;
            JLabel label = new JLabel(name);
            labelPanel.add(label);
            // Starts with Double.toString of param, so 3 shows as "3.0".
            JTextField field = new JTextField(new Double(param).toString());
            fieldPanel.add(field);
            paramIndex++;
        } else {
            System.out.println("ChartDialog - addDoubleParam - Too many parameter.");
        }
    }

    public void addChoiceParam(String label, String[] choices) {
        if (paramIndex < paramCount) {
            paramNames[paramIndex] = label;
            JLabel name = new JLabel(label);
            labelPanel.add(name);
            JComboBox choiceBox = new JComboBox();
            choiceBox.setUI(new ComboBoxArrowUI());
            choiceBox.setFont(dialogFont);

            fieldPanel.add(choiceBox);
            // Items keep the order of choices, so getChoiceIndex returns positions in that array.
            for (int i = 0; i < choices.length; i++) {
                choiceBox.addItem(choices[i]);
            }
            paramIndex++;
        } else {
            System.out.println("ChartDialog - addColorParam - Too many parameter.");
        }
    }

    public void addColorParam(String name, java.awt.Color param) {
        if (paramIndex < paramCount) {
            paramNames[paramIndex] = name;
            JLabel label = new JLabel(name);
            labelPanel.add(label);
            // The color box receives the bundle and the starting color; getColorParam later maps
            // its selected index through ColorTable.colors.
            ColorComboBox colorBox = new ColorComboBox(messages, param);
            colorBox.setUI(new ComboBoxArrowUI());
            colorBox.setFont(dialogFont);

            fieldPanel.add(colorBox);
            paramIndex++;
            // Limits the open list to three visible rows.
            colorBox.setMaximumRowCount(3);
        } else {
            System.out.println("ChartDialog - addColorParam - Too many parameter.");
        }
    }
}
