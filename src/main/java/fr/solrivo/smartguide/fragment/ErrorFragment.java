/*
 * Fallback fragment that only inflates the error layout. It reads no arguments and does nothing in
 * its content or design steps, though BaseFragment.onCreate still resolves the session.
 */
package fr.solrivo.smartguide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.BaseFragment;

/**
 * Shown for a POI whose player_type has no fragment.
 */
public class ErrorFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_error, container, false);
    }

    @Override
    protected void initContentViews() {
    }

    @Override
    protected void initDesign(String classPath) {
    }
}
