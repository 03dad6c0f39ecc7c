package com.iflytek.mobileapm.agent.facade;

/** An agent the facade can drive. */
public interface ApmAgent extends ApmController {
}
