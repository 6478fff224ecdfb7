/*
 * One entry page used for three content types, text, link and telephone, chosen by contentType
 * from the fragment arguments. initViews sets the hint, preset text and keyboard for that type.
 * validateInput turns the typed text into content and contentPrefix; when it rejects the input it
 * shows a toast and returns false. submit notifies the host only after a successful validation.
 */
package alranix.app.create;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import alranix.app.qrcode.QrHelper;
import alranix.app.qrgen.R;

public class TextFragment extends BaseCreateFragment {

    /**
     * Package-private so HomeFragment.setTextContent can write to it; null until this page's view
     * exists.
     */
    EditText contentEdit;

    private void initViews() {
        contentEdit = (EditText) contentView.findViewById(R.id.et_text);
        if (contentType == HomeFragment.OnContentCreatedListener.ContentType.LINK) {
            contentEdit.setHint(R.string.hint_input_link);
            contentEdit.setText(R.string.hint_input_link);
            // The preset link text must be at least 7 characters long, because setSelection past
            // the end of the text throws.
            contentEdit.setSelection(7);
        } else if (contentType == HomeFragment.OnContentCreatedListener.ContentType.TEL) {
            contentEdit.setHint(R.string.hint_input_tel);
            // The phone input type brings up a dial-pad keyboard.
            contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            contentEdit.setHint(R.string.hint_input_text);
        }

        bindCreateButton();
    }

    private boolean validateInput() {
        // content is overwritten here even when validation then fails.
        content = contentEdit.getText().toString();
        boolean empty = TextUtils.isEmpty(content);
        if (contentType == HomeFragment.OnContentCreatedListener.ContentType.LINK) {
            if (empty) {
                QrHelper.showToast(getContext(), getString(R.string.tip_input_link));
                return false;
            } else {
                // Only the scheme is lower-cased: a link's path and query may depend on case.
                int schemeEnd = content.indexOf(':') + 1;
                // Example: for "HTTP:x", indexOf gives 4, so schemeEnd is 5 and the result is
                // "http:" + "x". With no colon, indexOf gives -1, so schemeEnd is 0 and nothing is
                // lower-cased.
                content = content.substring(0, schemeEnd).toLowerCase() + content.substring(schemeEnd);
                // The prefix is set before the scheme check, so a rejected link still changes it.
                contentPrefix = "QR_Web_";

                if (!content.startsWith("http://") && !content.startsWith("https://")) {
                    QrHelper.showToast(getContext(), getString(R.string.tip_input_correct_link));
                    return false;
                }
            }
        } else if (contentType == HomeFragment.OnContentCreatedListener.ContentType.TEL) {
            if (empty) {
                QrHelper.showToast(getContext(), getString(R.string.hint_input_tel));
                return false;
            } else {
                // For example, 12345 becomes "tel:12345", a tel URI.
                content = "tel:" + content;
                contentPrefix = "QR_Tel_";
            }
        } else {
            if (empty) {
                QrHelper.showToast(getContext(), getString(R.string.hint_input_text));
            }
            // For plain text the prefix is set whether or not the input is empty, and the result
            // is simply whether it is non-empty.
            contentPrefix = "QR_Text_";
            return !empty;
        }
        return true;
    }

    /**
     * Stores the type under the same "type" key that BaseCreateFragment.onCreate reads.
     */
    public static TextFragment newInstance(HomeFragment.OnContentCreatedListener.ContentType type) {
        TextFragment fragment = new TextFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void submit() {
        if (validateInput()) {
            notifyListener();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_text, container, false);
            initViews();
        }
        return contentView;
    }
}
