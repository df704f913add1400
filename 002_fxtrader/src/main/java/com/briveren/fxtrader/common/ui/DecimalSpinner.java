/*
 * Provides a numeric spinner whose editor shows a fixed number of decimals and whose arrow step
 * depends on the side of the decimal point being edited. Left of the dot it steps by integerStep;
 * right of it, by one unit of the last decimal (decimalStep). Key listeners let only digits in,
 * protect the dot and cap the fraction length. Each key release commits the text, and pendingCaret
 * tells the custom editor to keep the typed text and caret instead of reformatting. A mouse
 * release picks the step mode through updateStepForCaret, and other model changes reselect the
 * active part through selectActivePart.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;

public class DecimalSpinner extends JSpinner implements KeyListener,MouseListener {
	
	/**
	 * Used only to derive the model maximum in the constructor.
	 */
	protected int totalDigits = 0;
	protected int decimals = 1;
	private JTextField textField=null;
	protected Color foreground=Color.black;
	protected Color enabledBackground=Color.white;
	protected Color borderColor=Color.black;
	protected Color disabledBackground=Color.lightGray;
	protected Color highlightColor=Color.black;
	private SpinnerNumberModel model=null;
	private DecimalFormat valueFormat=new DecimalFormat("0.0");
	private DecimalFormat displayFormat=new DecimalFormat("#.#");
	
	
	/**
	 * When true, arrows step by integerStep and the whole part is selected; when false, they step
	 * by decimalStep and the fraction is selected.
	 */
	private boolean integerMode=true;
	private Number integerStep=new Double(1);
	private Number decimalStep=new Double(0.1);
	/**
	 * Caret saved by keyReleased around commitEdit; -1 means no typing commit is in progress.
	 */
	private int pendingCaret=-1;
	
	private boolean hideEditorWhenDisabled=false;
	
	public DecimalSpinner(){
		this(0,0,null,null,null,null);
	}
	
	public DecimalSpinner(int decimals,int totalDigits) {
		this(decimals,totalDigits,null,null,null,null);
	}
	
	public DecimalSpinner(int decimals,int totalDigits,Color fg,Color enableBg,Color borderColor,Color highlight) {
		super();
		
		this.totalDigits=totalDigits;
		if(fg!=null) foreground=fg;
		if(enableBg!=null) enabledBackground=enableBg;
		if(borderColor!=null) this.borderColor=borderColor;
		if(highlight!=null) highlightColor=highlight;
		// Example: totalDigits 6 and decimals 2 give 10^3-1 = 999. The default 0, 0 gives a
		// negative value, so the model gets no maximum; the minimum is always 0.
		double maxValue=Math.pow(10,totalDigits-decimals-1)-1;
		model=new SpinnerNumberModel(new Double(0),new Double(0),maxValue<0?null:new Double(maxValue),integerStep);
		setModel(model);
		JSpinner.NumberEditor editor=new JSpinner.NumberEditor(this,"0.0") {
			// Runs on every model change. After super reformats the text, a typing commit puts
			// back the raw typed text and caret; any other change selects the active part.
			public void stateChanged(ChangeEvent event) {
				// keep the text being typed and its caret while an edit is committed
				String pendingString=null;
				if(pendingCaret!=-1&&textField!=null) {
					pendingString=textField.getText();
				}
				super.stateChanged(event);
				if(pendingCaret==-1) {
					selectActivePart();
				}else {
					if(textField!=null) {
						textField.setText(pendingString);
					}
					if(pendingCaret<textField.getText().length()) {
						textField.setCaretPosition(pendingCaret);
					}
				}
				pendingCaret=-1;
			}
			
			
			public void propertyChange(PropertyChangeEvent evt) {
				super.propertyChange(evt);
			}
			
		};
		
		
		setEditor(editor);
		textField=editor.getTextField();
		valueFormat.setDecimalSeparatorAlwaysShown(true);
		displayFormat.setDecimalSeparatorAlwaysShown(true);
		valueFormat.setGroupingUsed(false);
		displayFormat.setGroupingUsed(false);
		setDecimals(decimals);
		textField.addKeyListener(this);
		textField.addMouseListener(this);
		setBorder(new LineBorder(Color.gray));
		textField.setHorizontalAlignment(JTextField.LEFT);
		
		textField.setDisabledTextColor(Color.darkGray);
	}

	public void setDecimals(int decimals) {
		applyDecimals(decimals,false);
	}
	
	/**
	 * Rebuilds the value, display and editor patterns and recomputes decimalStep. For example, 3
	 * gives '0.000', '#.###' and step 0.001, while 0 or less gives pattern '0'. Only applyToModel
	 * switches to fractional stepping; setDecimals leaves the current step untouched.
	 */
	public void applyDecimals(int decimals,boolean applyToModel) {
		decimalStep=null;
		decimalStep=new Double(Math.pow(10,-decimals));
		StringBuffer buffer=new StringBuffer("0");
		if(decimals>0) {
			this.decimals=decimals;
			buffer.append(".");
			for(int i=0;i<decimals;i++) {
				buffer.append("0");
			}
		}
		else {
			this.decimals=0;
		}
		
		
		
		valueFormat.applyPattern(buffer.toString());
		
		String displayPattern=buffer.toString().replaceAll("0","#");
		displayFormat.applyPattern(displayPattern);
		valueFormat.setDecimalSeparatorAlwaysShown(true);
		displayFormat.setDecimalSeparatorAlwaysShown(true);
		valueFormat.setGroupingUsed(false);
		displayFormat.setGroupingUsed(false);
		((JSpinner.NumberEditor )getEditor()).getFormat().applyPattern(buffer.toString());
		
		Object value=null;
		if(applyToModel) {
			integerMode=false;
			model.setStepSize(decimalStep);
			selectActivePart();
		}	
		
	}
	
	/**
	 * The decimal separator is always shown, so with 2 decimals 12.5 becomes '12.50'.
	 */
	public String getFormattedValue() {
		return valueFormat.format(getValue());
	}

	/**
	 * newTxt must parse as a double, or new Double throws NumberFormatException; afterwards the
	 * new value's active part is highlighted.
	 */
	public void setTextValue(String newTxt) {
		setValue(new Double(newTxt));
		fireStateChanged();
		selectActivePart();
	}

	/**
	 * Protects the dot: any key is swallowed while the selection contains it, and so is Backspace
	 * just after it or Delete just before it. For example, with '12.5' and the caret at 3,
	 * Backspace is consumed.
	 */
	public void keyPressed(KeyEvent evt) {
		int keyCode=evt.getKeyCode();
		if(textField.getSelectedText()!=null&&textField.getSelectedText().indexOf(".")!=-1){
			evt.consume();
			return;
		}
		if(((keyCode<KeyEvent.VK_LEFT||keyCode>KeyEvent.VK_DOWN)&&
				(keyCode<KeyEvent.VK_0||keyCode>KeyEvent.VK_9))) {
			
			if(keyCode==KeyEvent.VK_BACK_SPACE){
				int caretPos=textField.getCaretPosition();
				if(textField.getText().indexOf(".")==caretPos-1) {
					evt.consume();
				}
					
			}
			else if(keyCode==KeyEvent.VK_DELETE) {
				int caretPos=textField.getCaretPosition();
				if(textField.getText().indexOf(".")==caretPos) {
					evt.consume();
				}
			}			
		}
	}
	
	/**
	 * Drops non-digits, and digits that would replace a selection holding the dot past index 0.
	 * With decimals > 0 it also drops digits typed after a full fraction: '1.25' with 2 decimals
	 * already has 4-1-1 = 2 fraction digits.
	 */
	public void keyTyped(KeyEvent evt) {
		if(!Character.isDigit(evt.getKeyChar())||
				(textField.getSelectedText()!=null && textField.getSelectedText().indexOf(".")>0)){
			evt.consume();
		}
		else if(decimals>0&&textField.getSelectionStart()==textField.getSelectionEnd()){
			StringBuffer text=new StringBuffer(textField.getText());
			int caretPosition=textField.getCaretPosition();
			int dotIndex=text.indexOf(".");
			if(dotIndex!=-1&&caretPosition>dotIndex){
				if(text.length()-dotIndex-1>=decimals)
					evt.consume();
			}
			Object value=null;
		}
	}
	
	/**
	 * Commits after every key so the model follows typing; text that does not parse stays as
	 * typed, and the ParseException is ignored.
	 */
	public void keyReleased(KeyEvent evt) {
		pendingCaret=textField.getCaretPosition();
		try {
			commitEdit();
		}catch(ParseException pe) {
		
		}finally {
			pendingCaret=-1;
		}
		
		
	}
	
	public void mouseClicked(MouseEvent evt) {

	}

	public void mouseEntered(MouseEvent evt) {

	}

	public void mouseExited(MouseEvent evt) {

	}

	public void mousePressed(MouseEvent evt) {

	}

	public void mouseReleased(MouseEvent evt) {
		if(evt.getSource()==textField) {
			updateStepForCaret();
		}
		
	}

	/**
	 * Selects from the start up to the dot in integer mode, or from after the dot to the end
	 * otherwise, so arrows visibly act on the highlighted part.
	 */
	public void selectActivePart() {
		if(textField!=null){
			int dotIndex=textField.getText().indexOf(".");
			if(integerMode) {
				textField.setCaretPosition(0);
				textField.select(0,dotIndex);
			}
			else {
				textField.setCaretPosition(dotIndex+1);
				textField.select(dotIndex+1,textField.getText().length());
			}
		}
	}

	/**
	 * Places the dot at the text length minus decimals minus 1. For example, '12.50' with 2
	 * decimals gives 2, and a click at caret 4 switches to decimalStep and selects '50'. A
	 * selection spanning the dot works differently: a caret past the dot in fraction mode switches
	 * to whole steps, and a caret at or before it in integer mode switches to fractional steps.
	 */
	public void updateStepForCaret() {
		int caretPosition=textField.getCaretPosition();
		int selectBeginPos=textField.getSelectionStart();
		int selectEndPos=textField.getSelectionEnd();
		int dotIndex=textField.getText().length()-decimals-1;
		if(dotIndex>selectBeginPos&&dotIndex<selectEndPos) {
			if(caretPosition>=dotIndex+1&&!integerMode) {
				integerMode=true;
				model.setStepSize(integerStep);
			}
			else
				if(caretPosition<=dotIndex&&integerMode) {
					integerMode=false;
					model.setStepSize(decimalStep);
				}
		}
		else
			if(caretPosition>dotIndex&&integerMode) {
				integerMode=false;
				model.setStepSize(decimalStep);
			}
			else				
				if(caretPosition<dotIndex&&!integerMode) {
					integerMode=true;
					model.setStepSize(integerStep);
				}
		selectActivePart();
	}

	public Color getBackground() {
		if(isEnabled()&&enabledBackground!=null)
			return enabledBackground;
		else
			if(!isEnabled()&&disabledBackground!=null)
				return disabledBackground;
			else
				return super.getBackground();
	}

	/**
	 * Text editability follows the enabled state; disabled text is hidden only after
	 * setHideTextWhenDisabled(true).
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		textField.setEditable(b);
		if(!b&&hideEditorWhenDisabled) {
			textField.setVisible(false);
		}
		else {
			if(!textField.isVisible())
				textField.setVisible(true);		
		}
		
	}
	
	/**
	 * Non-positive steps are ignored. A valid step goes into the model at once, even during
	 * fractional stepping.
	 */
	public void setWholeStep(double step) {
		if(step>0) {
			integerStep=new Double(step);
			model.setStepSize(integerStep);
		}
	}

	/**
	 * Re-applies the current enabled state so the change shows immediately.
	 */
	public void setHideTextWhenDisabled(boolean hide) {
		hideEditorWhenDisabled=hide;
		setEnabled(super.isEnabled());
	}
	
}
