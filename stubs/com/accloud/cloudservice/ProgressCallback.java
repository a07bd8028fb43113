// Stand-in for the cloud SDK: upload progress.
package com.accloud.cloudservice;

/** Told the percentage of an upload done (the local cloud writes a file at once: 100). */
public interface ProgressCallback {

	void progress(double percent);
}
