/*
 * Shows the welcome screen: a splash logo and title over a blurred person image, plus that
 * person's quote and name from PersonManager and a button that opens the main activity's drawer.
 * onCreate records the screen height and orientation. onCreateView binds the views and, unless a
 * portrait view is being restored, starts a FastBlur on the blurred image; the blur's completion
 * callback calls startAnimation. On a first run startAnimation plays the splash exit and fades in
 * the toolbar and content; on a restored or repeated run it makes them visible at once. The
 * toolbar belongs to the activity, so its alpha is shared state that this fragment changes.
 */
package com.evvevan.iqtests.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.activity.MainActivity;
import com.evvevan.iqtests.tools.FastBlur;
import com.evvevan.iqtests.tools.PersonManager;

import java.util.ArrayList;

public class HelloFragment extends Fragment {

    public static final String TAG = HelloFragment.class.getSimpleName();
    /**
     * True for any orientation other than landscape, including an undefined one, so only landscape
     * skips the portrait background image.
     */
    private boolean mIsPortrait;
    private ScrollView mHelloScrollBackground;
    private RelativeLayout mSplashRelativeLayout;
    private ImageView mSplashLogoImageView;
    private TextView mSplashAppTitleTextView;
    private ImageView mBgHelloFragmentImageView;
    private ImageView mBlurredImageView;
    private TextView mQuoteTextView;
    private TextView mAuthorTextView;
    private Button mHelloChoiceTestButton;
    private Toolbar mToolbar;

    /**
     * Full display height in pixels; the logo is moved down by this much so it leaves the screen
     * from any starting position.
     */
    private int mScreenHeight;

    /**
     * Set as soon as the entrance animation is started, not when it finishes, so a later blur
     * completion on the same instance shows the UI without replaying the animation.
     */
    private boolean mIsInitAnimationEnded;
    /**
     * Set when the view is rebuilt from saved state; such views skip the splash entirely.
     */
    private boolean mIsRestored;

    private HelloFragmentListener mCallback;

    public interface HelloFragmentListener {

    }

    /**
     * The host must implement HelloFragmentListener; any other context fails here with a
     * ClassCastException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (HelloFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement HelloFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics are read from the activity's default display, so onCreate needs the fragment to
        // be attached to an activity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
        } else {
            mIsPortrait = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hello, container, false);
        mHelloScrollBackground = (ScrollView) v.findViewById(R.id.hello_scroll_background);
        mSplashRelativeLayout = (RelativeLayout) v.findViewById(R.id.splashRelativeLayout);
        mSplashLogoImageView = (ImageView) v.findViewById(R.id.splashLogoImageView);
        mSplashAppTitleTextView = (TextView) v.findViewById(R.id.splashAppTitleTextView);
        mBlurredImageView = (ImageView) v.findViewById(R.id.blurredImageView);
        mBgHelloFragmentImageView = (ImageView) v.findViewById(R.id.bgHelloFragmentImageView);
        mQuoteTextView = (TextView) v.findViewById(R.id.quoteTextView);
        mAuthorTextView = (TextView) v.findViewById(R.id.authorTextView);
        mHelloChoiceTestButton = (Button) v.findViewById(R.id.helloChoiceTestButton);

        // The toolbar is looked up in the activity rather than in this fragment's layout, so the
        // host layout must contain main_toolbar.
        mToolbar = (Toolbar)getActivity().findViewById(R.id.main_toolbar);

        // With saved state the splash is hidden. Otherwise the toolbar and content start fully
        // transparent, so that animateUIElements can fade them from 0 to 1.
        if (savedInstanceState != null) {
            mIsRestored = true;
            mSplashRelativeLayout.setVisibility(View.GONE);
        } else {
            mToolbar.setAlpha(0);
            mHelloScrollBackground.setAlpha(0);
        }

        mBlurredImageView.setImageResource(PersonManager.get(getContext()).getPersonResId());
        // In portrait a fresh view starts with a light gray placeholder, which
        // animateBackgroundImageAlpha later swaps for the person image; a restored view shows the
        // person image at once. In landscape this view is left untouched.
        if (mIsPortrait) {
            if (!mIsRestored) {
                mBgHelloFragmentImageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.color_light_gray)));
            } else {
                mBgHelloFragmentImageView.setImageResource(PersonManager.get(getContext()).getPersonResId());
            }
        }
        mQuoteTextView.setText(PersonManager.get(getContext()).getPersonQuote());
        mAuthorTextView.setText(PersonManager.get(getContext()).getPersonName());

        // The host is assumed to be MainActivity; the cast is done on each click.
        mHelloChoiceTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openDrawer();
             }
        });

        // The blur runs in every case except a restored portrait view. startAnimation runs only
        // from the blur callback, so in a fresh view the toolbar and content stay transparent
        // until the blur completes.
        if (!(mIsPortrait && mIsRestored)) {
            FastBlur.with(getContext(), mBlurredImageView)
                .setBlurCompletedListener(new FastBlur.BlurCompletedListener() {
                    @Override
                    public void onBlurCompleted(View view) {
                        Log.d(TAG, "onBlurCompleted()");
                        startAnimation();
                    }
                })
                .setRadius(getResources().getInteger(R.integer.blur_radius))
                .blur();
        }

        return v;
    }

    /**
     * Restored or already animated instances go straight to the final state: opaque toolbar and
     * content, with the splash removed. Otherwise the entrance plays once.
     */
    private void startAnimation() {
        if (mIsRestored || mIsInitAnimationEnded) {
            mToolbar.setAlpha(1f);
            mHelloScrollBackground.setAlpha(1f);
            mSplashRelativeLayout.setVisibility(View.GONE);
        } else {
            animateBackground();
            mIsInitAnimationEnded = true;
        }
    }

    /**
     * All parts start at the same moment and are sequenced by their own start delays, counted from
     * blur completion. The title fades from 2000 to 2400 ms and the logo drops from 2000 to 2750
     * ms. In portrait the background image fades in from 2750 to 4750 ms, and the toolbar and
     * content fade in from 2750 to 4350 ms.
     */
    private void animateBackground() {
        fadeOutAppTitle();
        moveLogoBelowBottom(mSplashLogoImageView);
        if (mIsPortrait) {
            animateBackgroundImageAlpha();
        }
        animateUIElements();
    }

    /**
     * Both fades share one AnimatorSet, so they get the same 2750 ms delay and 1600 ms duration.
     * Property animation changes the real alpha, so the final value of 1 stays after the set ends.
     */
    private void animateUIElements() {
        ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<>();
        ObjectAnimator alphaToolbar = ObjectAnimator.ofFloat(mToolbar, "alpha", 0f, 1f);
        arrayListObjectAnimators.add(alphaToolbar);
        ObjectAnimator alphaScrollBackground = ObjectAnimator.ofFloat(mHelloScrollBackground, "alpha", 0f, 1f);
        arrayListObjectAnimators.add(alphaScrollBackground);

        ObjectAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setStartDelay(2750);
        animSetXY.setDuration(1600);
        animSetXY.playTogether(objectAnimators);
        animSetXY.start();
    }

    private void fadeOutAppTitle() {
        Log.d(TAG, "fadeOutAppTitle()");
        // A view animation with fill-after keeps the title drawn at alpha 0 after it ends,
        // although the view's own alpha and visibility are unchanged.
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setStartOffset(2000);
        alpha.setDuration(400);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setFillAfter(true);
        mSplashAppTitleTextView.startAnimation(alpha);
    }

    private void animateBackgroundImageAlpha() {
        Log.d(TAG, "animateBackgroundImageAlpha()");
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setStartOffset(2750);
        alpha.setDuration(2000);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setFillAfter(true);
        // The animation is started before the gray placeholder is replaced, so it is the person
        // image that fades from 0 to 1 after the 2750 ms offset; fill-after keeps it fully shown.
        mBgHelloFragmentImageView.startAnimation(alpha);
        mBgHelloFragmentImageView.setImageResource(PersonManager.get(getContext()).getPersonResId());
    }


    /**
     * Translates from the current position down by mScreenHeight. The anticipate interpolator
     * first pulls the logo slightly up and then drops it. Fill-after keeps it drawn off-screen
     * while its layout position stays unchanged.
     */
    private void moveLogoBelowBottom(View view) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mScreenHeight);
        anim.setStartOffset(2000);
        anim.setDuration(750);
        anim.setInterpolator(new AnticipateInterpolator());
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }
}
