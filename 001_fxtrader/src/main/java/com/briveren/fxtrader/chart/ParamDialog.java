/*
 * Dialog that collects a fixed number of named parameters, shown as a column of labels beside a
 * column of input fields, and returns the entered values. Callers must call setParamCount first,
 * which builds the two grid panels, then add each parameter in order; row i of fieldPanel is what
 * every getter reads for index i. The OK button, the Cancel button and the window close box route
 * through small listener classes to confirm or cancel, which store 2 or 1 in result and dispose
 * the dialog, so getResult gives 0 while the dialog is still open.
 */
package com.briveren.fxtrader.chart;

import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.ui.ColorButton;
import com.briveren.fxtrader.ui.StyledComboBoxUI;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ParamDialog extends JDialog {

	protected int result = 0;

    protected ParamDialog self;

    protected JFrame owner;

    protected ResourceBundle bundle;

    protected String title;

    protected boolean modal;

    protected JPanel paramPanel;

    /**
     * Row count set by setParamCount; it sizes both grids and is the upper bound checked by every
     * getter.
     */
    protected int paramCount;

    /**
     * Next row to fill; each add method advances it and refuses to add once it reaches paramCount.
     */
    protected int paramIndex;

    protected JPanel labelPanel;

    protected JPanel fieldPanel;

    protected String[] paramNames;

    protected JPanel buttonPanel;

    protected Canvas firstCanvas = new Canvas();

    protected Canvas secondCanvas = new Canvas();

    protected Canvas thirdCanvas = new Canvas();

    protected JButton okButton;

    protected JButton cancelButton;

    protected Font font = new Font("Dialog", Font.PLAIN, 12);

    public ParamDialog(
            JFrame owner,
            ResourceBundle bundle,
            String title,
            boolean modal) {
        super(owner, title, modal);

        setResizable(false);
        setFont(font);
        self = this;
        this.owner = owner;
        this.bundle = bundle;
        this.title = title;
        this.modal = modal;

        getContentPane().setLayout(new BorderLayout());

        // Create the main panel, button panel, OK button and CANCEL button.
        paramPanel = new ParamsPanel(this);
        // The label and field panels are attached later by setParamCount, to the west and east of
        // this BorderLayout.
        paramPanel.setLayout(new BorderLayout());
        buttonPanel = new ButtonsPanel(this);
        buttonPanel.setLayout(new FlowLayout());
        // Button captions are looked up through Formatter.localize with the given bundle, using
        // the keys OK and Cancel.
        okButton = new ColorButton(Formatter.localize(this.bundle, "OK"));
        okButton.setFont(font);
        okButton.addActionListener(new OkListener(this));
        cancelButton = new ColorButton(Formatter.localize(this.bundle, "Cancel"));
        cancelButton.setFont(font);
        cancelButton.addActionListener(new CancelListener(this));

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // Closing the window from its frame is handled as cancel, so result becomes 1 in that case
        // as well.
        this.addWindowListener(new DialogCloseListener(this));
        getContentPane().add(paramPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Packing here gives the dialog a size before any rows exist; setVisible packs again once
        // rows are added.
        this.pack();
    }

    /**
     * Repacks before showing because rows added after construction change the preferred size, then
     * centres the dialog on the screen.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            this.pack();

            Dimension mainSize = this.getSize();
            Dimension screenSize =
                    owner.getToolkit().getScreenSize();

            // Centres by subtracting half sizes: a 1280x1024 screen and a 200x100 dialog give
            // location (540, 462).
            this.setLocation(
                    screenSize.width / 2 - mainSize.width / 2,
                    screenSize.height / 2 - mainSize.height / 2);

            super.setVisible(true);
        } else
            super.setVisible(false);
    }

    protected void confirm() {
        result = 2;
        dispose();
    }

    protected void cancel() {
        result = 1;
        dispose();
    }

    public int getResult() {
        return result;
    }

    /**
     * Walks the fields in row order; text fields are parsed as int, and any other field is cast to
     * JComboBox and gives its selected index.
     */
    public int[] getParamValues() {
		int[] result = new int[paramCount];
        for (int i = 0; i < paramCount; i++) {
            JComponent field = (JComponent) fieldPanel.getComponent(i);
            if (field instanceof JTextField) {
	            try {
	                // Text that is not a whole number, such as 2.5 from a double row or an empty
	                // field, leaves that slot at 0 because the exception is swallowed.
	                result[i] = (new Integer(((JTextField) field).getText())).intValue();
	            } catch (NumberFormatException e) {
	            }
            }
	        else
	        {
	            result[i] = ((JComboBox) field).getSelectedIndex();
	        }
        }
        return result;
    }

    /**
     * Only an index at or above paramCount returns -1; the row must be a text field holding a
     * whole number, or the parse or the cast throws.
     */
    public int getIntParam(int i) {
        if (i >= paramCount)
            return -1;
        JComponent field = (JComponent) fieldPanel.getComponent(i);
        return (new Integer(((JTextField) field).getText())).intValue();
    }

    /**
     * Same lookup as getIntParam but parses a double, so the text 1.5 gives 1.5; callers cannot
     * tell the -1 marker from an entered -1.
     */
    public double getDoubleParam(int i) {
        if (i >= paramCount)
            return -1;
        JComponent field = (JComponent) fieldPanel.getComponent(i);
        return (new Double(((JTextField) field).getText())).doubleValue();
    }

    /**
     * Returns the selected position of a combo row, or -1 for an index at or past paramCount.
     */
    public int getChoiceIndex(int i) {
        if (i >= paramCount)
            return -1;
        JComponent field = (JComponent) fieldPanel.getComponent(i);
        return ((JComboBox) field).getSelectedIndex();
    }

    /**
     * Uses the selected position of a ColorComboBox row as an index into the shared
     * ColorComboBox.colors array; an index past the last row gives black.
     */
    public Color getColorParam(int i) {
        if (i >= paramCount)
            return Color.black;
        JComponent field = (JComponent) fieldPanel.getComponent(i);
        return ColorComboBox.colors[((ColorComboBox) field).getSelectedIndex()];
    }

    /**
     * Must run before any add method, since it creates paramNames and both grid panels; a count of
     * zero or less leaves them unset.
     */
    public void setParamCount(int count) {
        if (count > 0) {
        	// set the value of paramCount
            paramCount = count;
            paramIndex = 0;

            // set the size of paramNames
            paramNames = new String[paramCount];
            labelPanel = new JPanel();
            // Both grids have paramCount rows, so label i and field i sit on the same line.
            labelPanel.setLayout(new GridLayout(paramCount, 1));
            fieldPanel = new JPanel();
            fieldPanel.setLayout(new GridLayout(paramCount, 1, 5, 5));

            // construct the paramPanel
            paramPanel.add(labelPanel, BorderLayout.WEST);
            paramPanel.add(fieldPanel, BorderLayout.EAST);
        }
    }

    /**
     * Adds a label and a text field showing the value; calls past paramCount only print a message
     * and add nothing.
     */
    public void addIntParam(String paramName, int paramValue) {
        if (paramIndex < paramCount) {
            // set the param name and value
            paramNames[paramIndex] = paramName;
            JLabel paramLabel = new JLabel(paramName);
            paramLabel.setFont(font);
            labelPanel.add(paramLabel);
            JTextField paramField = new JTextField(new Integer(paramValue).toString());
            paramField.setFont(font);
            fieldPanel.add(paramField);
            paramIndex++;
        }
        else
            System.out.println("ChartDialog - addTAParam - Too many parameter.");
    }

    /**
     * The value is shown with Double.toString, so 3 appears as 3.0; read it with getDoubleParam,
     * because getParamValues cannot parse such text as an int.
     */
    public void addDoubleParam(String paramName, double paramValue) {
        if (paramIndex < paramCount) {
            // set the param name and value
            paramNames[paramIndex] = paramName;
            JLabel paramLabel = new JLabel(paramName);
            paramLabel.setFont(font);
            labelPanel.add(paramLabel);
            JTextField paramField = new JTextField(new Double(paramValue).toString());
            fieldPanel.add(paramField);
            paramIndex++;
        }
        else
            System.out.println("ChartDialog - addDoubleParam - Too many parameter.");
    }

    /**
     * Items are added in the given order, so getChoiceIndex returns a position in paramValue; the
     * first item added becomes the selection.
     */
    public void addChoiceParam(String paramName, String[] paramValue) {
        if (paramIndex < paramCount) {
            paramNames[paramIndex] = paramName;
            JLabel paramLabel = new JLabel(paramName);
            paramLabel.setFont(font);
            labelPanel.add(paramLabel);
            JComboBox paramCombo = new JComboBox();
        	paramCombo.setUI(new StyledComboBoxUI());
            paramCombo.setFont(font);
            fieldPanel.add(paramCombo);
            for (int i = 0; i < paramValue.length; i++)
                paramCombo.addItem(paramValue[i]);
            paramIndex++;
        }
        else
            System.out.println("ChartDialog - addColorParam - Too many parameter.");
    }
    
    /**
     * Builds a ColorComboBox from the bundle and the starting colour, and limits its drop-down
     * list to three visible rows.
     */
    public void addColorParam(String paramName, Color paramValue) {
        if (paramIndex < paramCount) {
            paramNames[paramIndex] = paramName;
            JLabel paramLabel = new JLabel(paramName);
            paramLabel.setFont(font);
            labelPanel.add(paramLabel);
            ColorComboBox paramCombo = new ColorComboBox(bundle, paramValue);
        	paramCombo.setUI(new StyledComboBoxUI());
            paramCombo.setFont(font);
            fieldPanel.add(paramCombo);
            paramIndex++;
            paramCombo.setMaximumRowCount(3);
        }
        else
            System.out.println("ChartDialog - addColorParam - Too many parameter.");
    }
    
}
