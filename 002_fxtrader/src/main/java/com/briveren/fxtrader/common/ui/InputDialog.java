package com.briveren.fxtrader.common.ui;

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

import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;

/**
 * A modal dialog for entering an integer within a range.
 */
public class InputDialog extends JDialog implements ActionListener, KeyListener {

    /** Ok button. */
	protected JButton okButton = null;
    /** Cancel button. */
	protected JButton cancelButton = null;
    /** Input text field. */
	protected JTextField inputField = new JTextField();
	/** Dialog width. */
	protected int dialogWidth = 250;
	/** Dialog height. */
	protected int dialogHeight = 180;
	
	/** Preset value. */
	protected int value = -1;
	/** Minimum value. */
	protected int minValue = 1;
	/** Maximum value. */
	protected int maxValue = 9;
	
	/**
	 * Constructor.
	 * @param frame  Parent frame on which this dialog would show.
	 * @param prompt  The prompt displayed to user
	 * @param title  Title of dialog frame
	 * @param minValue  min value for input verification
	 * @param maxValue  max value for input verification
	 */
	public InputDialog(Frame frame, String prompt, String title, int value, int minValue, int maxValue){
		super(frame, title, true);
	
	    this.setResizable(false);
        this.setSize(dialogWidth, dialogHeight);
		Point location = frame.getLocation();
		location.x += (frame.getWidth() - this.dialogWidth)/2;
		location.y += (frame.getHeight() - this.dialogHeight)/2;
		this.setLocation(location);
				
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);		
		Container content = this.getContentPane();

		JLabel inputLabel = new JLabel(prompt);
		okButton = new GradientButton("OK");
		cancelButton = new GradientButton("Cancel");
		
		// position components
		inputLabel.setBounds(20, 40, dialogWidth-40, 25);
		inputField.setBounds(dialogWidth - 80, 40, 40, 25);
		okButton.setBounds(dialogWidth/2-80-10, dialogHeight-80, 80, 25);
		cancelButton.setBounds(dialogWidth/2+10, dialogHeight-80, 80, 25);
		
		content.setLayout(new DialogLayout());
		
		content.add(inputLabel);
		content.add(inputField);
		content.add(okButton);
        content.add(cancelButton);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        inputField.setText(String.valueOf(value));
        inputField.selectAll();
        inputField.addKeyListener(this);
        
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        
       	Font f = new Font("Dialog", Font.PLAIN, 12);
		inputLabel.setFont(f);
		okButton.setFont(f);
		cancelButton.setFont(f);

		ResourceBundle bundle = ResourceBundle.getBundle("CompLabel", Locale.getDefault());
		if(bundle != null) {
	      	inputLabel.setText(NumberUtil.getLabel(bundle, prompt));
			okButton.setText(NumberUtil.getLabel(bundle, "Ok"));
			cancelButton.setText(NumberUtil.getLabel(bundle, "Cancel"));
		}
		bundle = null;
       
	}	// InputDialog

	/**
	 * Implements key listener for only <Escape>.
	 * @param event  key event
	 */
	public void keyPressed(KeyEvent event){
		if(event.getKeyCode() == KeyEvent.VK_ESCAPE){
			dispose();
		}
	}
	
	/**
	 * Implements key listener for only <Enter>.
	 * @param event  key event
	 */
	public void keyTyped(KeyEvent event){
		if(event.getKeyChar() == KeyEvent.VK_ENTER){
			confirm();
		}
	}
	
	/**
	 * Unimplemented.
	 *@param event  key event
	 */
	public void keyReleased(KeyEvent event){}
	
	/**
	 * Listens to button event.
	 * @param event  button event
	 */
	public void actionPerformed(ActionEvent event){
		
		if(event.getSource() == okButton){
			confirm();
		}
		else if(event.getSource() == cancelButton){
    		dispose();    		
    	}
    }
    
    /**
     * Override this in sub-classes to implement confirmation.
     */
    public void confirm(){
		
		int newValue = 0;
		
		try{
			newValue = Integer.parseInt(inputField.getText());
			if(newValue >= minValue && newValue <= maxValue){
				value = newValue;
				dispose();
			}
			else{
				JOptionPane.showMessageDialog(this, "Please enter an integer between "+minValue+" and "+maxValue+" !", "Invalid input", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch(NumberFormatException nfe){
		    JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("901"), MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
		}
		inputField.requestFocus();
		inputField.selectAll();
	}
	
	/**
	 * Returns value confirmed by user through this dialog.
	 * @return the confirmed value, or the preset value if none was confirmed
	 */
	public int getValue(){
	    int value = -1;
		
		return this.value;
	}
	
	/**
	 * Factory method to show an integer input dialog given preset value and valid range.
	 * @param parent  parent frame to anchor this dialog
	 * @param prompt  prompt to display to user window
	 * @param title  title of dialog
	 * @param value  original value to fill in the number text box
	 * @param min_value  min value for input verification
	 * @param max_value  max value for input verification
	 * @return new value as entered by user, or the original value if user cancelled
	 */
	static public int showInputDialog(Frame parent, String prompt, String title, int value, int min_value, int max_value){
		
		InputDialog dialog = new InputDialog(parent, prompt, title, value, min_value, max_value);
		dialog.show();
		return dialog.getValue();
	}		
}
