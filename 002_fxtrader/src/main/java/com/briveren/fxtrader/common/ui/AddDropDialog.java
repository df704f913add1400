/*
 * A modal dialog for moving string items between two single-column tables, an unselected list and
 * a selected list, and for reordering the selected list before confirming. Each constructor
 * centres the dialog over its parent and calls initLayout, which builds both tables from the given
 * vectors, places every component at fixed pixel bounds and registers the dialog as the listener
 * of all six buttons. actionPerformed then edits the two table models in place; OK copies the
 * selected model's column into result and Cancel clears it, and both dispose the dialog. The
 * static showDialog methods construct the dialog, block in show until it is disposed and return
 * getResult.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.briveren.fxtrader.common.util.NumberUtil;

/**
 * One ActionListener handles all six buttons, telling them apart by comparing the event source
 * against the button fields.
 */
public class AddDropDialog extends JDialog implements ActionListener {
    protected JButton okButton = null;
    protected JButton cancelButton = null;
    protected JButton addButton = null;
    protected JButton removeButton = null;
    protected JButton moveUpButton = null;
    protected JButton moveDownButton = null;
    protected javax.swing.JTable unselectedTable;
    protected javax.swing.JTable selectedTable;    
    protected javax.swing.table.DefaultTableModel unselectedModel = new javax.swing.table.DefaultTableModel();
    protected javax.swing.table.DefaultTableModel selectedModel = new javax.swing.table.DefaultTableModel();
    protected javax.swing.JScrollPane unselectedScroll;
    protected javax.swing.JScrollPane selectedScroll; 
    
    /**
     * These initializers run after the JDialog super constructor returns but before the rest of
     * each constructor body, so the centring arithmetic already sees 300 and 450.
     */
    protected int dialogWidth = 300;
    protected int dialogHeight = 450;
    /**
     * Stays null until OK is pressed; Cancel resets it to null, and closing the window through its
     * frame also leaves it null.
     */
    protected Vector result = null;
    /**
     * Add Drop Dialog
     * @param parentFrame Frame: Parent Frame
     */
    public AddDropDialog(Frame parentFrame, Vector unselected, Vector selected) {
        // The parent must be non-null, because its location and size are read to centre the
        // dialog.
        super(parentFrame, "Add/Drop List", true);
        Point pt = parentFrame.getLocation();
        // Example: a parent at x=100 and 800 pixels wide gives 100 + (800-300)/2 = 350; a parent
        // narrower than 300 yields a negative offset, so the dialog starts left of the parent.
        pt.x += (parentFrame.getWidth()-dialogWidth) /2;
        pt.y += (parentFrame.getHeight()-dialogHeight) /2;
        this.setLocation(pt);
        initLayout(unselected, selected);
    }

    public AddDropDialog(Dialog parentDialog, Vector unselected, Vector selected) {
        super(parentDialog, "Add/Drop List", true);
        Point pt = parentDialog.getLocation();
        pt.x += (parentDialog.getWidth()-dialogWidth) /2;
        pt.y += (parentDialog.getHeight()-dialogHeight) /2;
        this.setLocation(pt);
        initLayout(unselected, selected);
    }

    private void initLayout(Vector unselected, Vector selected) {
        
        okButton = new GradientButton("OK");
        cancelButton = new GradientButton("Cancel");
        // The four arrow buttons carry empty text and are told apart only by the arrow direction
        // set below, which needs a cast because the fields are typed JButton.
        addButton = new GradientButton(new Color(154, 154, 154), new Color(0, 100, 255),"" , 3,1d,false,new Color(154,154,154));
        removeButton = new GradientButton(new Color(154, 154, 154), new Color(0, 100, 255),"" , 3,1d,false,new Color(154,154,154));
        moveUpButton = new GradientButton(new Color(154, 154, 154), new Color(0, 100, 255),"" , 3,1d,false,new Color(154,154,154));
        moveDownButton = new GradientButton(new Color(154, 154, 154), new Color(0, 100, 255),"" , 3,1d,false,new Color(154,154,154));
        
        ((GradientButton)addButton).setArrowDirection(4);
        ((GradientButton)removeButton).setArrowDirection(3);
        ((GradientButton)moveUpButton).setArrowDirection(1);
        ((GradientButton)moveDownButton).setArrowDirection(2);
                
        this.setSize(dialogWidth, dialogHeight);
        this.setPreferredSize(new Dimension(dialogWidth, dialogHeight));
        this.setMinimumSize(new Dimension(dialogWidth, dialogHeight));
        this.setResizable(false);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Each element of the vector becomes one row of the model's single column.
        unselectedModel.addColumn(new String("UnSelect"), unselected);
        selectedModel.addColumn(new String("Selected"), selected);
    
        // Cells are made read-only so a double-click does not open an editor; prepareRenderer
        // casts the renderer component to JLabel and passes its text through
        // NumberUtil.formatText, so what is shown can differ from the model value, while the
        // result is built from model values.
        unselectedTable = new javax.swing.JTable(unselectedModel){

            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;   
            }
        	/** Overridden to message super and then reformat the text of the rendered label.
        	**/
        	public java.awt.Component prepareRenderer(javax.swing.table.TableCellRenderer renderer, int row, int column) {
        		java.awt.Component c = super.prepareRenderer(renderer, row, column);
                javax.swing.JLabel ll = null;
                if(c !=null ){ 
                    ll = (javax.swing.JLabel)c;
                    ll.setText(NumberUtil.formatText(ll.getText()));
                }
	 	  	
                return c;
        	}
        	    
        };
        selectedTable = new javax.swing.JTable(selectedModel)
          {
                public boolean isCellEditable(int rowIndex, int colIndex) {   
                    return false;
                }  
        	/** Overridden to message super and then reformat the text of the rendered label.
        	**/
        	public java.awt.Component prepareRenderer(javax.swing.table.TableCellRenderer renderer, int row, int column) {
        		java.awt.Component c = super.prepareRenderer(renderer, row, column);
            
                javax.swing.JLabel ll = null;
                if(c !=null ){ 
                    ll = (javax.swing.JLabel)c;
                    ll.setText(NumberUtil.formatText(ll.getText()));
                }
                return c;
        	} 
                  	    
        };   
        
        // Column reordering is locked (the trailing comments say this in Korean).
        unselectedTable.getTableHeader().setReorderingAllowed(false); //칼럼 위치 변경 금지.
        selectedTable.getTableHeader().setReorderingAllowed(false); //칼럼 위치 변경 금지.
        
        unselectedTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectedTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        unselectedTable.setShowGrid(true);
        selectedTable.setShowGrid(true);
        
        unselectedScroll = new javax.swing.JScrollPane(unselectedTable);
        selectedScroll = new javax.swing.JScrollPane(selectedTable);
        unselectedScroll.getViewport().setBackground(Color.white);
        selectedScroll.getViewport().setBackground(Color.white);

        JPanel bottomPanel = new JPanel(new DialogLayout());
        bottomPanel.setMinimumSize(new Dimension(dialogWidth, 35));
        bottomPanel.setPreferredSize(new Dimension(dialogWidth, 35));

        int margin = 5;
        int margin2 = 5;
        int btnWidth = 25;
        int btnHeight = 25;
        int bottomHeight = 25;
        // two tables share the width left over by the margins and the button column
        int tableWidth = (dialogWidth -(margin*4)-btnWidth-10)/2;
        int tableHeight = dialogHeight - (margin2 *3) - bottomHeight -50;
        
        unselectedScroll.setBounds(margin, margin2, tableWidth, tableHeight );
        // The selected table starts at 15 + 122 + 25 = 162 and so ends at 284, leaving the column
        // from 132 to 157 for the arrow buttons.
        selectedScroll.setBounds((margin*3) + tableWidth+btnWidth, margin2, tableWidth, tableHeight );
        
        // The button column is centred on tableHeight/2 = 180: move up sits at y=120, add at 155,
        // remove at 190 and move down at 225, each 25 high with 10-pixel gaps.
        addButton.setBounds(((margin *2)+ tableWidth), margin2 + (tableHeight/2) - (btnHeight+margin2), btnWidth, btnHeight  );
        removeButton.setBounds(((margin *2)+ tableWidth), (margin2 *2) + (tableHeight/2), btnWidth, btnHeight  );
        moveUpButton.setBounds((margin *2) + tableWidth, margin2 + (tableHeight/2) - ((btnHeight+margin2)*2) - margin2, btnWidth, btnHeight );
        moveDownButton.setBounds((margin *2) + tableWidth, (margin2 *3) + (tableHeight/2) + (btnHeight+margin2), btnWidth, btnHeight );

        // The bottom strip starts at 10 + 360 = 370; OK sits at x=60 and Cancel at x=160, each 80
        // wide, so the pair is centred on 150 with a 20-pixel gap.
        bottomPanel.setBounds(0, (margin2 *2) + tableHeight ,dialogWidth,bottomHeight );
        okButton.setBounds(((dialogWidth /2)-80-10),0, 80, bottomHeight);
        cancelButton.setBounds(((dialogWidth /2)+10),0, 80, bottomHeight);
        Font font = new Font("Dialog", Font.PLAIN, 12);
        okButton.setFont(font);
        cancelButton.setFont(font);
        
        addButton.setMargin(new Insets(0,0,0,0));
        removeButton.setMargin(new Insets(0,0,0,0));
        moveUpButton.setMargin(new Insets(0,0,0,0));
        moveDownButton.setMargin(new Insets(0,0,0,0));
        
        bottomPanel.add(okButton);
        bottomPanel.add(cancelButton);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new DialogLayout());

        contentPane.add(unselectedScroll);
        contentPane.add(selectedScroll);
        
        contentPane.add(addButton);
        contentPane.add(removeButton);
        contentPane.add(moveUpButton);
        contentPane.add(moveDownButton);

        contentPane.add(bottomPanel);

        //eventHandling
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);
        
        // Header texts, the title and the OK/Cancel labels are replaced from the CompLabel bundle
        // for the default locale; if the bundle cannot be found, getBundle throws
        // MissingResourceException out of the constructor.
        ResourceBundle labelResource = ResourceBundle.getBundle("CompLabel",java.util.Locale.getDefault());
        if (labelResource != null) {
            unselectedTable.getColumnModel().getColumn(0).setHeaderValue( NumberUtil.getResourceString(labelResource,"UnSelectList"));
            selectedTable.getColumnModel().getColumn(0).setHeaderValue( NumberUtil.getResourceString(labelResource, "SelectedList"));
            setTitle(NumberUtil.getResourceString(labelResource, "AddDropList"));
            okButton.setText(NumberUtil.getResourceString(labelResource,"Ok"));
            cancelButton.setText(NumberUtil.getResourceString(labelResource,"Cancel"));
        }
        labelResource = null;
    }

    /**
     * actionPerformed
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // OK reads the selected model top to bottom, so the returned vector keeps the order
        // produced by the move buttons; a non-String cell would throw ClassCastException here.
        if (e.getSource() == okButton) {
            this.result= new Vector();
            
            for(int i=0;i< selectedModel.getRowCount();i++){
                result.add((String)selectedModel.getValueAt(i,0));
            }
            this.dispose();
        }
        else if(e.getSource() == cancelButton){
            result =null;
            this.dispose();
        }
        else if (e.getSource() == addButton) {
             // getSelectedRows returns indices in ascending order. Rows go in before the first
             // selected row of the right table, or at its end when nothing is selected there.
             // Walking the indices from highest to lowest keeps the lower indices valid while rows
             // are removed, and inserting each row at the same position keeps the original order.
             // Example: left rows 1 and 3 (B, D), two right rows and no right selection give start
             // 2; D goes to 2, then B goes to 2 and pushes D to 3.
             int[] rows = unselectedTable.getSelectedRows();
             if(rows!= null && rows.length >0 ){
                 int selectedStart = selectedTable.getSelectedRow(); //선택된 목록에서 현재 선택한 row
                 if(selectedStart == -1) selectedStart= selectedModel.getRowCount();
                
                 for(int i=rows.length-1;i>=0;i--){
                     selectedModel.insertRow(selectedStart, new String[] { (String)unselectedModel.getValueAt(rows[i],0)}); //add
                     unselectedModel.removeRow(rows[i]); //remove
                 }
                 // This replaces the right table's selection with the first moved row.
                 selectedTable.setRowSelectionInterval(selectedStart, selectedStart);
             }
        }
        //왼쪽으로 이동
        else if (e.getSource() == removeButton) {
            // This mirrors the add branch in the other direction; with no selection on the left,
            // the rows are appended at its end.
            int[] rows = selectedTable.getSelectedRows();
            if(rows!= null && rows.length >0 ){
                 int unselectedStart = unselectedTable.getSelectedRow();
                 if(unselectedStart == -1) unselectedStart = unselectedModel.getRowCount(); //선택이 없다면 맨 마지막에
                 
                 for(int i=rows.length-1;i>=0;i--){
                     unselectedModel.insertRow(unselectedStart, new String[] { (String)selectedModel.getValueAt(rows[i], 0)}); //add
                     selectedModel.removeRow(rows[i]); //remove
                 }
                 unselectedTable.setRowSelectionInterval(unselectedStart, unselectedStart);
             }
        }
        else if (e.getSource() == moveUpButton) {
            // Reordering acts only when exactly one row is selected, so a multi-row selection
            // leaves the list unchanged.
            if(selectedTable.getSelectedRowCount() == 1)
            {
                int start= selectedTable.getSelectedRow();
                // Row 0 cannot move up; otherwise it swaps with the row above, and the selection
                // follows it so repeated clicks keep moving the same item.
                if(start >0 ){
                    selectedModel.moveRow(start, start, start-1);
                    selectedTable.setRowSelectionInterval(start-1,start-1);
                }
            }    
        }
        else if (e.getSource() == moveDownButton) {
            if(selectedTable.getSelectedRowCount() == 1)
            {
                int start= selectedTable.getSelectedRow();
                // The last row cannot move down; the same swap is made with the row below.
                if(start < selectedModel.getRowCount()-1){
                    selectedModel.moveRow(start, start, start+1);
                    selectedTable.setRowSelectionInterval(start+1,start+1);
                }
            }       
        }
    }

    /**
     * This returns null unless the dialog was closed with OK.
     */
    public Vector getResult(){
        return this.result;
    }
    /**
     * show on a modal dialog blocks until dispose is called from the OK or Cancel branch or by
     * closing the window, so the result read next is final.
     */
    public static Vector showDialog(Frame parent, Vector unselected, Vector selected){
        AddDropDialog dialog = new AddDropDialog(parent, unselected, selected);
        dialog.show();
        Vector v = dialog.getResult();
        dialog = null;
        return v;
    }
    /**
     * Same as the Frame overload, for a dialog opened from another dialog.
     */
    public static Vector showDialog(Dialog parent, Vector unselected, Vector selected){
        AddDropDialog dialog = new AddDropDialog(parent, unselected, selected);
        dialog.show();
        Vector v = dialog.getResult();
        dialog = null;
        return v;
    }

}
