/*
 * Holds one face name, set once in the constructor and read back.
 */
package com.syratra.website.chatroom;

public class Face{
	
	private String name=null;

	public Face(String name)
	{
		this.name=name;

	}


	public String getName() {
		return name;
	}
}
