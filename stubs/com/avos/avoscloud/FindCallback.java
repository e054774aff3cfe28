// Stand-in for LeanCloud's FindCallback (not served by any registry): called once on the main thread,
// e == null on success.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
