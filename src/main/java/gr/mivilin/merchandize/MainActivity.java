package gr.mivilin.merchandize;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import gr.mivilin.core.ActivityCallingWebService;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.temp.login.parsing.LoginParserFactory;
import gr.mivilin.temp.login.parsing.LoginParsingResult;
import gr.mivilin.usecase.initialization.InitParams;
import gr.mivilin.usecase.initialization.events.AppInitializationCompletedEvent;
import gr.mivilin.usecase.initialization.events.SynchronizationRequiredEvent;
import gr.mivilin.usecase.initialization.states.InitializationStateManager;

/**
 * The login screen. The user name and password are checked by the web service of the settings;
 * a salesman who must change his password goes to NewPasswordActivity first. After a login the
 * application is initialized for the salesman: a database that is not there yet (or not
 * initialized) leads to the synchronization screen, else the intro screen runs its pending checks.
 */
public class MainActivity extends ActivityCallingWebService {

	private static final int NEW_PASSWORD_REQUEST_CODE = 1;
	private static final int SYNCHRONIZATION_REQUEST_CODE = 2;

	private EditText mUsername;
	private EditText mPassword;
	private Slm mSlm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mUsername = (EditText) findViewById(R.id.editTextUsername);
		mPassword = (EditText) findViewById(R.id.editTextPassword);

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(btnLogin_Click);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	View.OnClickListener btnLogin_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String username = mUsername.getText().toString().trim();
			String password = mPassword.getText().toString();

			if (username.equals("")) {
				Toast.makeText(myActivityContext, R.string.emptyUserNameError, Toast.LENGTH_LONG).show();
				return;
			}

			if (password.equals("")) {
				Toast.makeText(myActivityContext, R.string.loginEmptyPasswordError, Toast.LENGTH_LONG).show();
				return;
			}

			new LoginAsyncTask(username, password).execute();
		}
	};

	private class LoginAsyncTask extends AsyncTask<Void, Void, IResult> {

		private final String mUser;
		private final String mPass;

		LoginAsyncTask(String username, String password) {
			mUser = username;
			mPass = password;
		}

		@Override
		protected void onPreExecute() {
			findViewById(R.id.btnLogin).setEnabled(false);

			if (!myActivityContext.isFinishing())
				activitysProgressDialog = ProgressDialog.show(myActivityContext,
						myActivityContext.getString(R.string.app_name),
						myActivityContext.getString(R.string.loginProgressDialogText),
						false,
						false);
		}

		@Override
		protected IResult doInBackground(Void... params) {
			HttpResponseResult result = DatabaseFunctions.Authenticate(mUser, mPass);

			if (result.getErrorOccured() || result.getHttpStatusCode() != 200) {
				result.setErrorOccured(true);
				return result;
			}

			HttpResponseProcessor processor = new HttpResponseProcessor(new CoreDatabaseProperties(getApplicationContext()));
			return processor.processHttpResponseResultReturnResult(myActivityContext, activitysProgressDialog, result);
		}

		@Override
		protected void onPostExecute(IResult result) {
			dismissActivitysProgressDialog();
			findViewById(R.id.btnLogin).setEnabled(true);

			if (result.getErrorOccured()) {
				showInformativeMessage(result.getErrorMessage());
				return;
			}

			LoginParsingResult login = LoginParserFactory.getLoginParser().parseLoginResult((JSONArray) result.getResult());

			if (login.getErrorOccured()) {
				showInformativeMessage(login.getErrorMessage());
				return;
			}

			Slm slm = login.getResult();

			if (slm == null) {
				showInformativeMessage(getString(R.string.MainNoValidSLMID));
				return;
			}

			if (slm.getMustChangePassword() == 1) {
				Intent intent = new Intent(myActivityContext, NewPasswordActivity.class);
				intent.putExtra("slmid", slm.getSlmid());
				intent.putExtra("username", mUser);
				intent.putExtra("oldPassword", mPass);
				startActivityForResult(intent, NEW_PASSWORD_REQUEST_CODE);
				return;
			}

			loggedIn(slm);
		}
	}

	/**
	 * Keeps the salesman in the session and initializes the application for him; the outcome
	 * comes back as a sticky event.
	 */
	private void loggedIn(Slm slm) {
		mSlm = slm;
		((MerchandiseApp) getApplication()).setSlm(slm);
		// the local queries take the salesman's id ($SLMID$) from here
		SharedPreferencesManager.getInstance().setPreviousLoggedInSLMID(slm.getSlmid());

		InitParams params = new InitParams.InitParamsBuilder()
				.setSlmId(slm.getSlmid())
				.setDbIdentifier(slm.getSlmid())
				.build();

		InitializationStateManager stateManager = MerchandiseApp.getInstance().getInitializationStateManager();
		stateManager.reset();

		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		stateManager.init(params);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onAppInitializationCompleted(AppInitializationCompletedEvent event) {
		EventBus.getDefault().removeStickyEvent(AppInitializationCompletedEvent.class);
		UtilitiesCore.startService(myActivityContext);

		Intent intent = new Intent(myActivityContext, IntroActivity.class);
		intent.putExtra("runpendingchecks", 1);
		startActivity(intent);
		finish();
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onSynchronizationRequired(SynchronizationRequiredEvent event) {
		EventBus.getDefault().removeStickyEvent(SynchronizationRequiredEvent.class);

		// after a good first synchronization its back key returns RESULT_OK and the login goes on
		startActivityForResult(new Intent(myActivityContext, SynchronizationActivity.class), SYNCHRONIZATION_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The new password is used at the next login.
		if (requestCode == NEW_PASSWORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			mPassword.setText("");
		}

		// The database is there now: on as after a login with a ready database.
		if (requestCode == SYNCHRONIZATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// a recreated screen takes the salesman back from the session, where loggedIn kept him
			if (mSlm == null)
				mSlm = ((MerchandiseApp) getApplication()).getCurrentSlm();
			loggedIn(mSlm);
		}
	}
}
