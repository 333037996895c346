/*
 * Adds a list of related POIs to the POI page. After POIFragment fills in the POI itself, it
 * builds one cell_poi row for each related_pois_idx entry found in the content and makes the
 * related list visible. A tap looks the POI up again by the row's id and opens it in a new
 * activity on the same session, with a view controller built from the POI's title, player_type and
 * idx.
 */
package fr.solrivo.smartguide.fragment;

import android.os.Bundle;
import android.view.View;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.fragment.base.POIFragment;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * player_type 4: the POI followed by its related POIs. A tap on one opens it in a
 * BackNavBarActivity.
 */
public class POIFatherSonsFragment extends POIFragment {

    protected SMAListView relatedList;

    @Override
    protected void initContentViews() {
        // super must run first so that poi, view and the session fields are set before
        // related_pois_idx is read.
        super.initContentViews();

        List<SMADataView> dataViews = new ArrayList<>();
        // Indexes that match no POI are skipped.
        for (Integer poiIdx : poi.related_pois_idx) {
            POI related = appContent.getPOI(poiIdx);
            if (related != null) {
                SMADataView dataView = new SMADataView(R.layout.cell_poi);
                // The row id holds the POI's idx, which lets the click handler find the POI again.
                dataView.setId(related.idx);
                dataView.setTitle(related.getTitleCartel());
                dataView.setSubtitle(related.subtitle);
                // An empty image name makes bindRow hide the row's image.
                dataView.setImage(related.listPhoto() != null ? related.listPhoto().filename : "");
                dataViews.add(dataView);
            }
        }

        relatedList = (SMAListView) view.findViewById(R.id.poi_related_list);
        relatedList.setVisibility(View.VISIBLE);
        relatedList.initData(1, dataViews, new SMAListListener() {
            @Override
            public void onBindViewHolder(View itemView, final SMADataView dataView) {
                // Binding goes through BaseFragment.bindRow, so the row gets its title, subtitle
                // and image the same way as other lists.
                bindRow(itemView, dataView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        POI related = appContent.getPOI(dataView.getId());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                                StructureManager.getPOIViewController(getActivity(), related.title, related.player_type, 0, related.idx));
                        // startActivitySmartGuide adds this fragment's session idx, so the opened
                        // page reads the same guide.
                        startActivitySmartGuide(BackNavBarActivity.class, bundle);
                    }
                });
            }
        });
    }
}
