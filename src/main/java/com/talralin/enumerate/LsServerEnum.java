/*
 * Server choice; when BLUEIOT, the data classes print tag ids in hexadecimal.
 */
package com.talralin.enumerate;

public enum LsServerEnum {
    INVALID,

    LOCALSENSE,
    BLUEIOT;//定制平台

}
