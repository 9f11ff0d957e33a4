/*
 * Reads the barcode-scanning settings for the customer currently held in the session, using a
 * background task that the fragment starts as soon as it is created. The task runs one query keyed
 * by that customer's related ID and reads its rows into six values. It returns them as a single
 * Object array, or returns an error result if the query or the row reading fails.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class GetBarcodeScanningTypeTaskFragment extends TaskFragment {

	/**
	 * The session supplies the current customer, and its related ID is the query key, so a current
	 * customer must already be set when the task runs.
	 */
	private ISessionParams mSessionParams = SessionParamsProvider.provide();
	
	public static GetBarcodeScanningTypeTaskFragment newInstance() {
		GetBarcodeScanningTypeTaskFragment newInstance = new GetBarcodeScanningTypeTaskFragment();
		return newInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited fragment ID identifies this fragment to TaskCallBacks, so it is set before
		// the task starts.
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_BACODE_SCANNING_TYPE_FRAGMENT_ID;
		task = new GetBarcodeScanningTypeTask();
		task.execute();
	}

	private class GetBarcodeScanningTypeTask extends GeneralAsyncTask {

		@Override
		protected IResult doInBackground(Object... params) {
			DbResult mResult = new DbResult();
		
			// executeQuery records any failure internally, which hasError() reports afterwards, so
			// the cursor is only used when no error was recorded.
			Cursor mCursor = executeQuery(DatabaseFunctions.getBarcodeScanningType(mSessionParams.getCurrentCus().getRelatedID()));
			ErrorMessageFactory mErrorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext()).setCallingActivity(GetBarcodeScanningTypeTaskFragment.class).setCallingMethod(GetBarcodeScanningTypeTask.class);
			if (hasError()) {
				mResult.setErrorOccured(true);
				mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(getErrorMsg()));
			} else {

				// Each row overwrites the previous values, so the last row wins. With no rows, or
				// when a column is absent, the defaults set below are returned: 0 for the three
				// ints, "0" for both codes and null for FAID.
				mCursor.moveToFirst();
				String mtxtiqrcode = "0";
				String mtxtfabarcode = "0";
				int mallowother = 0;
				int mcaseBarcodeScanningType = 0;
				int mcheckonebarcode = 0;
				String mfaid = null;
				while (mCursor.isAfterLast() == false) {
					try {
						if (mCursor.getColumnIndex("BarcodeScanningType") != -1)
							mcaseBarcodeScanningType = mCursor.getInt(mCursor.getColumnIndex("BarcodeScanningType"));
						if (mCursor.getColumnIndex("AllowOtherFixedAsset") != -1)
							mallowother = mCursor.getInt(mCursor.getColumnIndex("AllowOtherFixedAsset"));
						if (mCursor.getColumnIndex("CheckOneBarcode") != -1)
							mcheckonebarcode = mCursor.getInt(mCursor.getColumnIndex("CheckOneBarcode"));
						if (mCursor.getColumnIndex("FABarcode") != -1)
							mtxtfabarcode = mCursor.getString(mCursor.getColumnIndex("FABarcode"));
						if (mCursor.getColumnIndex("AssetTag") != -1)
							mtxtiqrcode = mCursor.getString(mCursor.getColumnIndex("AssetTag"));
						if (mCursor.getColumnIndex("FAID") != -1)
							mfaid = mCursor.getString(mCursor.getColumnIndex("FAID"));

					} catch (Exception e) {
						e.printStackTrace();

						mResult.setErrorOccured(true);
						mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(e.getMessage()));
						mCursor.close();
						return mResult;
					}
					mCursor.moveToNext();
				}
				mCursor.close();
				// The array order (scanning type, allow-other flag, check-one flag, FABarcode,
				// AssetTag, FAID) must match the order the receiver reads.
				mResult.setResult(new Object[] { mcaseBarcodeScanningType, mallowother, mcheckonebarcode, mtxtfabarcode, mtxtiqrcode, mfaid });
			}

			return mResult;

		}

	}
}
