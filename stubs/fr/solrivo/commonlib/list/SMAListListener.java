// Replacement for the maker's fr.solrivo.commonlib library, which can't be had: binds one row of an
// SMAListView.
package fr.solrivo.commonlib.list;

import android.view.View;

public interface SMAListListener {
    void onBindViewHolder(View itemView, SMADataView dataView);
}
