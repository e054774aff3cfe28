// Stand-in for LeanCloud's @AVClassName (not served by any registry): the cloud class name of an
// AVObject subclass, read by AVObject.registerSubclass.
package com.avos.avoscloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVClassName {
    String value();
}
