/*
 * Model contract supplying the tab markup that HTMLTabComponent inserts for #tabs#.
 */
package com.syratra.htmlcomponent;

public interface HTMLTabModel extends HTMLBasicModel{
    
	public String getTabs();

}
