package com.facebook.model;

/**
 * Stand-in for the Facebook SDK's user.
 */
public interface GraphUser {
	String getId();

	String getName();
}
