/*
 * Shows a modal terms-and-conditions dialog whose title, text, checkbox label and button captions
 * come from a resource bundle named by the caller's title argument. The Accept button stays
 * disabled until the checkbox is ticked; pressing Accept records OK_OPTION, while Cancel or
 * closing the window leaves NO_OPTION. showDialog blocks on show until the dialog is disposed,
 * then returns that result.
 */
package com.briveren.fxtrader.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.briveren.fxtrader.model.Formatter;

public class TermsDialog extends JDialog implements ActionListener {
	
	protected JButton acceptButton=null,
	                  cancelButton=null;
					  
	protected JCheckBox acceptCheckBox=new JCheckBox();
	
	/**
	 * Stays NO_OPTION unless Accept is pressed.
	 */
	private int result=JOptionPane.NO_OPTION;

	public TermsDialog(Frame frame, String title, int width, int height) {
		super(frame,"", true);
		
		this.setResizable(false);
		// Non-positive sizes fall back to 500x200.
		if(width<=0)
			width=500;
			
		if(height<=0)
			height=200;	

		this.setSize(width,height);

		// Centred on frame, which must be non-null.
		Point p=frame.getLocation();
	 	p.x+=(frame.getWidth()-width)/2;
	 	p.y+=(frame.getHeight()-height)/2;
    
		this.setLocation(p);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// English captions and empty content are used when the bundle can't supply them.
		String  acceptStr="Accept", 	
				cancelStr="Cancel", 
				titleStr="Disclaimer",
				contentStr="",
				acceptCBLabel="I Accept these Terms and Conditions";
		
		// If a lookup throws part way, values already read stay and the rest keep their defaults;
		// no error is shown.
		try {		
			// title is the bundle base name, not display text; the visible title comes from the
			// bundle's Title key.
			ResourceBundle bundle=ResourceBundle.getBundle(title, Locale.getDefault());
			if(bundle!=null) {
				titleStr=Formatter.getString(bundle,"Title");
				contentStr=Formatter.getString(bundle,"Content");
				// A tilde in the bundle text marks a line break; tilde has no special meaning in a
				// regex, so every one is replaced literally.
				contentStr=contentStr.replaceAll("~", "\r\n");
				acceptCBLabel=Formatter.getString(bundle,"AcceptConditions");
				acceptStr=Formatter.getString(bundle,"AcceptButton");
				cancelStr=Formatter.getString(bundle,"CancelButton");
			}
			bundle=null;    
		}
		catch(NullPointerException | MissingResourceException exc) {
		
		}
	
		Font f=new Font("Dialog", Font.PLAIN, 12);
             
        JTextArea textArea=new JTextArea("");
        textArea.setText(contentStr);
        // Caret at 0 so the scroll pane opens at the start of the text.
        textArea.setCaretPosition(0);
        textArea.setForeground(Color.black);
        textArea.setBackground(Color.white);
        textArea.setFont(f);
        textArea.setMargin(new Insets(3,3,3,3));
        // Long lines wrap at word boundaries inside the scroll area.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        
        acceptCheckBox.setText(acceptCBLabel);
        acceptCheckBox.setSize(100, 30);
                 
	 	acceptButton=new ColorButton(acceptStr);
	 	cancelButton=new ColorButton(cancelStr);
	 	
	 	acceptCheckBox.setFont(f);
		acceptButton.setFont(f);
		cancelButton.setFont(f);
		
		this.setTitle(titleStr);
		
		JScrollPane scroller=new JScrollPane(textArea);
		JPanel southPanel=new JPanel(new BorderLayout());
		JPanel buttonsPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,20,10));

	 	Container cont=this.getContentPane();
		
		cont.setLayout(new BorderLayout());
		cont.add(scroller,BorderLayout.CENTER);
		cont.add(southPanel,BorderLayout.SOUTH);
		southPanel.add(acceptCheckBox,BorderLayout.NORTH);
	    southPanel.add(buttonsPanel,BorderLayout.SOUTH);
		buttonsPanel.add(acceptButton);
		buttonsPanel.add(cancelButton);
	 	   
	    acceptCheckBox.addActionListener(this);
	    acceptButton.addActionListener(this);
	    cancelButton.addActionListener(this);
	    // Starts disabled; only the checkbox handler in actionPerformed enables it.
	    acceptButton.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==acceptCheckBox) {
			// Unticking disables Accept again, so the box must be ticked at the moment Accept is
			// pressed.
			if(acceptCheckBox.isSelected())
				acceptButton.setEnabled(true);
			else
				acceptButton.setEnabled(false);
		}
		else if(e.getSource()==acceptButton) {
			result=JOptionPane.OK_OPTION;
			dispose();
		}
        else if(e.getSource()==cancelButton) {
			dispose();
		}
		
    }

	public int getResult() {
		return result;
	}
	
	public static int showDialog(Frame parentFrame, String title, int width, int height) {
		TermsDialog dlg=new TermsDialog(parentFrame, title, width,height);
		dlg.show();
		
		return dlg.getResult();
	}	
}
