/*
 * Lists the stages of a module connection, from absent through dying.
 */
package cz.sellania.mibcm.internal.module;

public enum ModuleConnectionState {
	NOT_EXIST, CONNECTING, READING_FROM_TCP, CONNECTION_WITH_EXLAP_SERVICE_ESTABLISHED, CLEANING, WAITING_FOR_NEXT_CONNECT, WAITING_FOR_OUTSIDE_EVENT, DYING;
}
