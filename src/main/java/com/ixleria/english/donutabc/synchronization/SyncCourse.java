/*
 * Merges the child's course and unit progress between the server and the local database by
 * keeping, for every level and unit, the element-wise maximum of both sides. doSync gathers the
 * server courses with their units, then the local course rows and unit rows, into Level and Unit
 * entries keyed by level and unit number. The two save steps then write back only what differs.
 * doSync must run first on the same instance, because it clears and refills levels and child,
 * which both save steps read. A second entry with the same level or unit number on one side is
 * ignored.
 */
package com.ixleria.english.donutabc.synchronization;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.ixleria.english.donutabc.entity.avobject.AVChildUnit;
import com.ixleria.english.donutabc.service.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Course and unit progress of the child (ChildCourse and its ChildUnit relation unitInfo, against
 * ChildCourseDBModel and ChildUnitDBModel). Progress only grows, so both sides end with the larger
 * of each count and step flag.
 */
public class SyncCourse extends SyncInterface {

    /**
     * Order matters: indexes 0 to 2 are the sentence total, the word total and the completed
     * units. read(ChildCourseDBModel) and the ChildCourseDBModel constructor call in
     * doSaveToDataBase rely on this same order.
     */
    private static final String[] COURSE_KEYS = {AVChildCourse.SENTENCE_TOTAL_NUM, AVChildCourse.WORD_TOTAL_NUM,
            AVChildCourse.COMPLETE_UNIT_NUM};
    /**
     * Twelve entries: indexes 0 to 9 are P1 to P10, 10 is the star count and 11 the completed
     * count. read(ChildUnitDBModel) and the setters in doSaveToDataBase use this same order.
     */
    private static final String[] UNIT_KEYS = {AVChildUnit.P1, AVChildUnit.P2, AVChildUnit.P3, AVChildUnit.P4,
            AVChildUnit.P5, AVChildUnit.P6, AVChildUnit.P7, AVChildUnit.P8, AVChildUnit.P9, AVChildUnit.P10,
            AVChildUnit.STAR_NUM, AVChildUnit.COMPLETE_NUM};

    /** One course level on both sides; server objects and local rows may be null. */
    private static class Level {
        int levelNum;
        AVChildCourse course;
        ChildCourseDBModel row;
        /**
         * Merged maximum of both sides, starting at 0, so a side that lacks this level adds
         * nothing.
         */
        int[] values = new int[COURSE_KEYS.length];
        /**
         * LinkedHashMap keeps the units in the order they were first seen, which is also the order
         * in which they are saved later.
         */
        Map<Integer, Unit> units = new LinkedHashMap<Integer, Unit>();
    }

    private static class Unit {
        int unitNum;
        AVChildUnit unit;
        ChildUnitDBModel row;
        int[] values = new int[UNIT_KEYS.length];
    }

    private AVChild child;
    private final List<Level> levels = new ArrayList<Level>();

    /**
     * Works in place, element by element: into {2,5,0} with values {3,1,0} becomes {3,5,0}. The
     * loop runs over into's length, so values must be at least as long.
     */
    private static void max(int[] into, int[] values) {
        for (int i = 0; i < into.length; i++) into[i] = Math.max(into[i], values[i]);
    }

    private static int[] read(AVObject o, String[] keys) {
        int[] v = new int[keys.length];
        for (int i = 0; i < keys.length; i++) v[i] = o.getInt(keys[i]);
        return v;
    }

    private static int[] read(ChildUnitDBModel m) {
        return new int[]{m.getP1(), m.getP2(), m.getP3(), m.getP4(), m.getP5(), m.getP6(), m.getP7(), m.getP8(),
                m.getP9(), m.getP10(), m.getStarNum(), m.getCompleteNum()};
    }

    private static int[] read(ChildCourseDBModel m) {
        return new int[]{m.getSentenceTotalNum(), m.getWordTotalNum(), m.getCompleteUnitNum()};
    }

    /**
     * Linear search. If the level is absent, a new Level is created and appended, so callers
     * always get a non-null entry and levels keeps the order of first appearance.
     */
    private Level level(int levelNum) {
        for (Level l : levels) if (l.levelNum == levelNum) return l;
        Level l = new Level();
        l.levelNum = levelNum;
        levels.add(l);
        return l;
    }

    /**
     * Same get-or-create pattern for a unit within one level, keyed by unit number.
     */
    private static Unit unit(Level level, int unitNum) {
        Unit u = level.units.get(unitNum);
        if (u == null) {
            u = new Unit();
            u.unitNum = unitNum;
            level.units.put(unitNum, u);
        }
        return u;
    }

    @Override
    protected void doSync() throws Exception {
        // Reset so that an instance used again does not carry entries or a child over from an
        // earlier run.
        levels.clear();
        child = null;
        AVUser user = AVUser.getCurrentUser();
        // Anonymous or missing users skip the sync.
        if (user == null || user.isAnonymous() || user.getObjectId() == null) {
            return;
        }
        child = UserService.getUserChild(user);
        // Blocking network query through the child's MY_COURSE relation, which is why run() has to
        // stay off the main thread.
        List<AVChildCourse> courses = child.getRelation(AVChild.MY_COURSE).getQuery(AVChildCourse.class).find();
        for (AVChildCourse course : courses) {
            Level l = level(course.getInt(AVChildCourse.LEVEL_NUM));
            // If two server courses share a level number, only the first is merged and later
            // updated; the second is skipped.
            if (l.course != null) continue;
            l.course = course;
            max(l.values, read(course, COURSE_KEYS));
            for (AVChildUnit u : course.getRelation(AVChildCourse.UNIT_INFO).getQuery(AVChildUnit.class).find()) {
                Unit unit = unit(l, u.getInt(AVChildUnit.UNIT_NUM));
                // Likewise, only the first server unit with a given unit number is kept for a
                // level.
                if (unit.unit != null) continue;
                unit.unit = u;
                max(unit.values, read(u, UNIT_KEYS));
            }
        }
        ChildCourseDBControl courseControl = ChildCourseDBControl.getInstanc();
        ChildUnitDBControl unitControl = ChildUnitDBControl.getInstanc();
        // Levels 1 to 6 are always checked for local unit rows, even when no course row exists for
        // them. The TreeSet gives ascending order without duplicates.
        TreeSet<Integer> levelNums = new TreeSet<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6));
        List<ChildCourseDBModel> rows = courseControl.findChildCouse();
        if (rows != null) {
            for (ChildCourseDBModel row : rows) {
                Level l = level(row.getLevelNum());
                if (l.row != null) continue;
                l.row = row;
                max(l.values, read(row));
                levelNums.add(row.getLevelNum());
            }
        }
        // Levels found only on the server are added as well, so their local unit rows are matched
        // too.
        for (Level l : levels) levelNums.add(l.levelNum);
        for (int levelNum : levelNums) {
            List<ChildUnitDBModel> unitRows = unitControl.findChildUnitsByLevel(levelNum);
            // Levels with no local unit rows are skipped before level() is called, so no empty
            // Level is created for them here.
            if (unitRows == null || unitRows.isEmpty()) continue;
            Level l = level(levelNum);
            for (ChildUnitDBModel row : unitRows) {
                Unit unit = unit(l, row.getUnitNum());
                if (unit.row != null) continue;
                unit.row = row;
                max(unit.values, read(row));
            }
        }
    }

    @Override
    protected void doSaveToDataBase() throws Exception {
        ChildCourseDBControl courseControl = ChildCourseDBControl.getInstanc();
        ChildUnitDBControl unitControl = ChildUnitDBControl.getInstanc();
        for (Level l : levels) {
            int[] v = l.values;
            // No local row yet, so one is inserted. The constructor takes the sentence total, the
            // level, the word total and the completed units, in that order.
            if (l.row == null) {
                courseControl.save(new ChildCourseDBModel(v[0], l.levelNum, v[1], v[2]));
            } else if (!Arrays.equals(read(l.row), v)) {
                l.row.setSentenceTotalNum(v[0]);
                l.row.setWordTotalNum(v[1]);
                l.row.setCompleteUnitNum(v[2]);
                courseControl.update(l.row);
            }
            for (Unit u : l.units.values()) {
                int[] p = u.values;
                // The arguments are P1 to P10, the unit number, the star count, the completed
                // count and the level number.
                if (u.row == null) {
                    unitControl.save(new ChildUnitDBModel(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9],
                            u.unitNum, p[10], p[11], l.levelNum));
                } else if (!Arrays.equals(read(u.row), p)) {
                    ChildUnitDBModel m = u.row;
                    m.setP1(p[0]);
                    m.setP2(p[1]);
                    m.setP3(p[2]);
                    m.setP4(p[3]);
                    m.setP5(p[4]);
                    m.setP6(p[5]);
                    m.setP7(p[6]);
                    m.setP8(p[7]);
                    m.setP9(p[8]);
                    m.setP10(p[9]);
                    m.setStarNum(p[10]);
                    m.setCompleteNum(p[11]);
                    unitControl.update(m);
                }
            }
        }
    }

    @Override
    protected void doSaveToServer() throws Exception {
        // child is null when doSync returned early for an anonymous or missing user, so nothing is
        // uploaded.
        if (child == null) {
            return;
        }
        boolean childChanged = false;
        for (Level l : levels) {
            AVChildCourse course = l.course;
            // A new course always counts as changed; an existing one only when its stored counts
            // differ from the merged ones.
            boolean courseChanged = course == null || !Arrays.equals(read(course, COURSE_KEYS), l.values);
            if (course == null) {
                course = new AVChildCourse();
                course.put(AVChildCourse.LEVEL_NUM, l.levelNum);
                course.put(AVChildCourse.CHILD_ID, child.getObjectId());
            }
            // The merged values are put even on an unchanged course. They equal what it already
            // holds, and the course is saved only when courseChanged is set.
            for (int i = 0; i < COURSE_KEYS.length; i++) course.put(COURSE_KEYS[i], l.values[i]);
            for (Unit u : l.units.values()) {
                AVChildUnit unit = u.unit;
                // Server units that already hold the merged values are skipped.
                if (unit != null && Arrays.equals(read(unit, UNIT_KEYS), u.values)) continue;
                if (unit == null) {
                    unit = new AVChildUnit();
                    unit.put(AVChildUnit.UNIT_NUM, u.unitNum);
                }
                for (int i = 0; i < UNIT_KEYS.length; i++) unit.put(UNIT_KEYS[i], u.values[i]);
                // The unit is saved before it is added to the relation, so the relation refers to
                // a saved object.
                unit.save();
                if (u.unit == null) {
                    // A new course is saved first so it exists before its relation is changed. It
                    // is saved again below to store the relation.
                    if (course.getObjectId() == null) course.save();
                    course.getRelation(AVChildCourse.UNIT_INFO).add(unit);
                    courseChanged = true;
                }
            }
            if (courseChanged) course.save();
            // Only courses created in this run are linked to the child. The child is saved once,
            // after all levels are done.
            if (l.course == null) {
                child.getRelation(AVChild.MY_COURSE).add(course);
                childChanged = true;
            }
        }
        if (childChanged) {
            child.save();
        }
    }
}
