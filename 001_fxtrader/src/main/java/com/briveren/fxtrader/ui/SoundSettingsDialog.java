/*
 * A modal dialog that assigns a sound file to each event. The constructor takes parallel arrays of
 * event names and file paths, lists the localized event names in a one-column table and the known
 * paths in an editable combo box, then shows itself and blocks until it is closed. Selecting a row
 * loads that row's file into the combo through SoundRowSelectionListener, and choosing or typing a
 * combo item writes it back into soundFiles at the selected row, so the caller's files array is
 * changed directly. OK keeps the edits; Cancel or the close box set both arrays to null, which the
 * getters then return.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

import com.briveren.fxtrader.common.ui.ComboBoxArrowUI;
import com.briveren.fxtrader.common.ui.DialogLayout;
import com.briveren.fxtrader.common.ui.ExtensionFileFilter;
import com.briveren.fxtrader.common.ui.FontFileChooser;
import com.briveren.fxtrader.common.ui.GradientButton;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.SoundPlayer;

/**
 * A dialog to allow customization of events sound
 * 
 */
public class SoundSettingsDialog extends JDialog implements ActionListener, ItemListener
{
	protected JButton browseButton   = new JButton("Browse");
	protected JButton testSoundButton = new JButton("Test Sound");
	
  protected JButton cancelButton  = new JButton("Cancel");
  protected JButton okButton   = new JButton("OK");

  protected JComboBox  soundCombo = new JComboBox(new String[]{""});
  protected JLabel fileLabel  = new JLabel("File: ");

  protected FontFileChooser fileChooser = null;
  protected File defaultDirectory = new File(".//");
  protected String selectedSound = "";

  protected DefaultTableModel tableModel = new DefaultTableModel();
  protected JTable eventTable;

  protected String[] eventNames = null;
  protected String[] soundFiles = null;

  private int dialogWidth  = 300;
  private int dialogHeight = 300;

	private JFrame ownerFrame = null;
  
  
  public SoundSettingsDialog(JFrame owner, String[] events, String[] files)
	{
		super(owner, "Events Sound", true);
		
		ownerFrame = owner;
		
		eventNames = events;
		soundFiles = files;
		
		// The row index is used in both arrays, so they must have the same length; if they differ,
		// the constructor returns before any layout, listeners or show.
		if (eventNames.length != soundFiles.length) {
			return;
		}
		
		Point pt = owner.getLocation();
		pt.x = pt.x + (owner.getWidth() - dialogWidth)/2;
		pt.y = pt.y + (owner.getHeight() - dialogHeight)/2;
		setLocation(pt);
		
		setResizable(false);
		// The close box is handled by OwnerWindowListener instead.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		// pack makes the window insets available; the size grows by any side insets beyond 3
		// pixels and any top inset beyond 20, e.g. insets 4/4/30 give 302x310.
		pack();
		
		int addX = ((getInsets().left - 3) + (getInsets().right - 3));
		int addY = (getInsets().top - 20);
		
		setSize(dialogWidth + addX, dialogHeight + addY);
		
		browseButton   = new GradientButton("Browse");
		testSoundButton = new GradientButton("Test Sound");
		cancelButton  = new GradientButton("Cancel");
		okButton   = new GradientButton("OK");
		
		soundCombo.setUI(new ComboBoxArrowUI(2));
		
		addWindowListener(new OwnerWindowListener(this));
		
		// The model starts empty with one "Events" column; the rows are inserted further down,
		// inside the resource-bundle branch.
		tableModel.setDataVector(new String[][]{}, new String[]{"Events"});
		eventTable = new SoundEventTable(this, tableModel);
		
		eventTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		eventTable.getTableHeader().setReorderingAllowed(false);
		eventTable.setBackground(Color.white);
		
		eventTable.getColumn("Events").setMinWidth(275);
		eventTable.setShowGrid(false);
		
		JScrollPane eventScroll = new JScrollPane(eventTable);
    eventScroll.getViewport().setBackground(Color.white);
    eventScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		soundCombo.setEditable(true);
		
		eventScroll.setBounds(10, 10, 275, 110);
		fileLabel.setBounds(10, 130, 40, 25);
		soundCombo.setBounds(40, 130, 245, 20);
		testSoundButton.setBounds(10, 170, 120, 25);
		browseButton.setBounds(205, 170, 80, 25);
		
		okButton.setBounds(10, 205, 120, 25);
		cancelButton.setBounds(165, 205, 120, 25);
		
		Container contentPane = getContentPane();
		
		JPanel panel = new JPanel();
		contentPane.add(panel);
		
		panel.setLayout(new DialogLayout());
		
		panel.add(eventScroll);

		panel.add(fileLabel);
		panel.add(soundCombo);
		
		panel.add(browseButton);
		panel.add(testSoundButton);
		
		panel.add(cancelButton);
		panel.add(okButton);
		
		Font f = new Font("Dialog", Font.PLAIN, 12);
		
		browseButton.setFont(f);
		testSoundButton.setFont(f);
		okButton.setFont(f);
		cancelButton.setFont(f);
		this.setFont(f);
		
		// Stays disabled until itemStateChanged sees a non-empty sound.
		testSoundButton.setEnabled(false);
		
		soundCombo.addItemListener(this);
		browseButton.addActionListener(this);
		testSoundButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		
		eventTable.getSelectionModel().addListSelectionListener(
			new SoundRowSelectionListener(this));
		
		fileChooser = new FontFileChooser();
		ExtensionFileFilter filewavFilter = new ExtensionFileFilter();
		filewavFilter.addExtension("wav");
		filewavFilter.setDescription("Wav Sound Files");
		fileChooser.setFileFilter(filewavFilter);
		fileChooser.setCurrentDirectory(defaultDirectory);
		
		// The combo starts with one empty item, then gets every non-empty path in file order;
		// repeated paths are added once for each occurrence.
		for (int i=0; i<soundFiles.length; i++)
		{
			String file = soundFiles[i];
			if ((file != null) && (file.length() > 0)) {
				soundCombo.addItem(file);
			}
		}
		
		ResourceBundle rb = ResourceBundle.getBundle("OrderDealDialog", Locale.getDefault());
		if (rb != null)
		{
			eventTable.getColumnModel().getColumn(0).
								setHeaderValue(NumberUtil.getString(rb, "EventList"));
								
			setTitle(NumberUtil.getString(rb, "EventSound"));
			
			browseButton.setText(NumberUtil.getString(rb, "Browse"));
			testSoundButton.setText(NumberUtil.getString(rb, "Play"));
			
			okButton.setText(NumberUtil.getString(rb, "Ok"));
			cancelButton.setText(NumberUtil.getString(rb, "Cancel"));
			 
			String eventName = null;
			String soundName = null;
 
			for (int i=0; i<eventNames.length; i++)
			{
				eventName = eventNames[i];
			  // The label key is the event name without spaces plus "Sound", e.g. "New Deal" looks
			  // up "NewDealSound"; a null or empty result keeps the raw name.
			  soundName = NumberUtil.getString(rb, eventName.replaceAll(" ", "") + "Sound");
			  if ((soundName != null) && (soundName.length() > 0)) {
			  	eventName = soundName;
			  }
			  tableModel.insertRow(tableModel.getRowCount(), new String[]{eventName});
			}

		}

		if (eventNames.length > 0) {
			// Selecting the first row fires SoundRowSelectionListener, which loads that event's
			// file into the combo.
			eventTable.setRowSelectionInterval(0,0);
		}
 
		// Modal show blocks here until the dialog is disposed, so the caller's constructor call
		// returns only after the dialog closes.
		this.show();
		
	} // end of SoundSettingsDialog

  public void actionPerformed(ActionEvent e)
  {
  	if (e.getSource() == browseButton)
  	{
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{  
				selectedSound = fileChooser.getSelectedFile().getAbsolutePath();
				
				// Only .wav paths are accepted, in any case; backslashes become forward slashes so
				// a chosen file matches combo entries written with '/'.
				if (selectedSound.toLowerCase(Locale.ENGLISH).endsWith(".wav"))
				{
					selectedSound = selectedSound.replaceAll("\\\\", "/");
					
					int i = 0;
					// If the path is already listed, the loop selects it and breaks with i below
					// the count; otherwise i ends equal to the count and the path is appended and
					// selected.
					for (i=0; i<soundCombo.getItemCount(); i++)
					{
						String sound = (String)soundCombo.getItemAt(i);
						if (sound.equals(selectedSound)) {
							soundCombo.setSelectedIndex(i);
							break;
						}
					}
					
					if (i == soundCombo.getItemCount())
					{
						soundCombo.addItem(selectedSound);
						soundCombo.setSelectedIndex(soundCombo.getItemCount() - 1);
					}
					
					// Either selection fires itemStateChanged, which stores the path for the
					// selected row and enables Test.
					return;
				}
				else
				{
					// A non-wav choice clears the current sound and disables Test.
					testSoundButton.setEnabled(false);
					selectedSound = "";
				}
			}
			else if (selectedSound.length() == 0) {
				testSoundButton.setEnabled(false);
			}

		} else if (e.getSource() == testSoundButton) {

			// Plays the last selected path; if the player reports an error, a localized message is
			// shown instead.
			SoundPlayer soundClip = new SoundPlayer(selectedSound);
			if (!soundClip.isError()) {
				soundClip.playAndClose();
			} else {
				JOptionPane.showMessageDialog(this, MessageResolver.getLocalizedMessage("900"), MessageResolver.getLocalizedMessage("101"), JOptionPane.INFORMATION_MESSAGE);
			}
			soundClip = null;

		} else if (e.getSource() == cancelButton) {

			// Null arrays tell the caller, through the getters, that the dialog was cancelled.
			this.eventNames = null;
			this.soundFiles = null;
			
			this.dispose();
			
		} else if (e.getSource() == okButton) {
			this.dispose();
		}
  	
  } // end of actionPerformed
  
  ////////////////////////////////////////////////////////////////////////////
  
	public void itemStateChanged(ItemEvent e)
	{
		// Only SELECTED events are handled, so the DESELECTED event for the previous item changes
		// nothing.
		if ((e.getSource() == soundCombo) && (e.getStateChange() == ItemEvent.SELECTED))
		{
			String selected = (String)soundCombo.getSelectedItem();
			
			if (selected != null)
			{
				int row = eventTable.getSelectedRow();
				if (row != -1)
				{
					// Any non-null text, even an empty string, replaces the selected event's file.
					soundFiles[row] = selected;
				}
			}
			
			// Test is enabled only when there is a non-empty sound to play.
			if ((selected != null) && (selected.length() > 0))
			{
				selectedSound = selected;
				testSoundButton.setEnabled(true);
			}
			else
			{
				testSoundButton.setEnabled(false);
			}
		}
		
	} // end of itemStateChanged
  
	/**
	 * Returns event names
	 */
	public String[] getEventNames()
	{
		// Null after Cancel or the close box.
		return eventNames;
		
	} // end of getEventNames
	
	/**
	 * Returns sound files that match with event names
	 */
	public String[] getSoundFiles()
	{
		// The same array passed to the constructor, holding any edits, or null after Cancel or the
		// close box.
		return soundFiles;
		
	} // end of getSoundFiles

}
