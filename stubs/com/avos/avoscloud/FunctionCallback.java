// Stand-in for LeanCloud's FunctionCallback (not served by any registry): called once on the main thread,
// e == null on success.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T object, AVException e);
}
