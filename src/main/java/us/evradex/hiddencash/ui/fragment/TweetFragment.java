/*
 * Shows one tweet as a pager page: its text, its age in words, and its media images, as far as the
 * layout has image slots for them. The tweet travels serialized in the arguments bundle built by
 * newTweetFragment and is read back in onActivityCreated. While the fragment is resumed, bounce()
 * drives a spring that scales the page. A handler refreshes the age text one second after each
 * resume.
 */
package us.evradex.hiddencash.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.ocpsoft.prettytime.Duration;
import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.TimeFormat;
import org.ocpsoft.prettytime.TimeUnit;

import twitter4j.MediaEntity;
import twitter4j.Status;

import us.evradex.hiddencash.HiddenCashApp;
import us.evradex.hiddencash.R;
import us.evradex.hiddencash.util.StatusUtil;

public class TweetFragment extends Fragment implements Bounce {

	@Override
	public void onResume() {
		super.onResume();
		mScaleSpring.addListener(springListener);
		// updateTime does not repost itself, so the age text is refreshed once per resume.
		handler.postDelayed(updateTime, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		mScaleSpring.removeListener(springListener);
		// Drops a pending refresh so that it cannot run while the fragment is paused.
		handler.removeCallbacks(updateTime);
	}

	@Override
	public void bounce(final float val) {
		// Starts at 1.01 scale with an outward push of 0.5 and settles at 1; with overshoot
		// clamping, the spring stops once it reaches 1 instead of swinging past it.
		mScaleSpring.setCurrentValue(1.01);
		mScaleSpring.setOvershootClampingEnabled(true);
		mScaleSpring.setVelocity(0.5);
		mScaleSpring.setEndValue(1);
	}

	Runnable updateTime = new Runnable() {

		@Override
		public void run() {
			// status stays null until onActivityCreated has read the arguments.
			if (status != null) {
				final String t = prettyTime.format(status.getCreatedAt());
				time.setText(t);
			}
		}
	};
	TextView time;
	TextView text;
	Status status;
	static PrettyTime prettyTime = new PrettyTime();
	/**
	 * Static, so each font is loaded from the application's assets once and shared by every page.
	 */
	static Typeface textFont = Typeface.createFromAsset(HiddenCashApp.get().getAssets(), "fonts/benton-sans-cond-medium.ttf");
	static Typeface usFont = Typeface.createFromAsset(HiddenCashApp.get().getAssets(), "fonts/FIVEDOLLAR.TTF");

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_tweet, container, false);
		this.container = root.findViewById(R.id.container);
		text = (TextView) root.findViewById(R.id.text);
		time = (TextView) root.findViewById(R.id.time);
		return root;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the arguments, which the framework keeps when the pager recreates the fragment
		// from saved state.
		status = (Status) getArguments().getSerializable("status");
		final TimeUnit unit = new TimeUnit() {

			@Override
			public long getMillisPerUnit() {
				return 1000;

			}

			@Override
			public long getMaxQuantity() {
				return 59000;
			}
		};
		final TimeFormat format = new TimeFormat() {

			@Override
			public String format(final Duration d) {
				return d.getQuantity() > 1 ? d.getQuantity() + " minutes" : d.getQuantity() + " minute";
			}

			@Override
			public String decorate(final Duration duration, final String time) {
				return duration.isInPast() ? time + " ago" : time + " from now";
			}

			@Override
			public String formatUnrounded(final Duration d) {
				return format(d);
			}

			@Override
			public String decorateUnrounded(final Duration duration, final String time) {
				return decorate(duration, time);
			}
		};

		time.setTypeface(usFont);
		text.setTypeface(textFont);
		time.setText(prettyTime.format(status.getCreatedAt()));
		text.setText(StatusUtil.buildStatusStringForInline(getActivity(), status));
		// Counts every media entity, so the nth entity, counting from zero, fills the view imageN;
		// an entity with no matching view is skipped by the null check.
		int pos = 0;
		for (final MediaEntity e : status.getMediaEntities()) {
			// image views are named image0, image1, ... in the layout
			final int resId = getActivity().getResources().getIdentifier("image" + pos, "id", getActivity().getPackageName());
			pos++;
			final ImageView image = (ImageView) getView().findViewById(resId);
			if (image != null) {
				final String url = e.getMediaURL();
				ImageLoader.getInstance().displayImage(url, image, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(final String imageUri, final View view) {
					}

					@Override
					public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
						// The load can finish after the fragment has left its activity; in that
						// case nothing is resized.
						if (getActivity() != null) {
							// Fits the image into the page width and 40% of the screen height,
							// limiting its longer side. A 1200x800 image in a 600-pixel-wide page
							// becomes 600x400. On a 2000-pixel-high screen the cap is 800, so an
							// 800x1600 image becomes 400x800. A square image takes the width
							// branch.
							final int maxHeight = (int) Math.ceil(getResources().getDisplayMetrics().heightPixels * .4);
							final int maxWidth = getView().getWidth();
							int newW = loadedImage.getWidth();
							int newH = loadedImage.getHeight();
							final int max = Math.max(newW, newH);
							if (newW == max) {
								if (loadedImage.getWidth() > maxWidth) {
									newW = maxWidth;
									newH = (int) (((float) maxWidth / loadedImage.getWidth()) * newH);
								}
							} else {
								if (loadedImage.getHeight() > maxHeight) {
									newH = maxHeight;
									newW = (int) (((float) maxHeight / loadedImage.getHeight()) * newW);
								}
							}
							// Only the values of the layout params are changed here; the cast
							// expects the image's parent to supply margin params.
							final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
							lp.width = newW;
							lp.height = newH;
							System.out.println(loadedImage.getWidth() + "x" + loadedImage.getHeight());

						}
					}

					@Override
					public void onLoadingCancelled(final String imageUri, final View view) {
					}
				});
				// Made visible at once, while the image is still loading.
				image.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The tweet is passed through arguments, not a field, so a recreated fragment still has it.
	 */
	public static TweetFragment newTweetFragment(final Status status) {
		final Bundle args = new Bundle();
		args.putSerializable("status", status);
		final TweetFragment fragment = new TweetFragment();
		fragment.setArguments(args);
		return fragment;
	}

	View container;

	private class ScaleSpringListener extends SimpleSpringListener {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onSpringUpdate(final Spring spring) {
			// Applies the spring's current value as the container's scale on both axes; setScaleX
			// and setScaleY exist only from Honeycomb on, so older devices show no animation.
			final float scale = (float) spring.getCurrentValue();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				container.setScaleX(scale);
				container.setScaleY(scale);
			}

		}
	}

	private final BaseSpringSystem mSpringSystem = SpringSystem.create();
	// One spring per fragment, made with it: the adapter can bounce a page before its onCreate. Its
	// listener is attached only while resumed, so no scaling happens while paused.
	private Spring mScaleSpring = mSpringSystem.createSpring();
	ScaleSpringListener springListener = new ScaleSpringListener();
	/**
	 * Bound to the looper of the thread that creates the fragment; it runs updateTime there.
	 */
	Handler handler = new Handler();

}
