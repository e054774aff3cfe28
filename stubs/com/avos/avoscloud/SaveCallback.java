// Stand-in for LeanCloud's SaveCallback (not served by any registry): called once on the main thread,
// e == null on success.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
