/*
 * Holds an int value whose setValue runs overridable change hooks around the update, with a
 * changing flag set meanwhile.
 */
package unnamed;

public abstract class Component {

	public int value, previousValue;
	public boolean changing;

	public Component() {
		
	}

	//some methods
	//------------------------------------
	
	public void update() {
	}
	
	public void onChanged(int newValue) {
		
	}
	
	public void onChanging(int newValue) {
		
	}
	
	public void setValue(int newValue) {
		changing = true;
		onChanging(value);
		previousValue = value;
		// onChanged runs before value is assigned, so overrides still read the old value.
		onChanged(newValue);
		value = newValue;
		changing = false;
	}
	

	
}
