/*
 * Websocket connection states; INVALID is declared last, so its ordinal is three.
 */
package com.talralin.enumerate;

public enum LsWebsocketStateEnum {

    CONNECTED,
    CLOSED,
    ERROR,

    INVALID;

}
