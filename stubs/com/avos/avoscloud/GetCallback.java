// Stand-in for LeanCloud's GetCallback (not served by any registry): called once on the main thread,
// e == null on success.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
