// Stand-in for the cloud SDK: the answer to a call that returns nothing.
package com.accloud.cloudservice;

import com.accloud.service.ACException;

/** Answered once, on the main thread: success() or error(e). */
public interface VoidCallback {

	void success();

	void error(ACException e);
}
