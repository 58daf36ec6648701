/*
 * Two helpers that play animations from the app's anim resources, one on a RecyclerView's items
 * and one on a single view.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;

public class AnimationUtil {
    /**
     * Only installs the controller, at 600 ms; it plays on the list's next layout.
     */
    public static void animate(Context context, RecyclerView recyclerView) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.eg_layout_animation_from_bottom);
        controller.getAnimation().setDuration(600);
        recyclerView.setLayoutAnimation(controller);
    }

    /**
     * Starts zoom_in on the view at once.
     */
    public static void animate(Context context, View view) {
        Animation animation = AnimationUtils.loadAnimation(context,  R.anim.zoom_in);
        view.startAnimation(animation);
    }
}
