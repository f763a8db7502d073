package com.velteno.beetlebreaker.bbengine;

/**
 * An edge of the mine-chain graph: the named connector between two eggs.
 */
public class GraphRib {

	/**
	 * The vertex names are public and can be changed. The rib name is fixed once the object is
	 * built.
	 */
	public String vertex1;
	public String vertex2;
	private final String ribName;

	public GraphRib(String ribName, String vertex1, String vertex2) {
		this.ribName = ribName;
		this.vertex1 = vertex1;
		this.vertex2 = vertex2;
	}

	public String getRibName() {
		return ribName;
	}

	public String getVertex1() {
		return vertex1;
	}

	public String getVertex2() {
		return vertex2;
	}
}
