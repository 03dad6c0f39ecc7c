package com.alnedex.hmreader.app.event;

/**
 * The signed-in account changed; enabled tells whether one is signed in now.
 */
public class AccountChangeEvent extends FlagEvent {

    /**
     * The flag goes unchanged to FlagEvent; true means signed in now.
     */
    public AccountChangeEvent(boolean enabled) {
        super(enabled);
    }
}
