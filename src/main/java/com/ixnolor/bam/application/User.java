package com.ixnolor.bam.application;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

/**
 * Who a log belongs to; a log of the user "Removable" may be taken away by the client.
 */
public class User implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final String mName;

	public User(String aName) {
		mName = aName;
	}

	public boolean equals(Object anObject) {
		return anObject instanceof User && mName.equals(((User) anObject).mName);
	}

	public int hashCode() {
		return mName.hashCode();
	}

	public String toString() {
		return mName;
	}
}
