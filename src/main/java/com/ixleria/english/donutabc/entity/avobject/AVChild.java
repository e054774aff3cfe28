/*
 * Maps the cloud class "Child" to an AVObject subclass and names its keys. It also converts the
 * integer stored under the gender key of an AVUser to and from a Gender value.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("Child")
public class AVChild extends AVObject {
    public final static String CLASS = "Child";
    public final static String ID = "objectId";
    public final static String GENDER = "gender";
    public final static String NICKNAME = "nickname";
    public final static String HEAD = "head";
    public final static String BIRTHDAY = "birthday";
    public final static String MY_COURSE = "myCourse";
    public final static String CHILD_REPORT = "childReport";

    public enum Gender {
        Male(0),
        Female(1);
        int value;

        Gender(int value) {
            this.value = value;
        }

        /**
         * Indexes values() by the stored number. This works because each constant's value equals
         * its position: 0 gives Male and 1 gives Female, while any other number throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Gender fromInt(int index) {
            return values()[index];
        }

        public int getValue() {
            return value;
        }
    }

    public static Gender getGender(AVUser user) {
        int genderInt = user.getInt(GENDER);
        return Gender.fromInt(genderInt);
    }

    public static void setGender(AVUser user, Gender gender) {
        user.put(GENDER, gender.getValue());
    }

}
