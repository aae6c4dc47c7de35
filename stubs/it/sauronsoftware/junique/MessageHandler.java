/*
 * Stand-in for the JUnique library (not served by the registry): the one call-back the program
 * uses. Written from its callers in daltaDor/main.java.
 */
package it.sauronsoftware.junique;

public interface MessageHandler {
	String handle(String message);
}
