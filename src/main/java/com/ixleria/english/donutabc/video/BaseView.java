/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.ixleria.english.donutabc.video;

public abstract class BaseView {
}
