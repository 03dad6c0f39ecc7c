/*
 * Stateless object created once at class load. getInstance returns that single instance and never
 * builds another while the field is set.
 */
package com.iflytek.lab.util.rx;

public class RxVoid {
    private static RxVoid instance = new RxVoid();

    private RxVoid() {

    }

    public static RxVoid getInstance() {
        if (instance == null) {
            synchronized (RxVoid.class) {
                if (instance == null) {
                    instance = new RxVoid();
                }
            }
        }
        return instance;
    }
}
