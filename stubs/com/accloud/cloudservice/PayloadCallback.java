// Stand-in for the cloud SDK: the answer to a call that returns a value.
package com.accloud.cloudservice;

import com.accloud.service.ACException;

/** Answered once, on the main thread: success(value) or error(e). */
public interface PayloadCallback<T> {

	void success(T value);

	void error(ACException e);
}
