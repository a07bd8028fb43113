// Stand-in for android.test.AndroidTestCase, the device test host that android-all lacks: it only holds the Context a test runs with.
package android.test;

import android.content.Context;

public class AndroidTestCase {
	protected Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
