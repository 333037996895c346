/*
 * Shows a POI's additional image media as a swipeable gallery with a "current/total" title and
 * optional previous/next arrows. onCreate runs initDesign, then initContentViews, then
 * startAnimation. initContentViews reads the POI from the intent and builds one MediaImageFragment
 * per image. Page swipes and arrow clicks both go through updateUI, which dims the arrow at either
 * end and rewrites the counter. The back key fades the background out before finishing, and the
 * fragments' onViewClicked callback toggles the arrows.
 */
package fr.solrivo.smartguide.activity.minor;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.fragment.MediaImageFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activité d'affichage de la galérie
 */
public class MediaPagerActivity extends BaseActivity implements MediaImageFragment.MediaImageListener {

    private String TAG = "MediaPagerActivity";
    protected SMAViewPager pager;
    protected LinearLayout background;
    protected RestrictedTourPOI restrictedTourPOI;
    protected ImageView nextImage;
    protected ImageView previousImage;
    /**
     * Tracks whether the arrows are shown; onViewClicked is the only method that writes it.
     */
    protected boolean isUIVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_pager);
        initDesign(this.getClass().getName());
        initContentViews();
        // Must run after initContentViews, because it animates the background view that
        // initContentViews looks up; called earlier, background would still be null.
        startAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default immediate finish so the activity closes through the fade-out, which
        // calls finish itself when it ends.
        closeAnimation();
    }

    /**
     * Initialisation des différents design des views
     *
     * @param classPath Activité actuelle
     */
    protected void initDesign(String classPath) {
        this.initDesignNavBar();
    }

    /**
     * Initialisation du contenu des views
     */
    protected void initContentViews() {
        this.initBackNavBar();

        // When there are no extras or no POI, restrictedTourPOI stays null and no pager or arrows
        // are set up, so updateUI and onViewClicked later do nothing.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            restrictedTourPOI = (RestrictedTourPOI) bundle.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
        }

        background = (LinearLayout) findViewById(R.id.background);

        if (restrictedTourPOI != null) {
            List<Fragment> fragmentList = new ArrayList<>();
            for (Media.MediaRole media : restrictedTourPOI.medias_roles) {
                // Only media with the additional role and the image category become pages; other
                // roles and categories are skipped, so the page count can be smaller than
                // medias_roles.
                if (media.role == Media.MediaRoleType.MediaRoleAdditional) {
                    switch (media.media.media_category) {
                        case MediaCategoryImage:
                            // Each page gets its own arguments bundle with a view controller built
                            // from the POI title and that media's index, plus the current session
                            // index.
                            Bundle b = new Bundle();
                            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getMediaImageViewController(this, restrictedTourPOI.title, media.media_idx));
                            b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                            Fragment f = new MediaImageFragment();
                            f.setArguments(b);
                            fragmentList.add(f);
                            break;
                    }
                }
            }
            switchTitleView = (SwitchTitleView) findViewById(R.id.title);
            // The counter starts at page one; for example, three image pages give "1/3".
            switchTitleView.initData(1 + "/" + fragmentList.size(), assetManager);
            pager = (SMAViewPager) findViewById(R.id.pager);
            pager.fragmentManager(getFragmentManager())
                    .setFragments(fragmentList)
                    .create();
            // Keeps the arrows and counter in step when the user swipes rather than taps an arrow.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateUI(position, pager.getAdapter().getCount());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            previousImage = (ImageView) findViewById(R.id.previousImage);
            if (previousImage != null) {
                // The arrows show when there is more than one page.
                if (fragmentList.size() > 1) {
                    previousImage.setImageDrawable(assetManager.getDrawable("gallery_previous_image.png").density(3));
                    previousImage.setVisibility(View.VISIBLE);
                    // If the asset yields no drawable the arrow is hidden, so no invisible view
                    // can take clicks.
                    if (previousImage.getDrawable() == null) {
                        previousImage.setVisibility(View.GONE);
                    } else {
                        // The pager opens on the first page, so the previous arrow starts dimmed.
                        previousImage.setAlpha(0.5f);
                        previousImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Does nothing on the first page; otherwise it steps back one
                                // page, dims this arrow when it reaches page 0, and restores the
                                // next arrow.
                                if (pager.getCurrentItem() > 0) {
                                    int position = pager.getCurrentItem() - 1;
                                    if (position == 0) previousImage.setAlpha(0.5f);
                                    if (nextImage != null) nextImage.setAlpha(1.0f);
                                    pager.setCurrentItem(position);
                                    updateUI(position, pager.getAdapter().getCount());
                                }
                            }
                        });
                    }
                } else {
                    previousImage.setVisibility(View.GONE);
                }
            }
            nextImage = (ImageView) findViewById(R.id.nextImage);
            if (nextImage != null) {
                if (fragmentList.size() > 1) {
                    nextImage.setImageDrawable(assetManager.getDrawable("gallery_next_image.png").density(3));
                    if (nextImage.getDrawable() == null) {
                        nextImage.setVisibility(View.GONE);
                    } else {
                        nextImage.setVisibility(View.VISIBLE);
                        nextImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Does nothing on the last page. For example, with 3 pages, a
                                // click on page 1 moves to page 2, and updateUI then dims this
                                // arrow.
                                if (pager.getCurrentItem() < (pager.getAdapter().getCount() - 1)) {
                                    int position = pager.getCurrentItem() + 1;
                                    pager.setCurrentItem(position);
                                    updateUI(position, pager.getAdapter().getCount());
                                }
                            }
                        });
                    }
                } else {
                    nextImage.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Fermeture de l'activité avec animation
     */
    protected void closeAnimation() {
        // Resets alpha to fully opaque first, so the fade always runs from 1 to 0 whatever state
        // the view is in.
        background.setAlpha(1.0f);
        background.animate().alpha(0.0f)
                .setDuration(getResources().getInteger(R.integer.animation_base_time))
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        background.setVisibility(View.INVISIBLE);
                        // overridePendingTransition(0, 0) right after finish removes the system
                        // exit animation, so only this fade is seen.
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
        // The nav bar closing animation starts at the same time as the fade rather than after it.
        closeNavBarAnimation();
    }


    /**
     * Démarrage de l'activité avec animation
     */
    protected void startAnimation() {
        startNavBarAnimation();
        // Starts from fully transparent; the ViewPropertyAnimator begins on its own at the next
        // frame, so no start() call is needed.
        background.setAlpha(0f);
        background.animate()
                .setInterpolator(new AccelerateInterpolator())
                .alpha(1f)
                .setDuration(getResources().getInteger(R.integer.animation_base_time));
    }

    /**
     * Does nothing unless there are at least two pages and both arrows exist. The first page dims
     * previous, the last page dims next, and middle pages show both at full alpha. For example,
     * currentPage 2 of 3 dims next, restores previous and sets the title to "3/3".
     */
    protected void updateUI(int currentPage, int totalPages) {
        if (totalPages > 1 && nextImage != null && previousImage != null) {
            if (currentPage == 0) {
                previousImage.setAlpha(0.5f);
                nextImage.setAlpha(1.0f);
            } else if (currentPage == (totalPages - 1)) {
                nextImage.setAlpha(0.5f);
                previousImage.setAlpha(1.0f);
            } else {
                previousImage.setAlpha(1.0f);
                nextImage.setAlpha(1.0f);
            }
            switchTitleView.setText((currentPage + 1) + "/" + pager.getAdapter().getCount());

        }
    }

    @Override
    public void onViewClicked(boolean isUIVisible) {
        this.isUIVisible = isUIVisible;
        if (this.isUIVisible) {
            if (previousImage != null && nextImage != null) {
                previousImage.setVisibility(View.GONE);
                nextImage.setVisibility(View.GONE);
                this.isUIVisible = false;
            }
        } else {
            if (previousImage != null && nextImage != null) {
                previousImage.setVisibility(View.VISIBLE);
                nextImage.setVisibility(View.VISIBLE);
                this.isUIVisible = true;
            }
        }
    }
}
