// Stand-in for LeanCloud's CountCallback (not served by any registry): called once on the main thread,
// e == null on success.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
