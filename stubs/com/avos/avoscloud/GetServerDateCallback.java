// Stand-in for LeanCloud's GetServerDateCallback (not served by any registry): called once on the
// main thread, e == null on success.
package com.avos.avoscloud;

import java.util.Date;

public abstract class GetServerDateCallback {
    public abstract void done(Date date, AVException e);
}
