package com.briveren.fxtrader.common.ITA;

///////////////////////////////////////////////////////////////////////
// Named item class
//
// This class is the base class for those items that are identified by name
///
public abstract class NamedItem extends Expression{

    ////////////////////////////////////////////////////////////////
	// Member variables
	////
	protected String name = null;
	protected boolean enabled = false;

    ////////////////////////////////////////////////////////////////
	// NamedItem constructor
	// Argument: name is the string name of this item
	// Pre-condition: the argument passed must be valid
	////
	public NamedItem(String name, boolean enabled){
		setName(name); // set the name
		setEnabled(enabled); // set item enabled
	}

    ////////////////////////////////////////////////////////////////
	// Returns whether this item is enabled
	////
	public boolean isEnabled(){
		return enabled;
	}

    ////////////////////////////////////////////////////////////////
	// Enables or disables this item
	////
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

    ////////////////////////////////////////////////////////////////
	// Gets the name of the object
	// Returns: the name of the object
	////
	public String getName(){
		return name;
	}

    ////////////////////////////////////////////////////////////////
	// Sets the name of the object
	// Argument: name is the name to be set
	// Pre-condition: the argument passed must be a valid name
	//              This is tested before the name is set
	////
	public void setName(String name){

		if(name == null)
			throw new IllegalArgumentException("name cannot be null");

		// Check name is valid before setting
		if(!isValidName(name))
			throw new IllegalArgumentException("invalid name: " + name);

		this.name = name;
	}

    ////////////
	// Returns true if the given string could be used
	// as an item name
	////
	private static boolean isValidName(String name){
		if (name.length() == 0)
			return false;

		// The name is not valid if the first character is a digit or a forbidden character
		char firstChar = name.charAt(0);
		if((firstChar >= '0' && firstChar <= '9')
				| firstChar == '.'
				| firstChar == ','
				| firstChar == '('
				| firstChar == ')'
				| firstChar == '^'
				| firstChar == '*'
				| firstChar == '/'
				| firstChar == '+'
				| firstChar == '-'
				| firstChar == ' '
				| firstChar == '	'
				| firstChar == '\n'
				| firstChar == '>'
				| firstChar == '<'
				| firstChar == '=')
			return false;

		// The name is not valid if it contains forbidden characters
		char currChar;
		int i;
		for(i = 1;i < name.length();i++){
			currChar = name.charAt(i);
			if(currChar == ','
					| currChar == '('
					| currChar == ')'
					| currChar == '^'
					| currChar == '*'
					| currChar == '/'
					| currChar == '+'
					| currChar == '-'
					| currChar == ' '
					| currChar == '	'
					| currChar == '\n'
					| currChar == '>'
					| currChar == '<'
					| currChar == '=')
				return false;

		}

		// The string is a valid name
		return true;
	}
}
