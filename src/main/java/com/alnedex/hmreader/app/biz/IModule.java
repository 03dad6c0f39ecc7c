package com.alnedex.hmreader.app.biz;

/**
 * A business module that ModuleRegistry creates by name and initializes once.
 */
public interface IModule extends ChargeSupport {
}
