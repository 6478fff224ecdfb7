/*
 * Shared base for the content-entry pages. A subclass inflates contentView, calls
 * bindCreateButton, and implements submit, which fills content and contentPrefix and then calls
 * notifyListener. The host activity must implement HomeFragment.OnContentCreatedListener, which
 * onAttach checks, and it receives that pair. The content type comes from the "type" argument read
 * in onCreate.
 */
package alranix.app.create;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import alranix.app.qrgen.R;

public abstract class BaseCreateFragment extends Fragment {

    protected View contentView;

    protected HomeFragment.OnContentCreatedListener listener;

    protected HomeFragment.OnContentCreatedListener.ContentType contentType;
    protected String content;
    protected String contentPrefix;

    protected abstract void submit();

    /**
     * contentView must already be inflated and must contain bt_create. Otherwise findViewById
     * returns null and setting the listener throws.
     */
    protected void bindCreateButton() {
        contentView.findViewById(R.id.bt_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected void notifyListener() {
        if (listener != null) {
            // notify content created
            listener.onContentCreated(content, contentPrefix);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a listener fails here at attach time rather than later at submit.
        if (context instanceof HomeFragment.OnContentCreatedListener) {
            listener = (HomeFragment.OnContentCreatedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnContentCreatedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, contentType stays null, and the type checks in subclasses then
            // fall to their default branch.
            contentType = (HomeFragment.OnContentCreatedListener.ContentType) getArguments().get("type");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, notifyListener sees a null listener and does nothing.
        listener = null;
    }
}
