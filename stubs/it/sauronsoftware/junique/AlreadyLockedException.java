/*
 * Stand-in for the JUnique library (not served by the registry): thrown by JUnique.acquireLock
 * when another process of this machine holds the id.
 */
package it.sauronsoftware.junique;

public class AlreadyLockedException extends Exception {
	public AlreadyLockedException(String id) {
		super(id);
	}
}
