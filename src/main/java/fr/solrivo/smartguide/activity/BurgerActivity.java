/*
 * Builds a screen whose side drawer menu chooses which page a non-swipeable pager shows. onCreate
 * inflates the layout and runs initContentViews, which fills the title switcher, the pager's
 * fragments and the menu rows from the app structure. It then runs initDesign, which copies this
 * class's style entries into the LIST_* fields and sets the menu background. bindMenu reads those
 * fields whenever a menu row is bound, so any row bound before initDesign runs sees the defaults.
 * Tapping a row moves the pager to the page whose index equals the row's id.
 */
package fr.solrivo.smartguide.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.List;

/**
 * Activity pour les menu burger
 */
public class BurgerActivity extends BaseActivity {

    private String TAG = BurgerActivity.class.getSimpleName();

    /**
     * ViewById
     */
    protected SMAViewPager pager;
    protected DrawerLayout drawerLayout;
    protected SMAListView burgerMenu;

    /**
     * Style entries looked up by this activity's class name; it stays null when the structure has
     * none, and then every LIST_* field keeps its default.
     */
    protected ClassStyleDescription classStyleDescription;

    protected List<SMADataView> dataViews;

    /**
     * EventBus
     */
    protected EventBus bus;

    /**
     * Type de déformation
     */
    protected int IMAGE_SCALE_TYPE;
    /**
     * Each of these is null until initDesign finds its key, and LIST_DIVIDER_HEIGHT is 0 until
     * then. bindMenu checks LIST_FONT_TITLE and LIST_COLOR_TITLE for null and, when null, leaves
     * the row's own font or colour unchanged.
     */
    protected String LIST_BACKGROUND_CELLS;
    protected String LIST_BACKGROUND_CELLS_SELECTED;
    protected String LIST_COLOR_CARD;
    protected String LIST_COLOR_CARD_SELECTED;
    protected String LIST_COLOR_TITLE;
    protected String LIST_COLOR_SUBTITLE;
    protected String LIST_FONT_TITLE;
    protected String LIST_FONT_SUBTITLE;
    protected String LIST_HEADER_BACKGROUND;
    protected String LIST_HEADER_TEXT_COLOR;
    protected String LIST_HEADER_TEXT_FONT;
    protected String LIST_FILE_ICON;
    protected String LIST_COLOR_ICON;
    protected int LIST_DIVIDER_HEIGHT;
    protected String LIST_DIVIDER_COLOR;

    /**
     * Constructeur
     */
    public BurgerActivity() {
        // IMAGE_SCALE_TYPE starts at 1, which bindMenu maps to FIT_CENTER unless the style
        // description supplies another value.
        bus = EventBus.getDefault();
        IMAGE_SCALE_TYPE = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burger);
        // initContentViews must run first because initDesign sets the background on burgerMenu,
        // which is only assigned there; in the reverse order burgerMenu would still be null.
        initContentViews();

        initDesign(this.getClass().getName());
    }

    /**
     * Initialisation des composants de la vue
     */
    protected void initContentViews() {
        initBurgerNavBar();

        pager = (SMAViewPager) findViewById(R.id.pager);

        drawerLayout = (DrawerLayout) findViewById(R.id.burger_drawer);
        burgerMenu = (SMAListView) findViewById(R.id.burger_menu_list);
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);

        // The position of each fragment in this list is the page index that a menu click passes to
        // setCurrentItem.
        List<Fragment> fragmentList = StructureManager.getFragmentList(appStructure, appSessionIdx);
        List<DataTitle> titleList = StructureManager.getDataTitleList(this, appStructure);

        switchTitleView.initData(titleList, assetManager);

        // Menu rows come from getDataViews, and each one is styled and wired through bindMenu as
        // it is bound.
        burgerMenu.initData(1, getDataViews(), new SMAListListener() {
            @Override
            public void onBindViewHolder(View itemView, SMADataView dataView) {
                bindMenu(itemView, dataView);
            }
        });

        pager.fragmentManager(getFragmentManager())
                .setFragments(fragmentList)
                .create();

        /**
         * Toutes les pages restent chargées
         */
        pager.setOffscreenPageLimit(fragmentList.size() - 1);
        // Because the offscreen limit is the fragment count minus one, every page stays loaded;
        // with 4 fragments the limit is 3. With swiping off, pages change only through a menu
        // click.
        pager.swipeable(false);
    }

    /**
     * Ajout du style à la page
     *
     * @param classPath
     */
    protected void initDesign(String classPath) {
        initDesignNavBar();
        // The lookup key is the runtime class name, so a subclass gets its own style entry rather
        // than this class's.
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            // Every key is copied only when present, so a missing key keeps the default. Integer
            // entries must be stored as Integer, or the (int) cast throws ClassCastException.
            if (classStyleDescription.getDescription(RString(R.string.list_int_image_scale_type)) != null)
                IMAGE_SCALE_TYPE = (int) classStyleDescription.getDescription(RString(R.string.list_int_image_scale_type));
            if (classStyleDescription.getDescription(RString(R.string.list_bkg_cell)) != null)
                LIST_BACKGROUND_CELLS = (String) classStyleDescription.getDescription(RString(R.string.list_bkg_cell));
            if (classStyleDescription.getDescription(RString(R.string.list_bkg_cell_selected)) != null)
                LIST_BACKGROUND_CELLS_SELECTED = (String) classStyleDescription.getDescription(RString(R.string.list_bkg_cell_selected));
            if (classStyleDescription.getDescription(RString(R.string.list_color_card_bkg)) != null)
                LIST_COLOR_CARD = (String) classStyleDescription.getDescription(RString(R.string.list_color_card_bkg));
            if (classStyleDescription.getDescription(RString(R.string.list_color_card_selected_bkg)) != null)
                LIST_COLOR_CARD_SELECTED = (String) classStyleDescription.getDescription(RString(R.string.list_color_card_selected_bkg));
            if (classStyleDescription.getDescription(RString(R.string.list_color_cell_title)) != null)
                LIST_COLOR_TITLE = (String) classStyleDescription.getDescription(RString(R.string.list_color_cell_title));
            if (classStyleDescription.getDescription(RString(R.string.list_color_cell_subtitle)) != null)
                LIST_COLOR_SUBTITLE = (String) classStyleDescription.getDescription(RString(R.string.list_color_cell_subtitle));
            if (classStyleDescription.getDescription(RString(R.string.list_font_cell_title)) != null)
                LIST_FONT_TITLE = (String) classStyleDescription.getDescription(RString(R.string.list_font_cell_title));
            if (classStyleDescription.getDescription(RString(R.string.list_font_cell_subtitle)) != null)
                LIST_FONT_SUBTITLE = (String) classStyleDescription.getDescription(RString(R.string.list_font_cell_subtitle));
            if (classStyleDescription.getDescription(RString(R.string.list_bkg_header)) != null)
                LIST_HEADER_BACKGROUND = (String) classStyleDescription.getDescription(RString(R.string.list_bkg_header));
            if (classStyleDescription.getDescription(RString(R.string.list_color_header_text)) != null)
                LIST_HEADER_TEXT_COLOR = (String) classStyleDescription.getDescription(RString(R.string.list_color_header_text));
            if (classStyleDescription.getDescription(RString(R.string.list_font_header_text)) != null)
                LIST_HEADER_TEXT_FONT = (String) classStyleDescription.getDescription(RString(R.string.list_font_header_text));
            if (classStyleDescription.getDescription(RString(R.string.list_file_cell_icon)) != null)
                LIST_FILE_ICON = (String) classStyleDescription.getDescription(RString(R.string.list_file_cell_icon));
            if (classStyleDescription.getDescription(RString(R.string.list_color_icon)) != null)
                LIST_COLOR_ICON = (String) classStyleDescription.getDescription(RString(R.string.list_color_icon));
            if (classStyleDescription.getDescription(RString(R.string.list_int_divider_height)) != null)
                LIST_DIVIDER_HEIGHT = (int) classStyleDescription.getDescription(RString(R.string.list_int_divider_height));
            if (classStyleDescription.getDescription(RString(R.string.list_color_divider)) != null)
                LIST_DIVIDER_COLOR = (String) classStyleDescription.getDescription(RString(R.string.list_color_divider));

            // The background is optional: a value starting with "#" is treated as a colour, and
            // any other value as a drawable name resolved by assetManager.
            String background = (String) classStyleDescription.getDescription(RString(R.string.list_background));

            if (background != null) {
                if (background.startsWith("#")) {
                    //noinspection deprecation
                    burgerMenu.setBackground(assetManager.getColorDrawable(background));
                } else {
                    //noinspection deprecation
                    burgerMenu.setBackground(assetManager.getDrawable(background));
                }
            }
        }
    }

    @Override
    protected void openBurgerMenu() {
        super.openBurgerMenu();
        // After the base class handles the request, the drawer slides in from the start edge,
        // which is the left side in left-to-right layouts.
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Subclasses may override this to supply other rows; each row's id is later used as a pager
     * index.
     */
    protected List<SMADataView> getDataViews() {
        return StructureManager.getMenuDataList(this, appStructure);
    }

    /**
     * Ajoute les elements necessaire au menu Burger
     *
     * @param view
     * @param dataView
     */
    private void bindMenu(View view, final SMADataView dataView) {
        ImageView vImage;
        LinearLayout vContainer;
        TextView vTitle;

        // Not every row layout has this container, so it is styled only when it is found.
        vContainer = (LinearLayout) view.findViewById(R.id.row_container);
        if (vContainer != null) {
            // The pressed state uses the selected background when one is configured; otherwise it
            // uses the normal cell background at alpha 100. The inverse gives the normal
            // background for every other state.
            if (LIST_BACKGROUND_CELLS_SELECTED != null) {
                vContainer.setBackground(assetManager.getStateListDrawable().pressed(LIST_BACKGROUND_CELLS_SELECTED).inverse(LIST_BACKGROUND_CELLS));
            } else {
                vContainer.setBackground(assetManager.getStateListDrawable().pressed(assetManager.getDrawable(LIST_BACKGROUND_CELLS).alpha(100)).inverse(LIST_BACKGROUND_CELLS));
            }
        }


        /**
         * On gere l'image
         */
        vImage = (ImageView) view.findViewById(R.id.row_image);
        // A null or empty image name hides the view with GONE, so it takes no space in the row.
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            vImage.setVisibility(View.VISIBLE);
            // Values 0 and 3 both give CENTER_CROP, 1 gives FIT_CENTER and 2 gives FIT_START; any
            // other value leaves the layout's own scale type.
            switch (IMAGE_SCALE_TYPE) {
                case 0:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 1:
                    vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 2:
                    vImage.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 3:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                default:
                    break;
            }
            //noinspection deprecation
            vImage.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(dataView.getImage(), 0, assetManager)));
        } else {
            vImage.setVisibility(View.GONE);
        }

        /**
         * On gere le titre
         */
        vTitle = (TextView) view.findViewById(R.id.row_title);
        if (vTitle != null) {
            // A null title leaves whatever text the view already holds.
            if (dataView.getTitle() != null) {
                vTitle.setText(dataView.getTitle());
            }
            if (LIST_FONT_TITLE != null) {
                //noinspection deprecation
                vTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            }
            if (LIST_COLOR_TITLE != null) {
                // parseColor throws IllegalArgumentException for a string it cannot read, such as
                // a colour without its leading "#".
                vTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            }
        }

        // A row layout without the container takes the click on the whole row.
        (vContainer != null ? vContainer : view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row id is used directly as the page index, so id 2 shows the third fragment
                // in the list built by initContentViews.
                pager.setCurrentItem(dataView.getId());
            }
        });
    }

    protected int getLayout() {
        return R.layout.fragment_list;
    }
}
