/*
 * Combo box look that swaps the standard arrow for a ColorButton built with grey and blue colours.
 * Its icon type is set to arrowSize, which is 5 unless the constructor is given another value.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class StyledComboBoxUI extends BasicComboBoxUI
{
    int arrowSize = 5 ;

    public StyledComboBoxUI(){}
    public StyledComboBoxUI( int arrowSize )
    {
        this.arrowSize = arrowSize ;
    }

    protected JButton createArrowButton()
    {
        JButton button = new ColorButton(
                new Color( 154, 154, 154 ), new Color( 0, 100, 255 ),
                "", 3, 0.0, false,
                new Color( 154, 154, 154 ) ) ;

        ((ColorButton) button).setIconType( arrowSize ) ;
        return button ;
    }
}
