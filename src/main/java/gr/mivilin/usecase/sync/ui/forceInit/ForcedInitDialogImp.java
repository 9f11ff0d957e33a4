/*
 * Dialog asking how to handle a forced init: the user picks one of two radio buttons and confirms
 * or cancels. On confirm it posts a sticky event on the default EventBus naming the choice, which
 * stays available to a subscriber that registers later, then dismisses itself.
 */
package gr.mivilin.usecase.sync.ui.forceInit;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import gr.mivilin.merchandize.R;

import org.greenrobot.eventbus.EventBus;

public class ForcedInitDialogImp extends DialogFragment {

    public static final String TAG = ForcedInitDialogImp.class.getCanonicalName();
    @BindView(R.id.SyncForceInitDialogInitRadioButton)
    RadioButton mRadioButtonForceInit;
    @BindView(R.id.SyncForceInitDialogUploadOnlyRadioButton)
    RadioButton mRadioButtonUploadOnly;

    private EventBus        mEventBus        = EventBus.getDefault();

    public ForcedInitDialogImp() {

    }

    /**
     * Fragments need the public no-argument constructor above so the framework can recreate them;
     * this factory adds an empty argument bundle.
     */
    public static ForcedInitDialogImp newInstance() {
        ForcedInitDialogImp fragment = new ForcedInitDialogImp();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.WarningTitle);
        // Back press and outside touches do not close it; only the two buttons dismiss it.
        setCancelable(false);

        return inflater.inflate(R.layout.sync_force_init_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Html.fromHtml renders markup in the string resources as styled text.
        mRadioButtonForceInit.setText(Html.fromHtml(getString(R.string.SyncMustForceInitDialogInitTitleRadioButton)));
        mRadioButtonUploadOnly.setText(Html.fromHtml(getString(R.string.SyncMustForceInitDialogUploadOnlyTitleRadioButton)));
    }

    @OnClick(R.id.SyncForceInitDialogOkButton)
    protected void forceInit() {
        // The force-init button maps to the upload-and-then-init event; if neither button is
        // checked, nothing is posted but the dialog still closes.
        if (mRadioButtonForceInit.isChecked()) {
            mEventBus.postSticky(new OnForceInitUploadAndThenInitEvent());
        } else if (mRadioButtonUploadOnly.isChecked()) {
            mEventBus.postSticky(new OnForceInitUploadOnlyEvent());
        }
        getDialog().dismiss();
    }

    @OnClick(R.id.SyncForceInitDialogCancelButton)
    protected void cancel() {
        getDialog().dismiss();
    }

}
