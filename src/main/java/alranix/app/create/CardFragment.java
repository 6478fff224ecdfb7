/*
 * Collects contact details from a form and turns them into vCard text with the QRGen VCard class.
 * Name and phone must not be empty. The other fields are copied as typed, even when empty. The
 * card text and the "QR_Card_" prefix then go to the host through notifyListener.
 */
package alranix.app.create;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import alranix.app.qrcode.QrHelper;
import alranix.app.qrgen.R;
import net.glxn.qrgen.core.scheme.VCard;

public class CardFragment extends BaseCreateFragment {

    /**
     * Package-private and set once in initViews; they stay null until the view has been created.
     */
    EditText nameEdit;
    EditText phoneEdit;

    private void initViews() {
        nameEdit = (EditText) contentView.findViewById(R.id.et_name);
        phoneEdit = (EditText) contentView.findViewById(R.id.et_tel);

        bindCreateButton();
    }

    /**
     * The type goes under "type", which BaseCreateFragment.onCreate reads back.
     */
    public static CardFragment newInstance(HomeFragment.OnContentCreatedListener.ContentType type) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void submit() {
        // The checks run in order, name first, so with both fields empty only the name hint is
        // shown before the method returns.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            QrHelper.showToast(getContext(), R.string.hint_input_name);
            return;
        }
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            QrHelper.showToast(getContext(), R.string.hint_input_phone);
            return;
        }

        VCard vCard = new VCard(name);
        vCard.setPhoneNumber(phone);

        // The optional fields are looked up in the view on every submit rather than kept in
        // fields.
        String email = ((EditText) contentView.findViewById(R.id.et_email)).getText().toString();
        vCard.setEmail(email);
        String address = ((EditText) contentView.findViewById(R.id.et_address)).getText().toString();
        vCard.setAddress(address);
        String company = ((EditText) contentView.findViewById(R.id.et_company)).getText().toString();
        vCard.setCompany(company);
        String jobTitle = ((EditText) contentView.findViewById(R.id.et_post)).getText().toString();
        vCard.setTitle(jobTitle);
        String note = ((EditText) contentView.findViewById(R.id.et_remark)).getText().toString();
        vCard.setNote(note);

        // content is whatever text the library's VCard.toString produces from the fields set
        // above.
        content = vCard.toString();
        contentPrefix = "QR_Card_";
        notifyListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept across onCreateView calls, so when the pager rebuilds this page the
        // same view returns with the typed text intact and initViews runs only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_card, container, false);
            initViews();
        }
        return contentView;
    }
}
