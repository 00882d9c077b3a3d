/*
 * Declares one static method with an empty body; calling it does nothing.
 */
package com.syvitia.note.core.dao.helper;

public class Test {

	public static final void testCreateUnion() {
	}

}
