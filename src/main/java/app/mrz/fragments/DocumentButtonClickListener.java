/*
 * Forwards each click it receives to the fragment passed at construction, through that fragment's
 * onDocumentSelected.
 */
package app.mrz.fragments;

import android.view.View;

public class DocumentButtonClickListener implements View.OnClickListener {
    public final DocumentSelectionFragment fragment;

    public DocumentButtonClickListener(DocumentSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onDocumentSelected(view);
    }
}
