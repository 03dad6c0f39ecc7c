package com.iflytek.lab.util;

/**
 * The app-wide executors that AppExecutorInstance hands out; nothing in the app asks it for one
 * yet.
 */
public class AppExecutors {
}
