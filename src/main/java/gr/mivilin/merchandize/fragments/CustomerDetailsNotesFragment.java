/*
 * Shows and edits one customer's note for the session's current salesman. The note is read from
 * local SQLite through a loader, and changes go out through a headless task fragment. One Comment
 * object is shared by the loader, the edit text, the submit button and the task fragment. It is
 * created in onActivityCreated, or restored from the saved-instance bundle, in which case the
 * loader is not started again. The task fragment is found or added by tag, so it is shared across
 * recreations of this fragment.
 */
package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.Utils;
import gr.mivilin.headlessfragments.customerdetails.CustomerDetailsCommentsTaskFragment;
import gr.mivilin.loaders.SQLiteCustomerNotesLoader;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Comment;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import org.json.JSONException;

public class CustomerDetailsNotesFragment extends AbstractFragment {

    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    private final Configuration mConfiguration = Configuration.newInstance();
    /**
     * The same id is matched in both loader callbacks; any other id makes onCreateLoader return
     * null and onLoadFinished do nothing.
     */
    private final static int customerDetailsNotesLoaderId = 1;

    //keep reference to UI elements
    private EditText notesEditText;
    private Button submit;
    /**
     * Set in onAttach and cleared in onDetach; the loader callbacks read it for strings and for
     * building the loader.
     */
    private Context applicationContext;

    private CustomerDetailsCommentsTaskFragment insertCommentsInDBTaskFragment;
    /**
     * Read from the "viewMode" argument; when true, the edit menu item is hidden.
     */
    private boolean isInViewMode;

    /**
     * Null until onCreate restores it or onActivityCreated builds it; every method that
     * dereferences it relies on one of those having run.
     */
    private Comment commentsFromWs;

    /**
     * Dereferences the shared Comment, so it must be called only after onActivityCreated or a
     * restore.
     */
    public void setCommentId(String commentId) {
        commentsFromWs.setCommentID(commentId);
    }

    /**
     * The bundle must be non-null, since onCreate calls getArguments() without a check; it may
     * carry a "viewMode" boolean.
     */
    public static Fragment newInstance(Bundle required) {
        Fragment fragment = new CustomerDetailsNotesFragment();
        fragment.setArguments(required);
        return fragment;
    }

    //launches procedure to insert comments in the database
    private View.OnClickListener NotesSubmitBtn_Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Trimming makes whitespace-only input count as empty, so "   " becomes "" and the
            // no-notes toast is shown instead of a submit.
            String textInEditText = ((EditText) getView().findViewById(R.id.NotesNotesEditText)).getText().toString().trim();
            if (textInEditText.length() > 0) {
                //compare text in editText with comment fetched only if they are not equal procede, else just inform user
                if (!textInEditText.equals(commentsFromWs.getCommentText())) {
                    // The note of this fragment is submitted itself: the task writes the id of a
                    // first insert onto it, so that the next submit updates the same record.
                    commentsFromWs.setCommentText(textInEditText);
                    //launch a task to insert comments in the database
                    insertCommentsInDBTaskFragment.insertCommentsInDB(commentsFromWs);
                } else {
                    getActivity().runOnUiThread(new DisplayToastMessage(getActivity(), getActivity().getString(R.string.NotesNoChangesMade), Toast.LENGTH_SHORT));
                }
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.NotesNoNotesEntered), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private LoaderManager.LoaderCallbacks<JSONArray> getCustomerNotesCallBacks = new LoaderManager.LoaderCallbacks<JSONArray>() {
        @Override
        public Loader<JSONArray> onCreateLoader(int id, Bundle args) {
            Loader<JSONArray> loader = null;
            switch (id) {
                case customerDetailsNotesLoaderId:
                    // The loader is handed the shared Comment itself, created just before
                    // initLoader in onActivityCreated.
                    loader = new SQLiteCustomerNotesLoader(applicationContext, commentsFromWs);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<JSONArray> loader, JSONArray data) {
            try {
                switch (loader.getId()) {
                    case customerDetailsNotesLoaderId:
                        // A null result is reported with the same generic retrieval error as a
                        // JSON failure.
                        if (data == null) {
                            showInformativeMessage(applicationContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {
                            // Expects the first element to hold "success" plus either a "data"
                            // array or a "description" message; a missing key throws
                            // JSONException, which the catch below turns into the retrieval error.
                            JSONObject successDescription = data.getJSONObject(0);

                            boolean success = successDescription.getBoolean("success");
                            if (success) {
                                JSONArray jo = successDescription.getJSONArray("data");
                                // An empty or missing data array leaves the Comment and the edit
                                // text as they were.
                                if (jo != null && jo.length() != 0) {
                                    JSONObject notesJson = jo.getJSONObject(0);
                                    // A row is used only if both fields are non-null; otherwise
                                    // the Comment stays unchanged.
                                    if (!notesJson.isNull("comments") && !notesJson.isNull("cusslmid")) {
                                        String comm = notesJson.getString("comments");
                                        String commentID = notesJson.optString("cusslmid");
                                        commentsFromWs.setCommentText(comm);
                                        commentsFromWs.setCommentID(commentID);
                                        notesEditText.setText(commentsFromWs.getCommentText());
                                        // The task fragment gets the same Comment instance, so
                                        // later edits made here are seen by the task too.
                                        insertCommentsInDBTaskFragment.setComments(commentsFromWs);
                                    }
                                }
                            } else {
                                showInformativeMessage(successDescription.getString("description"));
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                showInformativeMessage(applicationContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            }
        }

        @Override
        public void onLoaderReset(Loader<JSONArray> loader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing key defaults to false, so the edit menu is shown unless the caller asks for view
        // mode.
        this.isInViewMode = getArguments().getBoolean("viewMode", false);
        // A restored Comment also tells onActivityCreated to skip rebuilding it and restarting the
        // loader.
        if (savedInstanceState != null) {
            //restore saved values
            commentsFromWs = savedInstanceState.getParcelable("comments");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written even when still null; onCreate then reads back null and the load starts again.
        outState.putParcelable("comments", commentsFromWs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        View notesLayout = inflater.inflate(R.layout.notes, container, false);
        return notesLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submit = (Button) view.findViewById(R.id.NotesSubmitBtn);
        submit.setOnClickListener(NotesSubmitBtn_Click);
        notesEditText = (EditText) view.findViewById(R.id.NotesNotesEditText);
        // On first creation this is still null, since onActivityCreated runs after onViewCreated;
        // the text then arrives through onLoadFinished.
        if (commentsFromWs != null) {
            notesEditText.setText(commentsFromWs.getCommentText());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The application context is used for the loader and for string lookups while the fragment
        // is attached.
        applicationContext = activity.getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds an empty Comment from the salesman id and the intent's "cusid" extra, with a null
        // cusid turned into "".
        if (commentsFromWs == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            final Slm currentSlm = mSessionParams.getCurrentSlm();
            commentsFromWs = new Comment("", currentSlm.getSlmid(),
                    Utils.returnDefaultValueToNullString(extras.getString("cusid"), ""));
            // initLoader reuses an existing loader with this id rather than starting a new query.
            getLoaderManager().initLoader(customerDetailsNotesLoaderId, null, getCustomerNotesCallBacks);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Looking the task fragment up by tag first means a recreated fragment reattaches to the
        // task that already exists instead of adding a second one.
        insertCommentsInDBTaskFragment = (CustomerDetailsCommentsTaskFragment) fm.findFragmentByTag("insertCommentsInDBTaskFragment");
        if (insertCommentsInDBTaskFragment == null) {
            insertCommentsInDBTaskFragment = CustomerDetailsCommentsTaskFragment.newInstance();
            // The commit runs asynchronously, but the field is assigned at once, so the submit
            // listener and onLoadFinished can call it right away.
            fm.beginTransaction().add(insertCommentsInDBTaskFragment, "insertCommentsInDBTaskFragment").commit();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        applicationContext = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.customerdetails_fragment_menu, menu);
        if (isInViewMode) {
            MenuItem editMenu = menu.findItem(R.id.editMenu);
            editMenu.setVisible(false);
        }
        // The balance item stays visible only when getKartela() returns exactly 1.
        if (mConfiguration.getKartela() != 1) {
            menu.findItem(R.id.balanceMenu).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
