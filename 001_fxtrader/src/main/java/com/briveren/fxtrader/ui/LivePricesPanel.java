package com.briveren.fxtrader.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

import com.briveren.fxtrader.common.ui.BaseInternalFrame;
import com.briveren.fxtrader.common.ui.TableCellLabel;

/**
 * A price-list panel: one row per contract (name, bid, ask, high, low), each price cell marked by its
 * last change, the selected contract passed on to a listener. The font follows the height of the view
 * (resizeView) and the columns share its width (relayout).
 */
public class LivePricesPanel extends JPanel
{
	/** Told which contract is selected (null when the list is empty). */
	public interface SymbolListener
	{
		void onSymbolChanged(String symbol);
	}

	int nameColumn = 0;
	int bidColumn = 1;
	int askColumn = 2;
	float baseFontSize = 12f;
	boolean multiSelect = false;

	// per row an int[7]: change of columns 1-4 (1 down, 2 up, 3 flat), trend of the name (1 up, 0 flat,
	// -1 down), "*" marker (1), latest-marked contract (1)
	Vector rowData = new Vector();

	DefaultTableModel tableModel = new DefaultTableModel(new String[] {"Contract", "Bid", "Ask", "High", "Low"}, 0);
	JTable table = new PriceTable(this, tableModel);
	SymbolListener listener;

	Border selectedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(12, 0, 255), new Color(8, 250, 255));
	Border normalBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);
	ImageIcon upIcon = new ImageIcon(getClass().getResource("/upIcon.gif"));
	ImageIcon downIcon = new ImageIcon(getClass().getResource("/downIcon.gif"));
	ImageIcon upIcon2 = new ImageIcon(getClass().getResource("/upIcon2.gif"));
	ImageIcon downIcon2 = new ImageIcon(getClass().getResource("/downIcon2.gif"));
	TableCellLabel upRenderer = new TableCellLabel(Color.white, BaseInternalFrame.upColorTheme, "", 3);
	TableCellLabel downRenderer = new TableCellLabel(Color.white, BaseInternalFrame.downColorTheme, "", 3);
	TableCellLabel flatRenderer = new TableCellLabel(Color.white, BaseInternalFrame.neutralBackground, "", 3);

	private JScrollPane scrollPane = new JScrollPane(table);

	public LivePricesPanel(SymbolListener listener)
	{
		super(new BorderLayout());
		this.listener = listener;

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().addListSelectionListener(new RowSelectionHandler(this));
		scrollPane.getViewport().setBackground(Color.white);
		add(scrollPane, BorderLayout.CENTER);

		addComponentListener(new PanelResizeHandler(this));
		scrollPane.getViewport().addComponentListener(new ViewResizeHandler(this));
		table.addComponentListener(new TableResizeHandler(this));
	}

	/**
	 * Fits the row font (8..36) to the height of the view, so the rows fill it.
	 */
	void resizeView()
	{
		int rows = tableModel.getRowCount();
		int height = scrollPane.getViewport().getHeight();
		if (rows == 0 || height <= 0) {
			return;
		}
		int size = (int)Math.round((double)(height / rows) * 0.6667D);
		size = Math.max(8, Math.min(36, size));
		baseFontSize = size;
		Font font = table.getFont().deriveFont(baseFontSize);
		table.setFont(font);
		table.setRowHeight(getFontMetrics(font).getHeight());
		upRenderer.setFont(font);
		downRenderer.setFont(font);
		flatRenderer.setFont(font);
	}

	/**
	 * Shares the width of the view out to the columns, the contract name taking two shares.
	 */
	void relayout()
	{
		int width = scrollPane.getViewport().getWidth();
		int count = table.getColumnCount();
		if (width <= 0 || count == 0) {
			return;
		}
		int share = width / (count + 1);
		for (int i = 0; i < count; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(i == nameColumn ? 2 * share : share);
		}
	}

	/**
	 * A tool-bar button names a contract: its row is selected (and the listener told).
	 */
	void processAction(String symbol)
	{
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			if (tableModel.getValueAt(row, nameColumn).equals(symbol)) {
				table.setRowSelectionInterval(row, row);
				table.scrollRectToVisible(table.getCellRect(row, nameColumn, true));
				return;
			}
		}
	}
}
