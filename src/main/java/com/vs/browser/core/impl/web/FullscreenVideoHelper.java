/*
 * Shows a page's fullscreen video view over the activity and puts it back when fullscreen ends.
 * enterFullscreen places the view in a reused VideoContainer, adds that container to a tagged
 * decor FrameLayout, then hides system bars and forces landscape through setFullscreen(true).
 * exitFullscreen undoes these steps and tells the WebChromeClient callback that the view is
 * hidden. Playback completion or an error also leads to exitFullscreen. Inside the container, a
 * vertical swipe on the right half of the screen changes music volume, and one on the left half
 * changes window brightness.
 */
package com.vs.browser.core.impl.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.vs.common.util.DeviceUtils;
import com.vs.common.util.DisplayUtils;
import com.vs.browser.core.R;
import com.vs.commonview.progressbar.CircleProgressBar;

public class FullscreenVideoHelper {

	private final Activity activity;
	private FrameLayout.LayoutParams containerParams;
	private Bitmap defaultPoster = null;
	private View customView = null;
	private WebChromeClient.CustomViewCallback customViewCallback = null;
	private VideoView videoView;
	private FrameLayout decorContainer;

	private VideoContainer fullscreenContainer = null;

	private int savedOrientation;
	private int savedUiVisibility;

	private boolean fullscreen = false;
	private boolean orientationChanged = false;

	/**
	 * The activity's window must contain a view tagged "full_video_screen_container". Without it
	 * decorContainer is null, and enterFullscreen and exitFullscreen end in their caught
	 * exceptions.
	 */
	public FullscreenVideoHelper(Activity activity) {
		this.activity = activity;
		Window window = this.activity.getWindow();
		decorContainer = window.getDecorView().findViewWithTag(
				"full_video_screen_container");
		containerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * When enabled is true, the decor's current system UI flags and requested orientation are
	 * saved before anything is changed. Landscape is forced only if the device is not already in
	 * landscape. When enabled is false, the saved UI flags are restored, and portrait is forced
	 * only if this class forced landscape earlier.
	 */
	private void setFullscreen(boolean enabled) {
		this.fullscreen = enabled;
		Window win = activity.getWindow();
		View decor = win.getDecorView();
		WindowManager.LayoutParams winParams = win.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// From KitKat on, IMMERSIVE_STICKY is added so the bars stay hidden after a swipe brings
		// them back briefly.
		final int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				: View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN;
		if (enabled) {
			savedUiVisibility = decor.getSystemUiVisibility();
			winParams.flags |= bits;
			winParams.systemUiVisibility |= uiOptions;
			decor.setSystemUiVisibility(savedUiVisibility | uiOptions);
			savedOrientation = activity.getRequestedOrientation();
			Resources res = activity.getResources();
			int currentOrientation = res.getConfiguration().orientation;
			if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientationChanged = true;
			} else {
				orientationChanged = false;
			}
		} else {
			winParams.flags &= ~bits;
			winParams.systemUiVisibility &= ~uiOptions;
			decor.setSystemUiVisibility(savedUiVisibility);
			if (orientationChanged) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (customView != null) {
				customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		// Window flags are only changed on winParams, so they take effect only here.
		win.setAttributes(winParams);
	}

	/**
	 * Does nothing unless a custom view is shown and fullscreen is on. The window state is
	 * restored first. The container is then detached, and the callback is told the view is hidden.
	 * If a step throws, the later steps are not run and the exception is printed.
	 */
	public void exitFullscreen() {
		try {
			if (customView != null && fullscreen) {
				try {
					customView.setKeepScreenOn(false);
				} catch (SecurityException e) {
				}
				setFullscreen(false);
				decorContainer.removeView(fullscreenContainer);
				customViewCallback.onCustomViewHidden();
				fullscreenContainer.removeView(customView);
				fullscreenContainer.setVisibility(View.GONE);
				fullscreenContainer.restoreBrightness();
				customView = null;
				if (videoView != null) {
					videoView.setOnErrorListener(null);
					videoView.setOnCompletionListener(null);
					videoView = null;
				}
				// This overrides the orientation setFullscreen(false) may have set, and returns to
				// the orientation requested before entering.
				activity.setRequestedOrientation(savedOrientation);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * While a custom view is already shown, a new view is refused at once by calling its
	 * callback's onCustomViewHidden.
	 */
	public void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
		try {
			if (customView != null && callback != null) {
				callback.onCustomViewHidden();
				return;
			}
			try {
				view.setKeepScreenOn(true);
			} catch (SecurityException e) {
			}
			savedOrientation = activity.getRequestedOrientation();
			if (fullscreenContainer == null) {
				fullscreenContainer = new VideoContainer(activity);
			}
			fullscreenContainer.setVisibility(View.VISIBLE);
			fullscreenContainer.bringToFront();
			// The video is inserted at index 0, so the shared progress bar added in initBars stays
			// drawn above it.
			fullscreenContainer.addView(view, 0,containerParams);
			decorContainer.addView(fullscreenContainer, containerParams);
			setFullscreen(true);
			customView = view;
			customViewCallback = callback;
			// The completion and error listeners are attached only when the view is a FrameLayout
			// whose focused child is a VideoView.
			if (view instanceof FrameLayout && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
				videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
				videoView.setOnErrorListener(new ErrorCompletionListener());
				videoView.setOnCompletionListener(new ErrorCompletionListener());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public View getVideoLoadingView() {
		return null;
	}

	public Bitmap getDefaultPoster() {
		// The poster is decoded once and cached. An OutOfMemoryError leaves it null, so the next
		// call tries again.
		if (defaultPoster == null) {
			try {
				defaultPoster = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_default_video_poster);
			} catch (OutOfMemoryError e) {
			}
		}
		return defaultPoster;
	}

	/**
	 * Black FrameLayout that holds the video and turns vertical swipes into brightness or volume
	 * changes. A single CircleProgressBar shows the current level for both.
	 */
	private static class VideoContainer extends FrameLayout {

		private int screenWidth;

		public VideoContainer(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);
			initBars();
			try {
				screenWidth = DisplayUtils.getScreenWidth(context);
				gestureDetector = new GestureDetector(context,new GestureListener());
				// The cast needs an Activity context. If any of these steps fail, later fields
				// stay null, and the adjust methods end in their caught exceptions.
				window = ((Activity) context).getWindow();
				audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				maxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private GestureDetector gestureDetector;

		// brightness
		private Window window;
		/**
		 * A value of -1 means no brightness gesture is running. Once a gesture starts, the value
		 * lies in [0.01, 1].
		 */
		private float brightnessStart = -1;
		private float brightnessLast = -1;
		private CircleProgressBar brightnessBar;

		/**
		 * percent is the total swipe distance as a fraction of the view height, measured from the
		 * finger-down point. It is added to the brightness captured when the gesture started, not
		 * to the last value. Example: start 0.5 and a swipe up of 250 px in a 1000 px view gives
		 * 0.5 + 0.25 = 0.75. The result is clamped to [0.01, 1].
		 */
		private void adjustBrightness(float percent) {
			try {
				if (brightnessStart < 0) {
					WindowManager.LayoutParams params = window.getAttributes();
					float value = params.screenBrightness;
					// A negative screenBrightness means the window has no override, so the system
					// brightness (0–255) is read and scaled to 0–1 instead.
					if (value < 0) {
						value = DeviceUtils.getSystemBrightness(getContext()) / 255f;
					}
					brightnessStart = Math.max(value, 0.01f);
					brightnessStart = Math.min(brightnessStart, 1f);
					brightnessBar.setVisibility(VISIBLE);
					brightnessBar.setBackground(R.drawable.ic_brightness);
					brightnessBar.setProgress(brightnessStart);
					brightnessLast = brightnessStart;
				}
				float brightness = Math.max(brightnessStart + percent, 0.01f);
				brightness = Math.min(brightness, 1f);
				// The window and the bar are updated only when the clamped value differs from the
				// last one applied.
				if (brightness != brightnessLast) {
					WindowManager.LayoutParams params = window.getAttributes();
					params.screenBrightness = brightness;
					window.setAttributes(params);
					brightnessBar.setProgress(brightness);
					brightnessLast = brightness;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void restoreBrightness() {
			try {
				WindowManager.LayoutParams params = window.getAttributes();
				// BRIGHTNESS_OVERRIDE_NONE hands control of brightness back to the system setting.
				params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				window.setAttributes(params);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// volume
		private AudioManager audioManager;
		private int maxVolume;
		private float volumeStart = -1;
		private CircleProgressBar volumeBar;
		private float volumeLast = -1;

		/**
		 * The target volume is the starting stream volume plus percent times maxVolume, clamped to
		 * [0, maxVolume]. The stream is set to that value cast to int. Example: start 5, max 15
		 * and percent 0.25 give 5 + 3.75 = 8.75, so the stream is set to 8.
		 */
		private void adjustVolume(float percent) {
			try {
				if (volumeStart < 0) {
					volumeStart = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					volumeLast = volumeStart;
					volumeBar.setVisibility(VISIBLE);
					updateVolumeBar(0,volumeStart);
				}
				float target = volumeStart + percent * maxVolume;
				float volume = Math.max(target, 0f);
				volume = Math.min(volume, maxVolume);
				if(volume!=volumeLast){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int) volume, 0);
					updateVolumeBar(volumeLast,volume);
					volumeLast = volume;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * The mute icon is shown at 0. The normal icon comes back only when the volume leaves 0,
		 * so the background is not reset on every step.
		 */
		private void updateVolumeBar(float lastBar,float currBar){
			volumeBar.setProgress(currBar / maxVolume);
			if (currBar == 0) {
				volumeBar.setBackground(R.drawable.ic_volume_mute);
			}else{
				if (lastBar == 0) {
					volumeBar.setBackground(R.drawable.ic_volume);
				}
			}
		}

		private void initBars() {
			Context context = getContext();
			CircleProgressBar bar = new CircleProgressBar(context);
			bar.setBackground(R.drawable.ic_volume);
			float density = getResources().getDisplayMetrics().density;
			// The progress oval runs from 6.5dp to 75dp on each axis, scaled by screen density.
			RectF bound = new RectF(6.5f * density, 6.5f * density,75f*density,75f*density);
			bar.setOvalBound(bound);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			this.addView(bar,params);
			bar.setVisibility(View.GONE);
			// One bar is shared by brightness and volume. Each gesture sets its own icon and
			// progress before showing it.
			brightnessBar = bar;
			volumeBar = bar;
		}

		private void resetGestureState() {
			// Brightness starts at 0.01 or higher once set, so this test only tells "started"
			// apart from the -1 reset value.
			if (brightnessStart >= 0.01f) {
				brightnessStart = -1;
				brightnessLast = -1;
				brightnessBar.setVisibility(View.GONE);
			}
			if (volumeStart >= 0) {
				volumeStart = -1;
				volumeLast = -1;
				volumeBar.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Every event is passed to the gesture detector, but the super result is returned so
			// child views still get touches. UP and CANCEL end a gesture, so the next swipe
			// re-reads its starting values.
			gestureDetector.onTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
				resetGestureState();
			}
			return super.onInterceptTouchEvent(ev);
		}

		private class GestureListener extends
				GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				float downX = e1.getX();
				float downY = e1.getY();
				float moveX = e2.getX();
				float moveY = e2.getY();
				// Only swipes where the vertical distance exceeds the horizontal distance are
				// handled. Moving upward gives a positive fraction.
				if (Math.abs(moveX - downX) < Math.abs(moveY - downY)) {
					if (downX > screenWidth / 2) {
						adjustVolume((downY - moveY) / getHeight());
					} else {
						adjustBrightness((downY - moveY) / getHeight());
					}
				}
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

		}

	}

	private class ErrorCompletionListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false marks the error as not handled, so MediaPlayer then calls
			// onCompletion, which exits fullscreen.
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			exitFullscreen();
		}
	}

}
