/*
 * Inflates the map layout, reads the view controller from the arguments and loads the drawable
 * named by its map_file into the base image through the session's asset manager. MapView is a
 * FrameLayout on which callers stack or clear full-size tile images. This fragment gets it from
 * the layout but adds no tiles itself.
 */
package fr.solrivo.smartguide.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;

/**
 * Shows the map image named by the view controller's map_file, with mapView on top of it for
 * layers such as the beacon tiles.
 */
public class MapFragment extends BaseFragment {

    protected View view;
    protected ViewControllerDescription viewController;
    protected ImageView mapImage;
    protected MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before initContentViews, which looks up every child through it.
        view = inflater.inflate(R.layout.fragment_map, container, false);
        initContentViews();
        initDesign(this.getClass().getName());
        return view;
    }

    @Override
    protected void initContentViews() {
        Bundle b = getArguments();
        if (b != null) {
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        mapImage = (ImageView) view.findViewById(R.id.map_image);
        mapView = (MapView) view.findViewById(R.id.map_view);
        // Without arguments or without map_file, the image keeps whatever the layout gives it.
        if (viewController != null && viewController.getDescription(RString(R.string.map_file)) != null) {
            mapImage.setImageDrawable(assetManager.getDrawable((String) viewController.getDescription(RString(R.string.map_file))));
        }
    }

    @Override
    protected void initDesign(String classPath) {
    }

    /**
     * Layers stacked over the map, each scaled like the map image so that images of the map's size
     * line up with it.
     */
    public static class MapView extends FrameLayout {

        public MapView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void addTileView(Drawable drawable) {
            ImageView tile = new ImageView(getContext());
            // FIT_CENTER keeps the drawable's aspect ratio inside the full-size tile and centres
            // it.
            tile.setScaleType(ImageView.ScaleType.FIT_CENTER);
            tile.setImageDrawable(drawable);
            // Each tile is added last, so it is drawn above earlier ones, and MATCH_PARENT makes
            // it cover the whole MapView.
            addView(tile, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public void removeTilesView() {
            // Removes every child view of MapView, tiles included.
            removeAllViews();
        }
    }
}
