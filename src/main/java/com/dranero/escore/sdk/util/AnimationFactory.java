/*
 * Builds view animations for showing and hiding content; each lasts 2500 ms and is wrapped in its
 * own AnimationSet. The constructor fills two lists in matching order, so indexes 0 to 3 pair the
 * fade, vertical slide, horizontal slide and zoom entrances with their exits. Callers read the
 * lists through the getters. Distances come from DeviceInfo, as dp converted to pixels or as the
 * screen width, so each factory is sized for the context it was built with.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class AnimationFactory {

	public ArrayList getShowAnimations() {
		return showAnimations;
	}


	public ArrayList getHideAnimations() {
		return hideAnimations;
	}

	/**
	 * Field initializers run before the constructor body, so this list exists when the constructor
	 * adds to it; hideAnimations is instead created in the constructor.
	 */
	private ArrayList showAnimations = new ArrayList();

	private ArrayList hideAnimations;

	public AnimationFactory(Context context) {
		showAnimations.add(fadeIn(context));
		showAnimations.add(slideInFromBottom(context));
		showAnimations.add(slideInFromRight(context));
		showAnimations.add(zoomIn(context));

		hideAnimations = new ArrayList();
		hideAnimations.add(fadeOut(context));
		hideAnimations.add(slideOutToBottom(context));
		hideAnimations.add(slideOutToLeft(context));
		hideAnimations.add(zoomOut(context));
	}

	public AnimationSet fadeIn(Context context) {
		final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(2500);
		// Passing true makes the set's children share its interpolator.
		final AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(animation);
		return animationset;
	}

	public AnimationSet fadeOut(Context context) {
		final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(2500);
		final AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(animation);
		return animationset;
	}

	/**
	 * Starts 126 dp below the view's layout position and moves up to it.
	 */
	public AnimationSet slideInFromBottom(Context context) {
		final Animation animation = new TranslateAnimation(0.0f, 0.0f,
				DeviceInfo.dpToPx(context, 126), 0.0f);
		animation.setDuration(2500);
		final AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(animation);
		return animationset;
	}

	/**
	 * Moves from the layout position to 126 dp above it, because a negative y delta is upward in
	 * view coordinates.
	 */
	public AnimationSet slideOutToBottom(Context context) {
		final Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				-DeviceInfo.dpToPx(context, 126));
		animation.setDuration(2500);
		final AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(animation);
		return animationset;
	}

	/**
	 * Starts one screen width to the right, fully off screen for a view at x 0, and slides into
	 * place.
	 */
	public AnimationSet slideInFromRight(Context context) {
		final Animation animation = new TranslateAnimation(DeviceInfo
				.getScreenWidth(context).intValue(), 0.0f, 0.0f, 0.0f);
		animation.setDuration(2500);
		final AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(animation);
		return animationset;
	}

	/**
	 * Moves left by one screen width.
	 */
	public AnimationSet slideOutToLeft(Context context) {
		TranslateAnimation animation = new TranslateAnimation(0.0f,
				-DeviceInfo.getScreenWidth(context).intValue(), 0.0f, 0.0f);
		animation.setDuration(2500);
		final AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(animation);
		return animationset;
	}

	public AnimationSet zoomIn(Context context) {
		final AlphaAnimation alphaanimation = new AlphaAnimation(0.0f, 1.0f);
		alphaanimation.setDuration(2500);
		// Shrinks from twice normal size to normal size about the view's center, with the 0.5
		// pivots relative to the view itself, while fading in.
		final ScaleAnimation scaleanimation = new ScaleAnimation(2.0f, 1.0f,
				2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleanimation.setDuration(2500);
		final AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(alphaanimation);
		animationset.addAnimation(scaleanimation);
		return animationset;
	}

	public AnimationSet zoomOut(Context context) {
		final AlphaAnimation alphaanimation = new AlphaAnimation(1.0f, 0.0f);
		alphaanimation.setDuration(2500);
		// Shrinks to nothing toward the view's top-left corner, because this constructor takes
		// absolute pivot coordinates, here 0 and 0.
		final ScaleAnimation scaleanimation = new ScaleAnimation(1.0f, 0.0f,
				1.0f, 0.0f, 0.0f, 0.0f);
		scaleanimation.setDuration(2500);
		final AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(alphaanimation);
		animationset.addAnimation(scaleanimation);
		return animationset;
	}
}
