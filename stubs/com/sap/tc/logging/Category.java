/*
 * Stand-in for the logging library's Category (outside code, not served): a log source for
 * administrators, named by a path starting with "/".
 */
package com.sap.tc.logging;

public class Category extends LogController {

	private Category(String name) {
		super(name);
	}

	public static Category getCategory(String name) {
		return new Category(name);
	}
}
