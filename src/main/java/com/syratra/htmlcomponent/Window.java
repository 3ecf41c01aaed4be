/*
 * Holds the HTMLPage this window shows.
 */
package com.syratra.htmlcomponent;

public class Window {
	private HTMLPage page;

	public HTMLPage getPage() {
		return page;
	}

	public void setPage(HTMLPage page) {
		this.page = page;
	}
}
