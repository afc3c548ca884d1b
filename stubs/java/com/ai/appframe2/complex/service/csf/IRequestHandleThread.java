package com.ai.appframe2.complex.service.csf;

/**
 * Stand-in for the outside appframe2 interface of a thread that handles requests.
 * Only the member this project calls is declared.
 */
public interface IRequestHandleThread {
    void setRequestTask(IRequestTask task);
}
