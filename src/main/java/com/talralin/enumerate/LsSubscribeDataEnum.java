/*
 * Four subscription target kinds; INVALID comes first, so its ordinal is zero.
 */
package com.talralin.enumerate;

public enum LsSubscribeDataEnum {
    INVALID,

    TAG,
    GROUP,
    MAP;
}
