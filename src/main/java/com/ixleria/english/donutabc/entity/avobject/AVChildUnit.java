/*
 * Typed handle for the ChildUnit cloud class. The annotation binds the subclass to that class
 * name, and the constants are the field keys for get and put calls, so each key is spelled once.
 * It adds no methods; values are read through AVObject's generic getters, as ChildUnitDBModel does
 * with the same literal names.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * The annotation name must match CLASS. Each constant is a field key on the ChildUnit cloud class:
 * one unit of a child's course (steps p1..p10 done or not, stars, completions), linked from
 * ChildCourse through the unitInfo relation.
 */
@AVClassName("ChildUnit")
public class AVChildUnit extends AVObject {
    public final static String CLASS = "ChildUnit";
    /**
     * objectId is the built-in key that every cloud object carries, not a field specific to this
     * class.
     */
    public final static String ID = "objectId";
    public final static String UNIT_NUM = "unitNum";
    public final static String STAR_NUM = "starNum";
    public final static String COMPLETE_NUM = "completeNum";
    public final static String P1 = "p1";
    public final static String P2 = "p2";
    public final static String P3 = "p3";
    public final static String P4 = "p4";
    public final static String P5 = "p5";
    public final static String P6 = "p6";
    public final static String P7 = "p7";
    public final static String P8 = "p8";
    public final static String P9 = "p9";
    public final static String P10 = "p10";
}
