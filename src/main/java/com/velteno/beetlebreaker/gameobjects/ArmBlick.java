package com.velteno.beetlebreaker.gameobjects;

/**
 * Object that represents the arena collision in the level Arm
 */

public class ArmBlick extends GameObject {

	/**
	 * Basic constructor 
	 * @param name name of the object
	 * @param skinName name of the image in the atlas used as a skin, <code>null</code> for no skin
	 * @param addToRoot whether the object is added to the root
	 */
	public ArmBlick(String name, String skinName, boolean addToRoot) {
		// Adds no behaviour; the type lets arena collision pieces be told apart from other game
		// objects.
		super(name, skinName, addToRoot);
	}
	
}
