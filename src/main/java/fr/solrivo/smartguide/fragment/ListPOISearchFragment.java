/*
 * Builds the search results for a configured list of tours and opens the POI pager for a tapped
 * row. The list mixes strings, which become header rows, with tour indexes, whose POIs are added
 * when they match the search text. Each POI row carries its tour index so that the click can pass
 * it on.
 */
package fr.solrivo.smartguide.fragment;

import android.os.Bundle;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.POIPagerActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.fragment.base.ListSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class ListPOISearchFragment extends ListSearchFragment {
    /**
     * Key under which each POI row stores its tour index for onItemClick.
     */
    protected String PARAM_TOUR_IDX = "tourIdx";

    protected List<Object> toursIdx;
    protected int cellType;

    @Override
    public void onItemClick(SMADataView dataView) {
        Bundle b = new Bundle();
        b.putInt(InitConfig.INTENT_EXTRA_TOUR_IDX, dataView.getInt(PARAM_TOUR_IDX));
        // The row id is the POI's idx, set in getDataView.
        b.putInt("poi_idx", dataView.getId());

        startActivitySmartGuide(POIPagerActivity.class, b);
    }

    @Override
    public List<SMADataView> getDataView(String reference) {
        List<SMADataView> result = new ArrayList<>();

        // Entries that are neither String nor Integer add nothing.
        toursIdx = (List<Object>) viewController.getDescription(RString(R.string.list_tours));
        for (Object tourIdx : toursIdx) {

            if (tourIdx instanceof String) {
                SMADataView dataView = new SMADataView(getCellLayout(0));
                dataView.setTitle((String) tourIdx);
                result.add(dataView);
            }

            if (tourIdx instanceof Integer) {
                Tour currentTour = appContent.getTour((int) tourIdx);
                if (currentTour != null) {
                    for (Integer poiIdx : currentTour.pois_idx) {
                        POI poi = appContent.getPOI(poiIdx);

                        if (poi != null) {
                            // Title matching ignores case and cartel-number matching does not, so
                            // "vase" finds "Greek Vase"; an empty reference matches every POI.
                            if (poi.title.toLowerCase().contains(reference.toLowerCase()) ||
                                    poi.cartel_number.contains(reference)) {

                                // When no cell type is configured, the last value is kept,
                                // starting at 0.
                                if (viewController.getDescription(RString(R.string.list_cell_type)) != null)
                                    cellType = (int) viewController.getDescription(RString(R.string.list_cell_type));

                                SMADataView dataView = new SMADataView(getCellLayout(cellType));
                                dataView.setId(poi.idx);
                                dataView.setTitle(poi.getTitleCartel());

                                dataView.setSubtitle(poi.subtitle);

                                // A POI without a list photo gets an empty image name.
                                dataView.setImage(poi.listPhoto() != null ? poi.listPhoto().filename : "");
                                dataView.setInt(PARAM_TOUR_IDX, (int) tourIdx);
                                result.add(dataView);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
