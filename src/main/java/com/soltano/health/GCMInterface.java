/*
 * Declares a single callback that receives a registration id string.
 */
package com.soltano.health;

public interface GCMInterface {
	void mOnRegistered(String regId);
}
