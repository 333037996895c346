// Replacement for the maker's fr.solrivo.commonlib library, which can't be had: a RecyclerView whose
// rows inflate their SMADataView's layout and are bound by an SMAListListener.
package fr.solrivo.commonlib.list;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows a list of SMADataView rows. initData must run before setData, because it installs the
 * adapter that setData notifies. A columns value above 1 gives a grid; 1 or less gives a single
 * column.
 */
public class SMAListView extends RecyclerView {
    protected List<SMADataView> dataViews;
    protected SMAListListener listener;

    public SMAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(int columns, List<SMADataView> dataViews, SMAListListener listener) {
        this.dataViews = dataViews;
        this.listener = listener;
        if (columns > 1) {
            setLayoutManager(new GridLayoutManager(getContext(), columns));
        } else {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        setAdapter(new DataViewAdapter());
    }

    public void setData(List<SMADataView> dataViews) {
        this.dataViews = dataViews;
        getAdapter().notifyDataSetChanged();
    }

    protected class DataViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // The layout id is the view type, so rows of one layout share holders.
            return dataViews.get(position).resourceViewIdx;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            listener.onBindViewHolder(holder.itemView, dataViews.get(position));
        }

        @Override
        public int getItemCount() {
            return dataViews.size();
        }
    }
}
