/*
 * Mirrors the NewsWindow table selection into its detail pane. On each selection change it takes
 * the full text for the chosen row from the owner's text list for the current language id, shows
 * it as HTML in the detail label and enables Remove. With no valid row it clears the label and
 * disables Remove.
 */
package com.briveren.fxtrader.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NewsSelectionListener
    implements ListSelectionListener
{
    final NewsWindow owner;

    NewsSelectionListener(NewsWindow owner)
    {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        int selIdx = owner.table.getSelectedRow();

        // The row index is also used as the index into the three text vectors, which
        // NewsWindow.onDataChanged keeps aligned with the table rows.
        if (selIdx >= 0 && selIdx < owner.tableModel.getRowCount())
        {
            // If the detail pane has been collapsed to 5 pixels or less, the divider is moved to
            // the split pane's maximum divider location.
            if (owner.detailScroll.getSize().getHeight() <= 5)
            {
                owner.splitPane.setDividerLocation(owner.splitPane.
                    getMaximumDividerLocation());
            }

            String news = null;
            if (owner.mainFrame.getLanguageId() == 1)
            {
                news = (String) owner.newsTextsTc.elementAt(selIdx);
            }
            else if (owner.mainFrame.getLanguageId() == 2)
            {
                news = (String) owner.newsTextsSc.elementAt(selIdx);
            }
            else
            {
                news = (String) owner.newsTexts.elementAt(selIdx);
            }

            if (news != null)
            {
                // Angle brackets are escaped so the text shows literally, and newlines become line
                // breaks. For example "a<b\nc" becomes "<HTML>a&lt;b<BR>c</HTML>".
                owner.detailLabel.setText("<HTML>" +
                                          news.
                                          replaceAll("<", "&lt;").
                                          replaceAll(">", "&gt;").
                                          replaceAll("\n", "<BR>") + "</HTML>");
            }
            else
            {
                owner.detailLabel.setText("");
            }

            owner.removeButton.setEnabled(true);
        }
        else
        {
            owner.detailLabel.setText("");
            owner.removeButton.setEnabled(false);
        }
    }

}
