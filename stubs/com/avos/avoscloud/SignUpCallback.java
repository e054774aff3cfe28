// Stand-in for LeanCloud's SignUpCallback (not served by any registry): called once on the main thread,
// e == null on success.
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
