package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;

/**
 * Shows the subject and text of a shared intent and hands saving over to the host activity.
 */
public class HandleSentIntentFragment extends AbstractFragment {

    /**
     * Values for allowReceive. IN_VISIT accepts an intent only when a visit id is present.
     */
    public static final int NEVER = 0;
    public static final int ALWAYS = 1;
    public static final int IN_VISIT = 2;

    public static final String ALLOW_RECEIVE_KEY = "allowreceive";
    public static final String SENT_INTENT_ACTION = "sentintentaction";
    public static final String SENT_INTENT_SUBJECT = "sentintentsubject";
    public static final String SENT_INTENT_TEXT = "sentintenttext";
    public static final String VISITID_KEY = "visitid";
    private int mAllowReceive;
    private String mVisitid;
    private String mIntentAction;
    private String mSubject;
    private String mText;
    private boolean isSaving;

    private HandleSentIntentFragmentInteraction mListener;


    public HandleSentIntentFragment() {
        // Required empty public constructor
    }

    /**
     * Copies the action, subject and text out of the intent so they persist in the fragment
     * arguments. actionSent must not be null.
     */
    public static Fragment newInstance(int allowReceive, String visitid, Intent actionSent) {
        Fragment fragment = new HandleSentIntentFragment();
        Bundle args = new Bundle();
        args.putInt(ALLOW_RECEIVE_KEY, allowReceive);
        args.putString(VISITID_KEY, visitid);
        args.putString(SENT_INTENT_ACTION, actionSent.getAction());
        args.putString(SENT_INTENT_SUBJECT, actionSent.getStringExtra(Intent.EXTRA_SUBJECT));
        args.putString(SENT_INTENT_TEXT, actionSent.getStringExtra(Intent.EXTRA_TEXT));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        isSaving = false;

        if (getArguments() != null) {
            // A missing allowReceive defaults to NEVER, so the intent is rejected.
            // Bundle.getString returns "" for a subject or text that is missing or null.
            mAllowReceive = getArguments().getInt(ALLOW_RECEIVE_KEY, 0);
            mIntentAction = getArguments().getString(SENT_INTENT_ACTION, null);
            mSubject = getArguments().getString(SENT_INTENT_SUBJECT, "");
            mText = getArguments().getString(SENT_INTENT_TEXT, "");
            mVisitid = getArguments().getString(VISITID_KEY, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_handle_intent, container, false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host does not implement the interface, rather than on
            // the first callback.
            mListener = (HandleSentIntentFragmentInteraction) activity;
        } catch (Exception e) {
            throw new RuntimeException("Activity must implement the HandleSentIntentFragmentInteraction interface");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the detached fragment stops referring to the activity.
        mListener = null;
        super.onDetach();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.handle_intent_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuHandleIntentSave)
        {
            // Set before saving so the invalidated menu hides Save, allowing one save per fragment
            // instance.
            isSaving = true;
            getActivity().supportInvalidateOptionsMenu();
            save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Stays hidden, because isSaving is reset only in onCreate.
        if (isSaving)
            menu.findItem(R.id.menuHandleIntentSave).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // handle the received intent once the views exist
        handleIntentMethod();
    }





    // method to handle the passed intent from action send
    private void handleIntentMethod() {


        // check if reception is allowed or not, and if yes when is allowed
        if (mAllowReceive == NEVER
                || (mAllowReceive == IN_VISIT && StringUtils.isBlank(mVisitid))) {
            // reception is disabled or allowed only in visit and visiid is null
            // display an error message and finish
            logger("allowreceive = " + mAllowReceive + " - visitid = " + mVisitid );

            // Reports the error and then finishes. Save is also hidden in case the host keeps the
            // screen open.
            mListener.onHandleSentIntentInteraction(HandleIntentResultCodes.DISPLAY_ERROR, R.string.HandleIntentErrorHandlingEvent);
            mListener.onHandleSentIntentInteraction(HandleIntentResultCodes.FINISH, new Object());
            isSaving = true;
            getActivity().supportInvalidateOptionsMenu();
            return;
        }

        // if the action is not the one expected
        // prompt the user an error message and return
        if (!Intent.ACTION_SEND.equals(mIntentAction)) {
            // An intent without an action is treated as not being an action send event.
            mListener.onHandleSentIntentInteraction(HandleIntentResultCodes.DISPLAY_ERROR, R.string.HandleIntentErrorHandlingEvent);
            logger("this is not an action send event from handleIntentMethod");

            mListener.onHandleSentIntentInteraction(HandleIntentResultCodes.FINISH, new Object());
            return;
        }
        handleTextMessage();
    }


    /*
     * Handles Text Message
     */
    private void handleTextMessage() {

        // subject of the intent as the header
        gotHeadersText(mSubject);

        // text of the intent as the subtitle
        gotSubtitleText(mText);
    }





    // sets the header text view
    private void gotHeadersText(String headers) {
        // getView() is non-null because this runs from onViewCreated.
        TextView headersTextView = (TextView) getView().findViewById(R.id.txtSendIntentHeader);
        headersTextView.setText(headers);
    }

    private void gotSubtitleText(String subtitle) {
        TextView subtitleTextView = (TextView) getView().findViewById(R.id.txtSendIntentSubtitle);
        subtitleTextView.setText(subtitle);
    }


    private void save() {

        // SAVE params are ordered text first, then subject.
        mListener.onHandleSentIntentInteraction(HandleIntentResultCodes.SAVE, mText, mSubject);
    }


    /*
     * Logger removes LOGs from Release Version
     */
    private void logger(String msg) {
        // Debug logging happens only in non-release builds.
        boolean isRelease = Utils.isRelease(getActivity());

        if (!isRelease) {
            Log.d("Sharing Intent", msg);
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface HandleSentIntentFragmentInteraction {
        /**
         * params depend on result: DISPLAY_ERROR passes a string resource id, FINISH a placeholder
         * object, and SAVE the text and subject.
         */
        void onHandleSentIntentInteraction(HandleIntentResultCodes result, Object... params);
    }




    public enum HandleIntentResultCodes {
        FINISH,
        DISPLAY_ERROR,
        SAVE
    }
}
