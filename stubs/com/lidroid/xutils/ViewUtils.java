// Stand-in for xUtils 2's ViewUtils (not served by any registry): by reflection, fills the
// @ViewInject fields of an activity, view, fragment or view holder (its own and inherited ones)
// with the views of those ids, and binds @OnClick, @OnLongClick and @OnItemSelected methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        // Unlike xUtils, this stub reads no @ContentView, so the activity must set its own content
        // view before this call or the ids will not be found.
        inject(activity, activity, null);
    }

    public static void inject(View view) {
        inject(view, null, view);
    }

    public static void inject(Object handler, View root) {
        inject(handler, null, root);
    }

    private static void inject(Object handler, Activity activity, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) {
                    continue;
                }
                View v = find(activity, root, vi.value());
                if (v == null) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(handler, v);
                } catch (Exception e) {
                    Log.e(TAG, "cannot inject " + c.getName() + "." + f.getName(), e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick click = m.getAnnotation(OnClick.class);
                OnLongClick longClick = m.getAnnotation(OnLongClick.class);
                OnItemSelected selected = m.getAnnotation(OnItemSelected.class);
                if (click == null && longClick == null && selected == null) {
                    continue;
                }
                m.setAccessible(true);
                final Object target = handler;
                for (int id : click != null ? click.value() : new int[0]) {
                    View v = find(activity, root, id);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                call(m, target, view);
                            }
                        });
                    }
                }
                for (int id : longClick != null ? longClick.value() : new int[0]) {
                    View v = find(activity, root, id);
                    if (v != null) {
                        v.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                Object r = call(m, target, view);
                                return !(r instanceof Boolean) || (Boolean) r;
                            }
                        });
                    }
                }
                for (int id : selected != null ? selected.value() : new int[0]) {
                    View v = find(activity, root, id);
                    if (v instanceof AdapterView) {
                        ((AdapterView<?>) v).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                                call(m, target, parent, view, position, rowId);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("javax.")
                || n.startsWith("com.android.");
    }

    private static View find(Activity activity, View root, int id) {
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    /** Calls the handler method with as many of the event's arguments as it takes. */
    private static Object call(Method m, Object target, Object... args) {
        Object[] a = new Object[m.getParameterTypes().length];
        System.arraycopy(args, 0, a, 0, Math.min(a.length, args.length));
        try {
            return m.invoke(target, a);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
