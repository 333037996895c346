/*
 * Inflates the list layout, reads the view controller and fills the list with getDataView("") as
 * the unfiltered rows. Every text change passes the field's full text to getDataView and replaces
 * the list's data. Subclasses therefore do the filtering and must return the complete row set for
 * any text. Rows are bound through bindRow and told apart by their layout id.
 */
package fr.solrivo.smartguide.fragment.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import java.util.List;

/**
 * A search field over a list. Typing rebuilds the rows from getDataView with the field's text.
 * Header rows (cell type 0) are not clickable; the others go to onItemClick.
 */
public abstract class ListSearchFragment extends BaseFragment {

    protected View view;
    protected ViewControllerDescription viewController;
    protected EditText searchField;
    protected SMAListView list;

    /**
     * Called with "" once at setup and with the field's text after each edit. Header rows need
     * getCellLayout(0) as their resourceViewIdx for the header check below to find them.
     */
    public abstract List<SMADataView> getDataView(String reference);

    public abstract void onItemClick(SMADataView dataView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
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

        list = (SMAListView) view.findViewById(R.id.list);
        list.initData(1, getDataView(""), new SMAListListener() {
            @Override
            public void onBindViewHolder(View itemView, final SMADataView dataView) {
                bindRow(itemView, dataView);
                // The header check compares the row's layout with the header layout. The listener
                // is cleared rather than just left unset, so an item view that was bound before as
                // a POI row keeps no old click.
                if (dataView.resourceViewIdx == getCellLayout(0)) {
                    itemView.setOnClickListener(null);
                    itemView.setClickable(false);
                } else {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(dataView);
                        }
                    });
                }
            }
        });

        searchField = (EditText) view.findViewById(R.id.search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces the whole data set, so getDataView runs once per change with
                // no batching.
                list.setData(getDataView(s.toString()));
            }
        });
    }

    @Override
    protected void initDesign(String classPath) {
    }

    /**
     * 0 is a header row; any other type is a POI row.
     */
    protected int getCellLayout(int cellType) {
        // Any nonzero type, negative ones included, gives the POI cell.
        if (cellType == 0) {
            return R.layout.cell_header;
        }
        return R.layout.cell_poi;
    }
}
