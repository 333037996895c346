/*
 * Shows the app's view controllers as a list of image rows, and tapping a row opens
 * BackNavBarActivity for that controller. getDataViews wraps each ordered controller in a row and
 * stores the controller under DATA_VIEW_CONTROLLER; the row binder reads it back into the Intent
 * bundle. Pressing back once only shows a hint, and a second press within two seconds leaves the
 * screen.
 */
package fr.solrivo.smartguide.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends BaseActivity {

    private String TAG = ListActivity.class.getSimpleName();

    /**
     * This flag is true only during the two seconds after a first back press.
     */
    protected boolean doubleBackToExitPressedOnce = false;

    protected final String DATA_VIEW_CONTROLLER = "view controller";

    /**
     * ViewById
     */
    protected SMAListView listView;

    protected ListActivity getActivity() {
        return this;
    }

    protected ClassStyleDescription classStyleDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Here initDesign touches no views, so it can safely run before the list is built.
        initDesign(this.getClass().getName());
        initContentViews();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        // The first press sets the flag and shows the hint; the delayed task clears it after 2000
        // ms, so a later press starts the cycle over.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.double_tap_to_leave), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    protected void initContentViews() {
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        switchTitleView.initData(appStructure.title, assetManager);

        listView = (SMAListView) findViewById(R.id.list);
        listView.initData(1, getDataViews(), new SMAListListener() {
            @Override
            public void onBindViewHolder(View itemView, final SMADataView dataView) {
                // Only rows built with the default layout get an image and a click listener;
                // getDataViews creates only that kind, but an override could create others.
                if (dataView.resourceViewIdx == R.layout.list_main_default) {
                    try {
                        ImageView imageView = (ImageView) itemView.findViewById(R.id.row_image);

                        /**
                         * 1er : on applique focused
                         * 2ème : on applique pressed
                         * 3ème : on applique l'image non modifiée sans aucune propriété
                         */
                        //noinspection deprecation
                        imageView.setImageDrawable(
                                assetManager.getStateListDrawable()
                                        .focused(assetManager.getDrawable(dataView.getImage()).alpha(100))
                                        .pressed(assetManager.getDrawable(dataView.getImage()).alpha(100))
                                        .inverse(assetManager.getDrawable(dataView.getImage()))
                        );
                    } catch (OutOfMemoryError e) {
                        // If decoding runs out of memory, the row keeps no new image and a
                        // collection is requested; the click listener below is still attached.
                        System.gc();
                    }
                    itemView.setClickable(true);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // The stored object must be a ViewControllerDescription, as set in
                            // getDataViews, or this cast fails when the row is clicked.
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, (ViewControllerDescription) dataView.get(DATA_VIEW_CONTROLLER));
                            startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx);
                        }
                    });
                }
            }
        });
    }

    protected void initDesign(String classPath) {
        initDesignNavBar();
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {

        }
    }

    protected List<SMADataView> getDataViews() {
        // Row order follows the order StructureManager returns, one row per view controller.
        List<ViewControllerDescription> viewControllerDescriptionList = StructureManager.getOrderedViewControllers(appStructure);
        List<SMADataView> rst = new ArrayList<>();
        for (ViewControllerDescription viewController : viewControllerDescriptionList) {
            SMADataView dataView = new SMADataView(R.layout.list_main_default);
            // The image name comes from the controller's default_image entry, which must be a
            // String for this cast to succeed.
            dataView.setImage((String) viewController.getDescription(getString(R.string.default_image)));
            //noinspection unchecked
            dataView.set(DATA_VIEW_CONTROLLER, viewController);
            rst.add(dataView);
        }
        return rst;
    }
}
