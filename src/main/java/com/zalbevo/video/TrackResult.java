/*
 * Holds three plain fields, a status number, a message and a track id, with no behavior of its
 * own.
 */
package com.zalbevo.video;

final class TrackResult {
	int status;
	String msg;
	String trackId;
}
