/*
 * Player kinds; STREAM is the only value.
 */
package com.brivatro.biblie.reina.valera1960;

/** Kind of player a screen prefers. */
public enum PlayerType {
	STREAM
}
