/*
 * A three-valued flag: FALSE, TRUE, or UNDEFINED for neither.
 */
package com.iflytek.lab.bean;

public enum Boolean3 {
    FALSE,
    TRUE,
    UNDEFINED
}
