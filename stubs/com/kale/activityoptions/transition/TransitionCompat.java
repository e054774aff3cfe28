// Stand-in for kale's TransitionCompat (not served by any registry): moves and scales each shared
// view of the started activity from the bounds of its source view into place, and back before
// finishing; the listener set before startTransition gets each step.
package com.kale.activityoptions.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.kale.activityoptions.ActivityOptionsCompatICS;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class TransitionCompat {

    public interface ViewAnimationListener {
        void onInitAnimationViews(View view, int id);

        void onViewAnimationStart(View view, Animator animator);

        void onViewAnimationUpdate(View view, ValueAnimator animator, float fraction);

        void onViewAnimationEnd(View view, Animator animator);

        void onViewAnimationCancel(View view, Animator animator);
    }

    /** Settings taken by the next startTransition. */
    private static long animDuration = 300;
    private static TimeInterpolator timeInterpolator;
    private static ViewAnimationListener animListener;

    /** One shared view of an activity and the screen bounds of its source. */
    private static class Shared {
        View view;
        int id;
        int[] from;
    }

    private static class State {
        final List<Shared> shared = new ArrayList<Shared>();
        long duration;
        TimeInterpolator interpolator;
        ViewAnimationListener listener;
    }

    private static final WeakHashMap<Activity, State> states = new WeakHashMap<Activity, State>();

    public static void setAnimDuration(long duration) {
        animDuration = duration;
    }

    public static void setTimeInterpolator(TimeInterpolator interpolator) {
        timeInterpolator = interpolator;
    }

    public static void addViewAnimListener(ViewAnimationListener listener) {
        animListener = listener;
    }

    /** Call after setContentView: plays the enter animation of the shared views once laid out. */
    public static void startTransition(Activity activity, int layoutResId) {
        State state = new State();
        state.duration = animDuration;
        state.interpolator = timeInterpolator;
        state.listener = animListener;
        animListener = null;
        Intent intent = activity.getIntent();
        int[] ids = intent.getIntArrayExtra(ActivityOptionsCompatICS.KEY_IDS);
        int[] bounds = intent.getIntArrayExtra(ActivityOptionsCompatICS.KEY_BOUNDS);
        if (ids != null && bounds != null) {
            for (int i = 0; i < ids.length; i++) {
                View view = activity.findViewById(ids[i]);
                if (view != null) {
                    Shared s = new Shared();
                    s.view = view;
                    s.id = ids[i];
                    s.from = new int[]{bounds[i * 4], bounds[i * 4 + 1], bounds[i * 4 + 2], bounds[i * 4 + 3]};
                    state.shared.add(s);
                }
            }
        }
        states.put(activity, state);
        for (final Shared s : state.shared) {
            if (state.listener != null) {
                state.listener.onInitAnimationViews(s.view, s.id);
            }
            final State st = state;
            s.view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    s.view.getViewTreeObserver().removeOnPreDrawListener(this);
                    play(st, s, true, null);
                    return true;
                }
            });
        }
    }

    /** Plays the shared views back to their sources, then finishes the activity. */
    public static void finishAfterTransition(final Activity activity) {
        State state = states.remove(activity);
        if (state == null || state.shared.isEmpty()) {
            activity.finish();
            return;
        }
        final int[] left = {state.shared.size()};
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (--left[0] == 0) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        };
        for (Shared s : state.shared) {
            if (state.listener != null) {
                state.listener.onInitAnimationViews(s.view, s.id);
            }
            play(state, s, false, done);
        }
    }

    /** Animates between the source bounds (progress 0) and the view's own place (1). */
    private static void play(final State state, final Shared s, final boolean enter, final Runnable done) {
        final View view = s.view;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        final float dx = s.from[0] - (location[0] - view.getTranslationX());
        final float dy = s.from[1] - (location[1] - view.getTranslationY());
        final float sx = view.getWidth() > 0 && s.from[2] > 0 ? s.from[2] / (float) view.getWidth() : 1f;
        final float sy = view.getHeight() > 0 && s.from[3] > 0 ? s.from[3] / (float) view.getHeight() : 1f;
        final ViewAnimationListener listener = state.listener;
        ValueAnimator animator = enter ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(state.duration);
        if (state.interpolator != null) {
            animator.setInterpolator(state.interpolator);
        }
        view.setPivotX(0);
        view.setPivotY(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = (Float) animation.getAnimatedValue();
                view.setTranslationX(dx * (1 - p));
                view.setTranslationY(dy * (1 - p));
                view.setScaleX(sx + (1 - sx) * p);
                view.setScaleY(sy + (1 - sy) * p);
                if (listener != null) {
                    listener.onViewAnimationUpdate(view, animation, animation.getAnimatedFraction());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onViewAnimationStart(view, animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onViewAnimationCancel(view, animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (enter) {
                    view.setPivotX(view.getWidth() / 2f);
                    view.setPivotY(view.getHeight() / 2f);
                }
                if (listener != null) {
                    listener.onViewAnimationEnd(view, animation);
                }
                if (done != null) {
                    done.run();
                }
            }
        });
        animator.start();
    }
}
