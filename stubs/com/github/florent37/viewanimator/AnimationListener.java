// Stand-in for florent37's ViewAnimator AnimationListener (not served by any registry): start/stop hooks of a chain.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }
}
