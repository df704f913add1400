/*
 * Lays out quote cells in a left-aligned flow that wraps into a grid and keeps them keyed by
 * symbol. The user can reorder cells by drag and drop and trade from a right-click menu. addQuote
 * creates and registers cells, updateQuote pushes new values into an existing cell, and relayout
 * sets the preferred height so the flow wraps into as many columns as fit the width. The selected
 * symbol is shared state: select highlights its cell and reports it to the handler, and the popup
 * actions pass it on when placing orders or opening a detail view. A drag paints a
 * half-transparent snapshot of the cell, and a drop swaps the two cells' positions.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class WatchListPanel extends JPanel implements MouseListener, ActionListener {
	private TraderFrame handler;
	public DragSource dragSource;
	public DropTarget dropTarget ;
	/**
	 * Static, so every panel shares the last drag snapshot and offset. The drop listener reads the
	 * dragOffset that was set when the gesture began.
	 */
	private static BufferedImage dragImage = null ;
	private static Point dragOffset = new Point() ;
	private int columns = 4 ;
	/**
	 * Insertion-ordered map from symbol to its QuoteCell, used for lookups by key. The on-screen
	 * order is the container's child order, which drag and drop changes independently of this map.
	 */
	private LinkedHashMap items = new LinkedHashMap();
	private Color background = new Color( 249, 255, 255 );
	private JPopupMenu popupMenu = new JPopupMenu();
	private JMenuItem buyLimitItem = new JMenuItem( "Buy Limit Order" );
	private JMenuItem sellLimitItem = new JMenuItem( "Sell Limit Order" );
	private JMenuItem buyStopItem = new JMenuItem( "Buy Stop Order" );
	private JMenuItem sellStopItem = new JMenuItem( "Sell Stop Order" );
	private JMenuItem marketBuyItem = new JMenuItem( "Market Buy" );
	private JMenuItem marketSellItem = new JMenuItem( "Market Sell" );
	private JMenuItem floatingItem = new JMenuItem( "Floating" );
	private String selectedKey = null ;

	public WatchListPanel( TraderFrame handler ) {
		this.handler = handler ;

		setBorder( BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, java.awt.Color.gray ));
		setBackground( background );
		setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ));

		// While a drag is in progress, the cursor switches between move-drop and move-no-drop
		// depending on whether the current action is a move.
		DragSourceListener dragListener = new DragSourceListener() {
			public void dragDropEnd(DragSourceDropEvent event) {}

			public void dragEnter(DragSourceDragEvent event) {
				if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
					event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
				}
				else {
					event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
				}
			}

			public void dragOver(DragSourceDragEvent event) {
				if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
					event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
				}
				else {
					event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
				}
			}

			public void dropActionChanged(DragSourceDragEvent event) {
				if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
					event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
				}
				else {
					event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
				}
			}

			public void dragExit(DragSourceEvent event) {
				event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
			}
		};
		this.dragSource = new DragSource();
		this.dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_COPY_OR_MOVE, new DragGestureListener() {
			DragSourceListener sourceListener ;

			{ this.sourceListener = dragListener ; }

			public void dragGestureRecognized(DragGestureEvent event) {
				// Only a child cell can start a drag. A press on the panel's empty area returns
				// the panel itself and is ignored.
				Component component = getComponentAt(event.getDragOrigin());
				if ( component != null && component != WatchListPanel.this ) {
					// Converts the press point into the cell's own coordinates, so the snapshot
					// stays under the pointer at the spot where it was grabbed.
					WatchListPanel.dragOffset.setLocation( SwingUtilities.convertPoint( WatchListPanel.this, event.getDragOrigin(), component ));
					WatchListPanel.dragImage = new BufferedImage( component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE );
					Graphics2D g2d = dragImage.createGraphics();
					// SRC_OVER at alpha 0.5 makes the drag image half transparent.
					g2d.setComposite( java.awt.AlphaComposite.getInstance( java.awt.AlphaComposite.SRC_OVER, 0.5f ));

					// The cell is made non-opaque while painting, so its background fill is left
					// out of the snapshot, and then its opacity is restored so it renders as
					// before.
					boolean isOpaque = ((JComponent) component).isOpaque();
					if ( isOpaque )
						((JComponent) component).setOpaque(false);
					component.paint(g2d);
					if ( isOpaque )
						((JComponent) component).setOpaque(true);

					g2d.dispose();
					dragSource.startDrag( event, DragSource.DefaultLinkDrop, dragImage, dragOffset, new ComponentTransferable( component ), sourceListener );
					revalidate();
					repaint();
				}
			}
		});

		DropTargetListener dropListener = new DropTargetListener() {
			private Rectangle bounds = new Rectangle() ;

			public void dragEnter(DropTargetDragEvent event ) { checkDrop( event ); }

			public void dragExit( DropTargetEvent event ) {
				WatchListPanel.this.paintImmediately(bounds.getBounds());
			}

			public void dragOver(DropTargetDragEvent event) { checkDrop(event); }

			public void dropActionChanged(DropTargetDragEvent event) { checkDrop(event); }

			public void checkDrop( DropTargetDragEvent event  ) {
				Point dragLoc = event.getLocation();
				WatchListPanel.this.paintImmediately( bounds.getBounds());
				int offsetX = (int) (dragLoc.getX() - WatchListPanel.dragOffset.getX());
				int offsetY = (int) (dragLoc.getY() - WatchListPanel.dragOffset.getY());
				Component component = getComponentAt( dragLoc );
				// A drag is accepted only while it is over a QuoteCell, so gaps and the panel
				// border refuse it during the drag.
				if ( component != null && (component instanceof QuoteCell) )
					event.acceptDrag( event.getDropAction());
				else
					event.rejectDrag();
			}

			public void drop(DropTargetDropEvent event) {
				try {
					WatchListPanel.this.paintImmediately(bounds.getBounds());
					int dropAction = event.getDropAction();
					Transferable transferable = event.getTransferable();
					if ( transferable.isDataFlavorSupported( ComponentTransferable.COMPONENT_FLAVOR )) {
						// The result is compared by identity with the panel's children below, so
						// the transfer data must be the same cell object that was dragged.
						QuoteCell dragComponent = (QuoteCell) transferable.getTransferData( ComponentTransferable.COMPONENT_FLAVOR );
						Point dragLoc = event.getLocation();
						if ( dragComponent == null || !(dragComponent instanceof QuoteCell) ) {
							event.rejectDrop();
							event.dropComplete(false);
							return ;
						}

						QuoteCell dropComponent = (QuoteCell) getComponentAt(dragLoc);
						if ( dropComponent == null || !(dropComponent instanceof QuoteCell) )
							return ;

						int dropIndex = -1 ;
						int dragIndex = -1 ;
						// Scans the children until both the dropped-on cell and the dragged cell
						// are found. Dropping a cell on itself leaves dragIndex at -1, and nothing
						// moves.
						for ( int i = 0; i < getComponentCount() && (dropIndex == -1 || dragIndex == -1); i++ ) {
							QuoteCell component = (QuoteCell) getComponent(i);
							if ( !(component instanceof QuoteCell) )
								continue ;

							if ( component == dropComponent )
								dropIndex = i ;
							else if ( component == dragComponent )
								dragIndex = i ;
						}

						// swap the dragged cell with the cell it was dropped on
						if ( dropIndex == -1 || dragIndex == -1 )
							return ;
						else if ( dropIndex > dragIndex ) {
							// Container.add removes a child before reinserting it, so the cell
							// going to the lower index is placed first. Example: with A,B,C,D and
							// B dropped on D, add(D,1) gives A,D,B,C and add(B,3) gives A,D,C,B.
							add (dropComponent, dragIndex );
							add (dragComponent, dropIndex);
						}
						else {
							// Same order with the roles reversed: the cell bound for the lower
							// position is moved first, so the second index still lands correctly.
							add (dragComponent, dropIndex );
							add (dropComponent, dragIndex);
						}

						event.dropComplete(true);
						revalidate();
						repaint();
					}
					else   {
						event.rejectDrop();
						event.dropComplete(false);
					}
				}
				catch ( Exception exception ) {
					// Any failure while reading the transfer or rearranging the cells rejects the
					// drop and reports it as incomplete.
					System.out.println( exception );
					event.rejectDrop();
					event.dropComplete(false);
				}
			}
		};
		// As a drop target the panel accepts only move actions, while the gesture recognizer above
		// allows either copy or move.
		dropTarget = new DropTarget(this, DnDConstants.ACTION_MOVE, dropListener);

		setupMenu();
	}

	public void clear() {
		selectedKey = null ;
		items.clear();
		removeAll();
		// With no children, relayout does nothing, so the previous preferred size stays in place.
		relayout((int) getSize().getWidth());
		selectedKey = null ;
		repaint();
	}

	public void addQuote(
		String symbol,
		String buyLabel,
		String sellLabel,
		String topLabel,
		String bottomLabel,
		String additionalLabel,
		boolean layout,
		int digits,
		int state,
		int direction,
		int bidStyle,
		int askStyle,
		int bidAnimation,
		int lineThickness,
		int priceStyle )  {
		// Each cell gets this panel as its mouse listener, so a click selects it and can open the
		// popup menu.
		QuoteCell quoteCell = new QuoteCell( handler, symbol, buyLabel, sellLabel, topLabel, bottomLabel, additionalLabel, true, false, priceStyle );
		quoteCell.setHighlight( askStyle );
		quoteCell.setModified( bidAnimation );
		quoteCell.setBoldState( lineThickness );
		quoteCell.updateValues( digits, state, direction, bidStyle );
		items.put( symbol, quoteCell );
		add( quoteCell );
		quoteCell.addMouseListener( this );
		// When layout is false the preferred size is not recomputed, and a caller adding several
		// quotes must call relayout itself afterwards.
		if ( layout )
			relayout(  (int) getSize().getWidth());
	}

	public boolean containsKey( String key ) {
		Object item = items.get( key );
		return ( item != null );
	}

	public boolean updateQuote (
		String symbol,
		String bidAsk,
		int bidDigits,
		String buyAsk,
		int buyDigits,
		String topAsk,
		int topDigits,
		String bottomAsk,
		int bottomDigits,
		int state,
		int direction,
		int bidStyle,
		int priceStyle )  {
		boolean success = false ;
		QuoteCell quoteCell = (QuoteCell) items.get( symbol );
		// Returns false and leaves the panel unchanged when the symbol has no cell.
		if ( quoteCell != null && quoteCell.getSymbol().equals( symbol )) {
			quoteCell.setPriceDigits( priceStyle );
			quoteCell.setHighlight( state );
			quoteCell.setModified( direction );
			quoteCell.setBoldState( bidStyle );
			quoteCell.setBid( bidAsk, bidDigits );
			quoteCell.setAsk( buyAsk, buyDigits );
			quoteCell.setTopValue( topAsk, topDigits );
			quoteCell.setBottomValue( bottomAsk, bottomDigits );
			success = true ;
		}
		return success ;
	}

	public boolean relayout( int width ) {
		int cols = 0 ;
		if ( getComponentCount() > 0 ) {
			Component comp = getComponent(0);
			if ( comp != null ) {
				Dimension dimension = comp.getSize();
				// Example: width 400 with cells 120 wide gives 3 columns. A width narrower than
				// one cell still gets 1, which avoids dividing by zero below.
				cols =(int) ( width / dimension.getWidth());
				if ( cols <= 0 )
					cols = 1 ;

				// Whole rows plus one for any remainder: seven cells in 3 columns give 7/3 = 2,
				// plus 1, so 3 rows, and the height is 3 times the cell height.
				int rows = items.size() / cols + (( getComponentCount() % cols > 0 ) ? 1 : 0);
				int height =  rows * (int) dimension.getHeight();
				setPreferredSize( new Dimension( width, height ));
				// The preferred size is updated on every call. The method revalidates and returns
				// true only when the column count has changed.
				if ( cols != columns ) {
					columns = cols ;
					revalidate();
					repaint();
					return true ;
				}
			}
		}
		return false ;
	}

	public void applyBackground( Color color ) {
		this.background = color ;
		setBackground( this.background );
		int count = getComponentCount();
		for ( int i = 0; i < count; i++ ) {
			QuoteCell quoteCell = (QuoteCell) getComponent(i);
			if ( quoteCell != null )
				quoteCell.refreshColors();
		}
	}

	public void refreshLabels( int side, String left, String right, String topLabel, String bottomLabel, String additionalLabel, String additionalUnitLabel ) {
		// QuoteCell.setLabels is called on the class rather than on a cell, and each child is then
		// asked to refresh its labels.
		QuoteCell.setLabels( left, right, topLabel, bottomLabel, additionalLabel, additionalUnitLabel );
		for ( int i = 0; i < getComponentCount(); i++ ) {
			QuoteCell quoteCell = (QuoteCell) getComponent(i);
			if ( quoteCell != null && (quoteCell instanceof QuoteCell) )
				quoteCell.refreshLabels();
		}
	}

	public void setDigits( int digits ) {
		// Writes the digits argument into the static QuoteCell.fontStyle field, then asks each
		// child to refresh its font.
		QuoteCell.fontStyle = digits ;
		for ( int i = 0; i < getComponentCount(); i++ ) {
			QuoteCell quoteCell = (QuoteCell) getComponent(i);
			if ( quoteCell != null && (quoteCell instanceof QuoteCell) )
				quoteCell.refreshFont();
		}
	}

	private void setupMenu() {
		popupMenu.add( marketBuyItem );
		popupMenu.add( marketSellItem );
		popupMenu.add( buyLimitItem );
		popupMenu.add( sellLimitItem );
		popupMenu.add( buyStopItem );
		popupMenu.add( sellStopItem );
		popupMenu.add( new JSeparator());
		popupMenu.add( floatingItem );

		handler.addMenuItem( marketBuyItem, "BuyDeal" );
		handler.addMenuItem( marketSellItem, "SellDeal" );
		handler.addMenuItem( buyLimitItem, "BuyLimitOrder" );
		handler.addMenuItem( sellLimitItem, "SellLimitOrder" );
		handler.addMenuItem( buyStopItem, "BuyStopOrder" );
		handler.addMenuItem( sellStopItem, "SellStopOrder" );
		handler.addMenuItem( floatingItem, "FloatingPriceBox" );

		buyLimitItem.addActionListener( this );
		sellLimitItem.addActionListener( this );
		buyStopItem.addActionListener( this );
		sellStopItem.addActionListener( this );
		marketBuyItem.addActionListener( this );
		marketSellItem.addActionListener( this );
		floatingItem.addActionListener( this );
	}

	public void actionPerformed(ActionEvent event) {
		// The limit and stop items both call placeOrder, with true for limit and false for stop.
		// The market items call placeOrderByType with a null type. All of them act on selectedKey,
		// which the right-click that opened the menu has just set.
		if ( event.getSource() == buyLimitItem )
			handler.placeOrder( null, selectedKey, "B", -1.0, -1, true, 0 );
		else if ( event.getSource() == sellLimitItem )
			handler.placeOrder( null, selectedKey, "S", -1.0, -1, true, 0 );
		else if ( event.getSource() == buyStopItem )
			handler.placeOrder( null, selectedKey, "B", -1.0, -1, false, 0 );
		else if ( event.getSource() == sellStopItem )
			handler.placeOrder( null, selectedKey, "S", -1.0, -1, false, 0 );
		else if ( event.getSource() == marketBuyItem )
			handler.placeOrderByType( null, selectedKey, "B", -1.0, -1, null, 0 );
		else if ( event.getSource() == marketSellItem )
			handler.placeOrderByType( null, selectedKey, "S", -1.0, -1, null, 0 );
		else if ( event.getSource() == floatingItem )
			handler.openDetailView( selectedKey );
	}

	public void mouseReleased(MouseEvent event) { }
	public void mouseEntered(MouseEvent event) { }
	public void mouseExited(MouseEvent event) { }
	public void mousePressed(MouseEvent event) { }

	public void mouseClicked(MouseEvent event) {
		if ( event.getClickCount() == 1 ) {
			QuoteCell quoteCell = (QuoteCell) event.getSource();
			if ( quoteCell != null && quoteCell instanceof QuoteCell ) {
				select( quoteCell );
				// Button 3 is MouseEvent.BUTTON3, usually the right button. The menu opens only
				// when a non-empty symbol is selected. While the handler reports busy, the six
				// trading items are disabled but Floating stays enabled.
				if ( event.getButton() == 3 && selectedKey != null && selectedKey.length() > 0 ) {
					boolean show = true ;
					if ( handler.isBusy())
						show = false ;

					buyLimitItem.setEnabled( show );
					sellLimitItem.setEnabled( show );
					buyStopItem.setEnabled( show );
					sellStopItem.setEnabled( show );
					marketBuyItem.setEnabled( show );
					marketSellItem.setEnabled( show );

					popupMenu.show( quoteCell, event.getX(), event.getY());
				}
			}
			else
				select( (QuoteCell) null );
		}
	}

	/**
	 * Removes the highlight from the previously selected cell, found by key, then highlights the
	 * new cell and reports its key, or null, to the handler.
	 */
	public void select( QuoteCell selected ) {
		if ( selectedKey != null ) {
			QuoteCell item = (QuoteCell) items.get( selectedKey );
			if ( item != null )
				item.setHighlighted( false );
		}

		if ( selected != null ) {
			selectedKey = selected.getSymbol();
			selected.setHighlighted( true );
		}
		else
			selectedKey = null ;
		handler.setSymbol( selectedKey );
	}

	public void selectKey( String key ) {
		QuoteCell selected = null ;
		// An unknown key or a null key leaves selected as null, which clears the selection.
		if ( key != null )
			selected = (QuoteCell) items.get( key );
		select( selected );
	}

	/**
	 * Selects the first child in on-screen order, which after a drag and drop may differ from
	 * insertion order.
	 */
	public void selectFirst() {
		int count = getComponentCount();
		if ( count > 0 ) {
			QuoteCell quoteCell = (QuoteCell) getComponent( 0 );
			if ( quoteCell != null )
				select( quoteCell );
		}
	}

	public String getSelectedKey() { return selectedKey ; }
}
