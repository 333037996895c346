package fr.solrivo.smartguide.fragment.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;

/**
 * Base of the guide's fragments. The session fields come from the arguments in onCreate, so they
 * are ready before onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    protected AppSession appSession;
    protected AppStructure appStructure;
    protected AppContent appContent;
    protected SMAAssetManager assetManager;
    protected int appSessionIdx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument the index stays 0, like BaseActivity.
        Bundle b = getArguments();
        if (b != null) {
            appSessionIdx = b.getInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX);
        }
        appSession = MainApp.getSession(appSessionIdx);
        appStructure = appSession.appStructure;
        appContent = appSession.appContent;
        assetManager = appSession.assetManager;
    }

    protected abstract void initContentViews();

    protected abstract void initDesign(String classPath);

    protected String RString(int idString) {
        return getResources().getString(idString);
    }

    /**
     * Starts the activity on this fragment's session. launchInfo must not be null.
     */
    protected void startActivitySmartGuide(Class intent, Bundle launchInfo) {
        Intent activity = new Intent(getActivity(), intent);
        launchInfo.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
        activity.putExtras(launchInfo);
        startActivity(activity);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Fills a list row: row_title, and row_subtitle and row_image when the layout has them. A row
     * without an image name hides its image.
     */
    protected void bindRow(View itemView, SMADataView dataView) {
        ((TextView) itemView.findViewById(R.id.row_title)).setText(dataView.getTitle());

        TextView subtitle = (TextView) itemView.findViewById(R.id.row_subtitle);
        if (subtitle != null) {
            subtitle.setText(dataView.getSubtitle());
        }
        ImageView image = (ImageView) itemView.findViewById(R.id.row_image);
        if (image != null) {
            if (dataView.getImage() != null && !dataView.getImage().isEmpty()) {
                image.setVisibility(View.VISIBLE);
                image.setImageDrawable(assetManager.getDrawable(dataView.getImage()));
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }
}
