package com.ai.appframe2.complex.service.csf;

/**
 * Stand-in for the outside appframe2 interface of a request task bound to a request thread.
 * Only what this project calls is declared: nothing; it marks the task type.
 */
public interface IRequestTask {
}
