/*
 * Pairs a short code with an optional payload; the one-argument constructor leaves data null.
 */
package de.dordalix.game;

public final class Event {

    short code;

    Object data;

    public Event( short code ) {
        this.code = code;
    }

    public Event( short code, Object data ) {
        this.code = code;
        this.data = data;
    }
}
