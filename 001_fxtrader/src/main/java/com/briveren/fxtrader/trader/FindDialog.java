/*
 * Provides a small, fixed-size find window for a chat text pane. It searches the pane's text
 * without regard to case, forward or backward, then selects and scrolls to each match.
 * searchPosition links successive Find clicks, so each search starts next to the last match.
 * resetSearch, called when the user types, when the window closes and when the chat is cleared,
 * makes the next search start from the beginning or the end. The constructor shows the dialog at
 * once, and reveal re-centres and shows it again later.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.ui.ColorButton;
import com.briveren.fxtrader.ui.PanelLayout;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

public class FindDialog extends JDialog implements ActionListener, KeyListener {
    protected JFrame owner=null;
    protected JInternalFrame chatFrame=null;
    protected JTextPane textPane=null;
    /**
     * Fixed size, also used to centre the dialog over the chat frame.
     */
    protected int dialogWidth=250, dialogHeight=100;
    protected JTextField searchField = new JTextField();
    protected JButton findButton=null;
    /**
     * Offset of the last match in the upper-cased pane text; it is 0 at construction and -1 after
     * resetSearch.
     */
    protected int searchPosition=0;
    protected JRadioButton upButton = new JRadioButton("Up");
    protected JRadioButton downButton = new JRadioButton("Down");
    
    /**
     * A 1x1 target rectangle; only its y is updated to the matched line before scrolling.
     */
    private Rectangle bounds = new Rectangle(0,0,1,1);
    final ChatPanel chatPanel;

    public FindDialog(ChatPanel chatPanel, JFrame owner, JInternalFrame chatFrame, JTextPane textPane) {
        super(owner, "Find In Logs");
        this.chatPanel = chatPanel;
        setSize(dialogWidth, dialogHeight);
        Point p = owner.getLocation();
        Point c = chatFrame.getLocation();
        // Centres the dialog over chatFrame, adds the owner's position and moves it 50 down. An
        // owner at (100,100) and a frame at (20,30) sized 450x300 give (220,280).
        p.x = p.x + c.x + (chatFrame.getWidth() - dialogWidth)/2;
        p.y = p.y + c.y + 50 + (chatFrame.getHeight() - dialogHeight)/2;
        setLocation(p);
        findButton = new ColorButton("Find");
        addWindowListener(new FindDialogWindowListener(this, chatPanel));
        this.owner = owner;
        this.chatFrame = chatFrame;
        this.textPane = textPane;
        setResizable(false);
        JLabel textLabel = new JLabel("Text:");
        textLabel.setBounds(30,10,40,25);
        searchField.setBounds(80,10,120,25);
        findButton.setBounds(170,40,60,25);
        upButton.setBounds(30,40,40,25);
        downButton.setBounds(75,40,70,25);
        ButtonGroup group = new ButtonGroup();
        group.add(upButton);
        group.add(downButton);
        // Downward search is the default.
        downButton.setSelected(true);
        Container c2 = getContentPane();
        c2.setLayout(new PanelLayout());
        c2.add(textLabel);
        c2.add(searchField);
        c2.add(findButton);
        c2.add(upButton);
        c2.add(downButton);
        findButton.addActionListener(this);
        searchField.addKeyListener(this);
        // Because it is shown here, creating the dialog also opens it; ChatPanel calls reveal for
        // later openings.
        setVisible(true);
        searchField.requestFocus();
    }

    public void resetSearch() {
        searchPosition=-1;
    }

    public void reveal() {
        Point p = owner.getLocation();
        Point c = chatFrame.getLocation();
        // Centres on the content pane's size and leaves out the constructor's 50-pixel drop, so
        // the dialog may reappear in a slightly different place.
        p.x = p.x + c.x + (chatFrame.getContentPane().getWidth() - dialogWidth)/2;
        p.y = p.y + c.y + (chatFrame.getContentPane().getHeight() - dialogHeight)/2;
        setLocation(p);
        setVisible(true);
        searchField.requestFocus();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == findButton) {
            String text = searchField.getText().toUpperCase();
            if (text!=null && text.length()>0) {
                
                // With the end-of-line property set to a single newline, getText returns each line
                // break as one character, so string offsets match the document offsets used by
                // select and modelToView. The property is restored to the platform separator
                // straight after.
                textPane.getDocument().putProperty("__EndOfLine__", "\n");
                String mC = textPane.getText().toUpperCase();
                textPane.getDocument().putProperty("__EndOfLine__", ChatPanel.lineSeparator);
                int pos = -1;
                if (downButton.isSelected()) {
                    // Searching down steps past the last match and searches forward; after a
                    // reset, -1 becomes 0. In ABCABC, searching for BC, successive clicks find 1,
                    // then 4, then nothing.
                    searchPosition++;
                    pos = mC.indexOf(text, searchPosition);
                }
                else {
                    // Searching up starts from the end when the position is negative, otherwise
                    // one before the last match, and searches backward; from 4 the next match up
                    // is 1.
                    searchPosition = searchPosition < 0 ? mC.length() : searchPosition - 1;
                    pos = mC.lastIndexOf(text, searchPosition);
                }
                if (pos!=-1) {
                    textPane.requestFocus();
                    textPane.select(pos, pos+text.length());
                    try {
                        Rectangle r = textPane.modelToView(pos);
                        if (r != null)
                            bounds.y = r.y;
                    } catch (BadLocationException ex) {
                    }
                    textPane.scrollRectToVisible(bounds);
                    searchPosition=pos;
                }
                else {
                    // When nothing is found, the step is undone so searchPosition stays on the
                    // last match; in ABCABC, a failed downward search after 4 leaves it at 4.
                    if (downButton.isSelected())
                        searchPosition--;
                    else
                        searchPosition++;
                }
            }
        }
    }

    public void keyPressed(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
        // Enter in the field runs Find; any other typed character resets the position, because the
        // search text has changed.
        if (evt.getSource() == searchField) {
            if (Character.toUpperCase(evt.getKeyChar()) == KeyEvent.VK_ENTER)
                findButton.doClick();
            else
                resetSearch();
        }
    }

    public void keyReleased(KeyEvent evt) {
    }

}
