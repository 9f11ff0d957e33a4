/*
 * Acts as a startup gate that either shows a position-recording prompt or runs a chain of checks
 * for unfinished work before the user reaches the dashboard. Each check runs in a headless task
 * fragment that is found or added under a fixed tag and reports back through onPostExecute, which
 * picks the next step from the fragment ID. The chain can run from the kilometre-start check to
 * the working-date checks, then to closing pending details or to the pending visit and its
 * customer. It ends in an IntroMessageDialogFragment tagged "dialog", a customer details screen or
 * the dashboard, and the overridden callbacks below re-enter it. Session parameters carry the
 * salesman, visit ID and pending customer across these steps.
 */
package gr.mivilin.merchandize;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.dialogfragments.IntroMessageDialogFragment;
import gr.mivilin.dialogfragments.MainMenuExitDialogFragment;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.customerdetails.GetVisitActionsForDeleteTaskFragment;
import gr.mivilin.headlessfragments.intro.CheckIfKmsStartExist;
import gr.mivilin.headlessfragments.intro.ClosePendingDetailsTaskFragment;
import gr.mivilin.headlessfragments.intro.GetPendingCustomerTaskFragment;
import gr.mivilin.headlessfragments.intro.GetPendingVisitTaskFragment;
import gr.mivilin.headlessfragments.intro.WorkingDateTaskFragment;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragmentFinal;
import gr.mivilin.merchandize.newcustomer.NewCustomer;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.General;
import gr.mivilin.merchandizeClasses.WorkingDateTaskData;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Date;

public class IntroActivity extends AbstractCheckIfCrashedActivity implements IntroMessageDialogFragment.IntroActivityCallback, TaskCallBacks {

    /**
     * Stores 0 in the show-prompt preference when prompt mode is 2, which onResume reads in that
     * mode to decide whether to prompt. It then starts the pending-data chain that onResume
     * skipped while the prompt was shown.
     */
    @Override
    public void execInitLogicForCheckingPendingData() {
        if (mConfiguration.getPromptPositionRecording() == 2) {
            SharedPreferencesManager.getInstance().setShowPositionRecordingPrompt(0);
        }
        initLogicForCheckingPendingData();
    }

    @Override
    public void ExitApplication() {
        exit(true);
    }

	/**
	 * Session state shared across this flow: current salesman, visit ID, pending customer and
	 * related IDs, the start-day check value and the flag that the position prompt was already
	 * shown.
	 */
	private final ISessionParams mSessionParams = SessionParamsProvider.provide();

    /**
     * Read-only settings that choose the branches below: prompt mode, track-trace, start-day,
     * theme and the new-customer mode.
     */
    private final Configuration mConfiguration = Configuration.newInstance();
    
    private String activityID;	// for redirecting from agenda in case of pending visit

    /**
     * Boxed and null until a pending-visit result that is an Object[] sets it, together with
     * activityID.
     */
    private Boolean visitStartedFromAgenda;
    /**
     * Each task fragment field is refreshed with findFragmentByTag before a new fragment is made,
     * so a task already added under that tag is reused rather than started twice.
     */
    private GetPendingCustomerTaskFragment getPendingCustomerTaskFragment;
	private GetPendingVisitTaskFragment getPendingVisitTaskFragment;
	private GetVisitActionsForDeleteTaskFragment getVisitActionsForDeleteTaskFragment;
	private WorkingDateTaskFragment workingDateTaskFragment;
	private ClosePendingDetailsTaskFragment closePendingDetailsTaskFragment;
	private CheckIfKmsStartExist checkIfKmsStartExist;
	private Intent showCustomersDetails;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		UtilitiesCore.addCrashlytics(this);
        // The layout must be set before setGradientBackground, which looks up its root view by ID.
        setContentView(R.layout.intro_activity_layout);

        setGradientBackground();
    }

    /**
     * Theme 0 keeps the layout's own background; any other theme gets the dashboard background on
     * the root view.
     */
    private void setGradientBackground() {
        if (mConfiguration.getTheme() == 0) {
            return;
        }

        final View jtlGradientView = findViewById(R.id.intro_fragment_layout);
        UtilitiesCore.setPBDashboardBackground(jtlGradientView);
    }

	@Override
	protected void onResume() {
		super.onResume();

        final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
        //Instantiate the ws reporter
        CommunicationWithWSReporter.newInstance(SharedPreferencesManager.getInstance().getDatabaseQueriesLogSize());
        // Mode 1 always prompts and mode 2 prompts only while the stored flag is set, but in both
        // cases only once per session. For example, with mode 2, the flag set and no prompt shown
        // yet, the dialog appears and the checks wait for its callback.
        if ((mConfiguration.getPromptPositionRecording() == 1 ||
                (mConfiguration.getPromptPositionRecording() == 2 &&
                        sharedPreferencesManager.getShowPositionRecordingPrompt())) &&
                !mSessionParams.getGpsPromptIsShown()) {
            showCustomDialog(ShowDialogListener.ID.GPS_PROMPT, new String[]{getString(R.string.PositionRecorded)});
            // Marked right away so a later resume in the same session goes straight to the checks.
            mSessionParams.setGpsPromptIsShown(true);
        } else {
            // Logic for checking pending data
		    initLogicForCheckingPendingData();
        }
        // Only mode 2 keeps the stored flag across resumes; every other mode rewrites it as 1 on
        // each resume.
        if (mConfiguration.getPromptPositionRecording() != 2) {
            sharedPreferencesManager.setShowPositionRecordingPrompt(1);
        }

	}

    /**
     * Track-trace mode 1 skips all checks. Start-day mode 0, or a start-day check already recorded
     * in the session (any value other than -1), goes to the previous-day checks. Otherwise the
     * kilometre-start task runs first, and its result arrives in onPostExecute.
     */
    private void initLogicForCheckingPendingData() {
        if (mConfiguration.getTrackTrace() == 1) {
            goToDashBoard();
        } else if (mConfiguration.getStartDay() == 0 || mSessionParams.getStartDayCheck() != -1) {
            RunPreviousDayChecks();
        } else {
            final FragmentManager fm = getSupportFragmentManager();
            checkIfKmsStartExist = (CheckIfKmsStartExist) fm.findFragmentByTag("checkIfKmsStartExist");
            if (checkIfKmsStartExist == null) {
                checkIfKmsStartExist = CheckIfKmsStartExist.newInstance(mSessionParams.getCurrentSlm().getSlmid());
                fm.beginTransaction().add(checkIfKmsStartExist, "checkIfKmsStartExist").commit();
            }
        }

    }

    /**
     * Adds the working-date task for the current salesman, whose result is handled in the
     * WORKING_DATE_FRAGMENT_ID branch. commitAllowingStateLoss lets this run even after the
     * activity state was saved.
     */
    @Override
    public void startWorkingDateChecks() {
        final FragmentManager fm = getSupportFragmentManager();
        workingDateTaskFragment = (WorkingDateTaskFragment) fm.findFragmentByTag("workingDateTaskFragment");

        if (workingDateTaskFragment == null) {
            workingDateTaskFragment = WorkingDateTaskFragment.newInstance(mSessionParams.getCurrentSlm().getSlmid());
            fm.beginTransaction().add(workingDateTaskFragment, "workingDateTaskFragment").commitAllowingStateLoss();
        }
    }

	
	private void RunPreviousDayChecks() {
		// getExtras is null when the activity was started without extras, so the null test guards
		// the lookup.
		Bundle extras = getIntent().getExtras();
		// An extra "runpendingchecks" equal to 1 forces the full working-date checks. Otherwise
		// only a previous pending day is checked. If neither holds, the pending-visit check runs.
		if (extras != null && extras.get("runpendingchecks") != null && (int) extras.get("runpendingchecks") == 1) {
			startWorkingDateChecks();
		} else if (General.CheckPreviousPendingDay(mSessionParams.getWorkingDate())) {
            showCustomDialog(ShowDialogListener.ID.PENDING_DAY_FOUND, null);
		} else {
			CheckForPendingVisit();
		}
	}
	
	/**
	 * One transaction is opened here and passed to UtilitiesCore.checkToRemoveFragment together
	 * with the fragment of the matching branch. A result is acted on only when that call returns
	 * true; otherwise the method returns and the chain stops at that step.
	 */
	@Override
	public void onPostExecute(IResult result, FRAGMENT_ID id) {
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();

        // After a successful kilometre-start check the working-date checks follow. An error only
        // shows its message.
        if (id == FRAGMENT_ID.CHECK_IF_KMS_START_EXISTS) {
            if (!UtilitiesCore.checkToRemoveFragment(ft, fm, checkIfKmsStartExist, "checkIfKmsStartExist")) {
                return;
            }
            if (result.getErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
            } else {
                startWorkingDateChecks();
            }
		} else if (id == FRAGMENT_ID.WORKING_DATE_FRAGMENT_ID) {
			if (!UtilitiesCore.checkToRemoveFragment(ft, fm, workingDateTaskFragment, "workingDateTaskFragment")) {
                return;
            }

			if (result.getErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
            } else if (result.getResult() == null) {
				goToDashBoard();
			} else {

                final WorkingDateTaskData workingDateTasksData = (WorkingDateTaskData) result.getResult();
				// No pending days, service orders or visits: later entries lead to the
				// PENDING_LATER dialog, otherwise the pending-visit check runs. If any list is
				// non-empty, the whole data set is handed to the close-pending-details task.
				if (workingDateTasksData.getPendingDays().size() == 0
                        && workingDateTasksData.getPendingServiceOrders().size() == 0
                        && workingDateTasksData.getPendingVisits().size() == 0) {

                    if (workingDateTasksData.hasLaterDayOrVisit()) {
                        showCustomDialog(ShowDialogListener.ID.PENDING_LATER, null);
                    } else {
                        CheckForPendingVisit();
                    }
                } else {
                    closePendingDetailsTaskFragment = (ClosePendingDetailsTaskFragment) fm.findFragmentByTag("closePendingDetailsTaskFragment");

                    if (closePendingDetailsTaskFragment == null) {
                        closePendingDetailsTaskFragment = ClosePendingDetailsTaskFragment.newInstance(mSessionParams.getCurrentSlm().getSlmid(), workingDateTasksData);
                        fm.beginTransaction().add(closePendingDetailsTaskFragment, "closePendingDetailsTaskFragment").commitAllowingStateLoss();
                    }
				}

			}
        } else if (id == FRAGMENT_ID.CLOSE_PENDING_DETAILS_FRAGMENT_ID) {
            if (!UtilitiesCore.checkToRemoveFragment(ft, fm, closePendingDetailsTaskFragment, "closePendingDetailsTaskFragment")) {
				return;
			}

			// The result unboxes to a boolean, and the message becomes extra[0] of the dialog,
			// whose text showCustomDialog builds with toString, so it must not be null.
			final boolean isLaterAvailable = (Boolean) result.getResult();
			final String message = result.getMessage();

			if (isLaterAvailable) {
                showCustomDialog(ShowDialogListener.ID.PENDING_DAY_AND_LATER, new Object[]{message});
			} else {
                showCustomDialog(ShowDialogListener.ID.PENDING_DAY, new Object[]{message});
			}
        }

		else if (id == FRAGMENT_ID.GET_PENDING_VISIT_FRAGMENT_ID) {
			if (!UtilitiesCore.checkToRemoveFragment(ft, fm, getPendingVisitTaskFragment, "getPendingVisitTaskFragment")) {
                return;
            }
			if (result.getErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
			} else {
                // A result of the form {Boolean fromAgenda, String activityId} is remembered for
                // ShowPendingCustomerDetails. Any other result leaves the earlier values, and the
                // pending customer is fetched in either case.
                if (result.getResult() != null && result.getResult() instanceof Object[]) {
                    visitStartedFromAgenda = (Boolean) ((Object[]) result.getResult())[0];
                    activityID = (String) ((Object[]) result.getResult())[1];
                }
				getPendingCustomer();
			}
		}
		else if (id == FRAGMENT_ID.GET_PENDING_CUSTOMER_FRAGMENT_ID) {
			if (!UtilitiesCore.checkToRemoveFragment(ft, fm, getPendingCustomerTaskFragment, "getPendingCustomerTaskFragment")) {
                return;
            }
			if (result.getErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
			} else {
                // A NewCustomer and a known Customer open different screens. A null result clears
                // the stored pending data, since there is no customer to resume.
                if (result.getResult() != null) {
                    if (result.getResult() instanceof NewCustomer) {
                        ShowPendingNewCustomerDetails((NewCustomer) result.getResult());
                    } else {
                        ShowPendingCustomerDetails((Customer) result.getResult());
                    }
                } else {
                    CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();
                    goToDashBoard();
                }
			}
		}
	}
	
	/**
	 * Cancels the visit whose ID is currently held in the session.
	 */
	public void cancelVisit() {
		CancelVisitTaskProcedure(mSessionParams.getVisitID());
	}
	
	/**
	 * Adds the task that gathers the visit's actions for deletion, keyed by the given visit ID,
	 * unless a task under that tag already exists.
	 */
	public void CancelVisitTaskProcedure(String visitID) {
		FragmentManager fm = getSupportFragmentManager();
		getVisitActionsForDeleteTaskFragment = (GetVisitActionsForDeleteTaskFragment) fm.findFragmentByTag("getVisitActionsForDeleteTaskFragment");
		if (getVisitActionsForDeleteTaskFragment == null) {
			getVisitActionsForDeleteTaskFragment = GetVisitActionsForDeleteTaskFragment.newInstance(visitID);
			fm.beginTransaction().add(getVisitActionsForDeleteTaskFragment, "getVisitActionsForDeleteTaskFragment").commit();
		}
	}
	
	/**
	 * The customer ID comes from the session's pending customer ID rather than from cus, and
	 * alreadyVisited is passed as 0. The customer is set in the session before the screen starts,
	 * so the related ID can be copied onto it.
	 */
	private void ShowPendingCustomerDetails(Customer cus) {
        final Intent CustomerDetailsIntent = new Intent(this, CustomerDetailsActivity.class);
        CustomerDetailsIntent.putExtra("cusid", mSessionParams.getPendingCusID());
        CustomerDetailsIntent.putExtra("cusname", cus.getCustomerName());
        CustomerDetailsIntent.putExtra("alreadyVisited", 0);
        mSessionParams.setCurrentCus(cus);
        if (mSessionParams.getPendingRelatedId() != null) {
            mSessionParams.getCurrentCus().setRelatedID(mSessionParams.getPendingRelatedId());
        }
        // visitStartedFromAgenda is set only by the pending-visit result above. While it is still
        // null, the visit is treated as not started from the agenda.
        if (Boolean.TRUE.equals(visitStartedFromAgenda)) {
            CustomerDetailsIntent.putExtra("fromAgenda", true);
            CustomerDetailsIntent.putExtra("activityId", activityID);
        } else {
            CustomerDetailsIntent.putExtra("fromCustomerList", true);
        }
        showCustomersDetails = CustomerDetailsIntent;
        startActivity(CustomerDetailsIntent);
        // finish removes this screen, so back from customer details does not return to the checks.
        finish();
    }
	
	/**
	 * Its result arrives in the GET_PENDING_CUSTOMER_FRAGMENT_ID branch of onPostExecute.
	 */
	private void getPendingCustomer() {
		FragmentManager fm = getSupportFragmentManager();
		getPendingCustomerTaskFragment = (GetPendingCustomerTaskFragment) fm.findFragmentByTag("getPendingCustomerTaskFragment");
		if (getPendingCustomerTaskFragment == null) {
			getPendingCustomerTaskFragment = GetPendingCustomerTaskFragment.newInstance(mSessionParams.getPendingCusID());
			fm.beginTransaction()
					.add(getPendingCustomerTaskFragment, "getPendingCustomerTaskFragment").commitAllowingStateLoss();
		}
	}
	
	private void ShowPendingNewCustomerDetails(NewCustomer cus) {
        Intent CustomerDetailsIntent = null;
        // New-customer mode 2 opens the editable details screen and mode 1 opens the view-mode
        // screen. Both send the same extras and put the customer into the session.
        if (mConfiguration.getAllowNewCustomer() == 2) {
            mSessionParams.setCurrentCus(cus);
            CustomerDetailsIntent = new Intent(this, CustomerDetailsActivity.class);
            CustomerDetailsIntent.putExtra("cusid", cus.getCusid());
            CustomerDetailsIntent.putExtra("requestid", cus.getRequestid());
            CustomerDetailsIntent.putExtra("cusname", cus.getCustomerName());
            CustomerDetailsIntent.putExtra("replid", cus.getReplid());
            CustomerDetailsIntent.putExtra("isOldCustomer", false);
            CustomerDetailsIntent.putExtra("isEdit", true);
            CustomerDetailsIntent.putExtra("fromCustomerList", true);
        } else if (mConfiguration.getAllowNewCustomer() == 1) {
            mSessionParams.setCurrentCus(cus);
            CustomerDetailsIntent = new Intent(this, CustomerDetailsViewModeActivity.class);
            CustomerDetailsIntent.putExtra("cusid", cus.getCusid());
            CustomerDetailsIntent.putExtra("requestid", cus.getRequestid());
            CustomerDetailsIntent.putExtra("cusname", cus.getCustomerName());
            CustomerDetailsIntent.putExtra("replid", cus.getReplid());
            CustomerDetailsIntent.putExtra("isOldCustomer", false);
            CustomerDetailsIntent.putExtra("isEdit", true);
            CustomerDetailsIntent.putExtra("fromCustomerList", true);
        }
        // getCurrentCus returns the customer just set above, so the pending related ID attaches to
        // it.
        if (mSessionParams.getPendingRelatedId() != null) {
            mSessionParams.getCurrentCus().setRelatedID(mSessionParams.getPendingRelatedId());
        }
        startActivity(CustomerDetailsIntent);
        finish();
    }
	
	/**
	 * The pending visit ID survives in shared preferences. When it is not blank it is copied into
	 * the session, and the visit is resumed either directly or through a dialog. A blank ID clears
	 * the leftover pending data and ends at the dashboard.
	 */
	@Override
	public void CheckForPendingVisit() {
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
		if (StringUtils.isNotBlank(sharedPreferencesManager.getPendingVisitID())) {
			mSessionParams.setVisitID(sharedPreferencesManager.getPendingVisitID());

            OpenMainPendingVisit();
        } else {
            CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();
            goToDashBoard();
        }

	}
	
	/**
	 * After a crash restart (extra cameFromCrash true) the pending visit is fetched without
	 * asking. Otherwise the PENDING_VISIT dialog lets the user choose.
	 */
	protected void OpenMainPendingVisit() {
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("cameFromCrash") 
				&& this.getIntent().getBooleanExtra("cameFromCrash", false)) {

                getPendingVisit(mSessionParams.getVisitID(), mSessionParams.getCurrentSlm().getSlmid());
        } else {
            showCustomDialog(ShowDialogListener.ID.PENDING_VISIT, null);
        }

	}

    /**
     * true marks the session visit for deletion before it is fetched, while false leaves that flag
     * as it already was. Both use the session visit ID and the current salesman.
     */
    @Override
    public void getPendingVisit(boolean isToBeDeleted) {
        if (isToBeDeleted) {
            mSessionParams.setPendingVisitToBeDeleted(true);
        }
        getPendingVisit(mSessionParams.getVisitID(), mSessionParams.getCurrentSlm().getSlmid());
    }

    /**
     * Progress, start and cancel events of the task fragments need no handling in this activity.
     */
    @Override
    @SuppressWarnings("unused")
	public void onProgressUpdate(int progress, FRAGMENT_ID id) {
		
	}

	@Override
	public void onPreExecute(FRAGMENT_ID id) {
		
	}

	@Override
	public void onCancelled(FRAGMENT_ID id) {
		
	}

	/**
	 * After the base handling of the info message's OK button, the user moves on to the dashboard.
	 */
	@Override
	public void onOkBtnInfoClick() {
		super.onOkBtnInfoClick();
		goToDashBoard();
	}
	
	/**
	 * The body is empty and super is not called, so Back does nothing while this screen decides
	 * where to go.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Opens the dashboard with a fade and finishes this activity, so it is not left on the back
	 * stack.
	 */
	private void goToDashBoard() {
        final Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    /**
     * Any dialog already tagged "dialog" is removed first, at once, so findFragmentByTag below
     * finds none and the dialog of the given type is made anew.
     */
    @Override
    public void showCustomDialog(ShowDialogListener.ID dialogType, Object[] extra) {

        final Fragment intro = getSupportFragmentManager().findFragmentByTag("dialog");
        if (intro != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("dialog")).commitNowAllowingStateLoss();
        }

        // Each dialog type maps to IntroMessageDialogFragment.newInstance with its own fixed code.
        // PENDING_DAY and PENDING_DAY_AND_LATER show extra[0] as text, while PENDING_LATER builds
        // its text from the current date in the stored date-time format.
        DialogFragment newFragment = null;
        if (dialogType == ShowDialogListener.ID.PENDING_DAY) {
            if (getSupportFragmentManager().findFragmentByTag("dialog") == null &&
                    !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof IntroMessageDialogFragment)) {
                newFragment = IntroMessageDialogFragment.newInstance(64, extra[0].toString());
            } else {
                newFragment = (IntroMessageDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            }
        } else if (dialogType == ShowDialogListener.ID.PENDING_LATER) {
            if (getSupportFragmentManager().findFragmentByTag("dialog") == null &&
                    !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof IntroMessageDialogFragment)) {
                final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
                final Date currentDate = new Date();
                final DateFormatter dateFormatter = new DateFormatter();
                newFragment = IntroMessageDialogFragment.newInstance(65,
                        String.format(getString(R.string.MainMenuDialogLaterEntriesFound),
                                dateFormatter.formatDateToCustomFormat(currentDate, sharedPreferencesManager.getDateTimeFormat())));
            } else {
                newFragment = (IntroMessageDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            }
        } else if (dialogType == ShowDialogListener.ID.PENDING_DAY_AND_LATER) {
            if (getSupportFragmentManager().findFragmentByTag("dialog") == null &&
                    !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof IntroMessageDialogFragment)) {
                newFragment = IntroMessageDialogFragment.newInstance(66, extra[0].toString());
            } else {
                newFragment = (IntroMessageDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            }
        } else if (dialogType == ShowDialogListener.ID.PENDING_VISIT) {
            if (getSupportFragmentManager().findFragmentByTag("dialog") == null &&
                    !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof IntroMessageDialogFragment)) {
                newFragment = IntroMessageDialogFragment.newInstance(67, null);
            } else {
                newFragment = (IntroMessageDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            }
        } else if (dialogType == ShowDialogListener.ID.PENDING_DAY_FOUND) {
                if (getSupportFragmentManager().findFragmentByTag("dialog") == null &&
                !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof IntroMessageDialogFragment)) {
                newFragment = IntroMessageDialogFragment.newInstance(68, null);
            } else {
                newFragment = (IntroMessageDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            }
        } else if (dialogType == ShowDialogListener.ID.GPS_PROMPT) {
            if (getSupportFragmentManager().findFragmentByTag("dialog") == null &&
                    !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof IntroMessageDialogFragment)) {
                newFragment = IntroMessageDialogFragment.newInstance(74, null);
            } else {
                newFragment = (IntroMessageDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            }
        }

            // Not cancelable, so the dialog closes only through its own buttons and the chain
            // always continues through a callback.
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "dialog");


    }

    /**
     * Fetches the given visit for the salesman, and the result returns through the
     * GET_PENDING_VISIT_FRAGMENT_ID branch. A task already under that tag is left to finish rather
     * than replaced.
     */
    private void getPendingVisit(String visitID, String slmid) {
		FragmentManager fm = getSupportFragmentManager();
		getPendingVisitTaskFragment = (GetPendingVisitTaskFragment) fm.findFragmentByTag("getPendingVisitTaskFragment");
		if (getPendingVisitTaskFragment == null) {
			getPendingVisitTaskFragment = GetPendingVisitTaskFragment.newInstance(visitID, slmid);
			fm.beginTransaction()
					.add(getPendingVisitTaskFragment, "getPendingVisitTaskFragment").commitAllowingStateLoss();
		}
	}

    /**
     * Re-shows the later-entries dialog, whose text is built fresh from the current date.
     */
    @Override
    public void showPendingLaterDialog() {
        showCustomDialog(ShowDialogListener.ID.PENDING_LATER, null);
    }
}
