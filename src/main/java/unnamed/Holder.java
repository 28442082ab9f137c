/*
 * Holds one ForumCallback reference, which the constructor leaves null.
 */
package unnamed;

import QQForum.ForumCallback;

import java.util.Vector;

public final class Holder {
	public ForumCallback callback;
	public Holder()
	{
		new Vector();
		callback = null;
	}
}
