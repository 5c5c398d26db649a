package com.milavia.sdk.base.interfaces;

/**
 * Turns an input value into an output value.
 */
public interface IDataProcessing<I, O> {

	O callback(I input);
}
