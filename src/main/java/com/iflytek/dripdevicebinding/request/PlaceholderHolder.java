package com.iflytek.dripdevicebinding.request;

/**
 * placeHolder.
 */
class PlaceholderHolder {

}
