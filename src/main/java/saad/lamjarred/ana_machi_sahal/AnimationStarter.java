package saad.lamjarred.ana_machi_sahal;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * A task which starts an animation on a view.
 */
final class AnimationStarter implements Runnable {
    /**
     * The view is held weakly so a pending task does not keep it, and its activity, alive.
     */
    private final WeakReference viewRef;
    private final Animation animation;

    /**
     * Construct with the given view and animation.
     *
     * @param view
     *     the view to animate, held weakly
     * @param animation
     *     the animation to start
     */
    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    /**
     * Starts the animation, if its view still exists and is not gone.
     */
    @Override
    public final void run() {
    	
        View view = (View) viewRef.get();
        Animation localAnimation = animation;
        
        // The animation is skipped if the view was collected, the animation is null, or the view
        // is GONE; INVISIBLE views still animate.
        if ((view != null) && (localAnimation != null) && 
                view.getVisibility() != View.GONE) {
        	
            view.startAnimation(localAnimation);
        }
    }
}
