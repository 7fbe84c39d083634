/*
 * Runs a six-page parallax walkthrough. onCreateView fills the container with six page layouts,
 * ties a circle indicator to its pager and routes page callbacks back to this fragment. The bottom
 * button moves forward one page at a time. On the last page it opens KakaoTalk and finishes the
 * activity, while the close area finishes it at once. onPageScrolled runs the animations: it
 * cancels and clears whatever the two animator fields hold, hides the icons while a page is
 * moving, and once a page settles it starts that page's icon animation and fades the button label.
 */
package com.valralin.bxt.ui.sidemenu.migratioin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.widget.BXTViewPager;
import com.valralin.bxt.ui.widget.CirclePageIndicatorView;
import com.valralin.bxt.ui.widget.parallaxpager.ParallaxContainer;
import com.valralin.bxt.util.ActionUtil;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

public class MigrationHelpFragment extends BaseFragment<Void>
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(MigrationHelpFragment.class);

    private ParallaxContainer parallaxContainer;
    private TextView bottomTextView;
    /**
     * Holds the bounce animation of page 0, while propAnimator holds the scale animations of the
     * other pages. Both are cleared at the start of every scroll callback, so after a settle at
     * most one of the two is set.
     */
    private Animator animator;
    private ViewPropertyAnimator propAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parallaxContainer = (ParallaxContainer) contentView.findViewById(R.id.migration_parallax_container);
        // The array order sets the page order, so index 5 is the last page, the one that onClick
        // and onPageScrolled treat as the KakaoTalk step.
        parallaxContainer.setupChildren(
                inflater,
                new int[] {
                                R.layout.inc_migration_help_0,
                                R.layout.inc_migration_help_1,
                                R.layout.inc_migration_help_2,
                                R.layout.inc_migration_help_3,
                                R.layout.inc_migration_help_4,
                                R.layout.inc_migration_help_5
                }
        );
        // Pager callbacks reach this fragment, and the icon and label animations are driven from
        // there.
        parallaxContainer.setOnPageChangeListener(this);

        TextView subjectTextView = ((TextView) contentView.findViewById(R.id.inc_migration_description_text));
        subjectTextView.setText(
                StringConvertUtil.convertNameTag(
                        getActivity(), getString(R.string.migration_description_0)
                )
        );

        CirclePageIndicatorView circlePageIndicatorView
                = (CirclePageIndicatorView) contentView.findViewById(R.id.migration_parallax_indicator);
        circlePageIndicatorView.setViewPager(parallaxContainer.getViewPager());
        // The indicator is bound to the container's pager and given the container as its
        // page-change listener, so the container still receives page events.
        circlePageIndicatorView.setOnPageChangeListener(parallaxContainer);

        LinearLayout bottomLayout = (LinearLayout) contentView.findViewById(R.id.migration_bottom_layout);
        bottomLayout.setOnClickListener(this);

        bottomTextView = (TextView) contentView.findViewById(R.id.migration_bottom_text);
        bottomTextView.setText(getString(R.string.next));

        FrameLayout migrationCloseLayout = (FrameLayout) contentView.findViewById(R.id.migration_close_layout);
        migrationCloseLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    protected ViewGroup getContentView() {
        // Stores the inflated layout in contentView as well as returning it, because onCreateView
        // looks up every view through that field. attachToRoot is false, so the layout is not
        // added to rootView here.
        return contentView
                = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_migration_help, rootView, false);
    }

    /**
     * Scroll state is not used, because the offset in onPageScrolled alone decides between hiding
     * the icons and animating them.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.migration_bottom_layout) {
            int currentPage =  parallaxContainer.getViewPager().getCurrentItem();
            // 5 is the index of the last of the six pages, and there the button launches KakaoTalk
            // instead of paging forward.
            if (currentPage == 5) {
                try {
                    AnalyticsUtil.getInstance().eventHome(AnalyticsUtil.HomeEvent.GO_KAKAOTALK);
                    ActionUtil.goKakaoTalk(getActivity());
                    // The activity finishes only after goKakaoTalk returns, so the walkthrough
                    // stays open when the launch throws.
                    getActivity().finish();
                } catch (Exception e) {
                    // An exception whose message is "not_install_kakaotalk" gets the not-installed
                    // alert, and any other failure gets the generic error alert.
                    if ("not_install_kakaotalk".equals(e.getMessage())) {
                        getBaseUiUtil().defaultAlert(
                                getString(R.string.migration_not_install_kakao)
                        );
                    } else {
                        getBaseUiUtil().defaultAlert(
                                getString(R.string.err_unknown)
                        );
                    }
                }

            } else {
                BXTViewPager bxtViewPager = (BXTViewPager) parallaxContainer.getViewPager();
                // Steps one page forward with duration factor 5, unlike the factor 2 that
                // onPageScrolled sets each time a page settles.
                bxtViewPager.setCurrentItemWithDurationFactor(currentPage + 1, 5);
            }
        } else if (viewId == R.id.migration_close_layout) {
            getActivity().finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            // Any animation from the previously settled page is stopped as soon as the pager
            // reports scrolling.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            if (propAnimator != null) {
                propAnimator.cancel();
                propAnimator = null;
            }


            // While scrolling between pages, hide the animatable icons
            if (positionOffset != 0) {

                // Icons of pages 1 to 5 are looked up by their id names
                for (int i = 1; i < 6 ; i++) {
                    // The ids are resolved by name at runtime, so renaming an icon id in a layout
                    // breaks this lookup without a compile error. Page 0's icon is not in the loop
                    // and stays visible.
                    int viewId = getResources().getIdentifier(
                            "inc_migration_" + i + "_animatable_icon",
                            "id",
                            getActivity().getPackageName()
                    );
                    contentView.findViewById(viewId).setVisibility(View.INVISIBLE);
                }

                // Returning here means animations start only when positionOffset is exactly 0,
                // that is, when a page has settled.
                return;
            }


            // Control parallax scroll animation duration
            BXTViewPager bxtViewPager = (BXTViewPager) parallaxContainer.getViewPager();
            // Sets duration factor 2 on every settle.
            bxtViewPager.setScrollDurationFactor(2);

            // Get viewId by position and get ImageView object by viewId
            int viewId = getResources().getIdentifier(
                    "inc_migration_" + position + "_animatable_icon",
                    "id",
                    getActivity().getPackageName()
            );

            // Unlike the hiding loop, this lookup also covers page 0.
            ImageView currentImage = ((ImageView) contentView.findViewById(viewId));

            AnimatorSet animatorSet = null;

            /**
             * 0 : Bouncing animation
             * 1, 2, 5 : Scale animation
             * 3, 4 : Scale animation with their own width and height
             */
            if (position == 0) {
                // The bounce comes back as an Animator, while the scale animations come back as a
                // ViewPropertyAnimator, which is why there are two fields.
                animator = AnimatorUtil.getMigrationBounceAnim(currentImage);
                animator.start();
            } else if (position == 1 || position == 2 || position == 5) {
                propAnimator = AnimatorUtil.getMigrationScaleAnim(getActivity(), currentImage,
                                            (int) getActivity().getResources().getDimension(R.dimen.wh_migration_animatable_icon_1));
                propAnimator.start();
            } else if (position == 3 || position == 4) {
                propAnimator = AnimatorUtil.getMigrationScaleAnim(getActivity(), currentImage,
                                (int) getActivity().getResources().getDimension(R.dimen.w_migration_animatable_icon_3),
                                (int) getActivity().getResources().getDimension(R.dimen.h_migration_animatable_icon_3));
                propAnimator.start();
            }

            // Fade the bottom button text to the label of the current page
            animatorSet = AnimatorUtil.getMigrationFadeInOutAnim(getActivity(), bottomTextView,
                                position == 5 ? getString(R.string.migration_go_kakao) : getString(R.string.next));
            // The set is started only when the util returns one. Page 5 fades in the KakaoTalk
            // label, and every other page fades back to the next label.
            if (animatorSet != null) {
                animatorSet.start();
            }
        } catch (Exception e) {
            // Animation failures are ignored
        }
    }

    /**
     * Selection needs no handling, because all per-page work happens in onPageScrolled once the
     * offset reaches zero.
     */
    @Override
    public void onPageSelected(int position) {
    }
}
