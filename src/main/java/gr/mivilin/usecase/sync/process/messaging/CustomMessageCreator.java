/*
 * Turns a sync failure into user-facing text: a general error prefix from the app resources,
 * followed by a part chosen by exception type, or the exception's own message for other types.
 */
package gr.mivilin.usecase.sync.process.messaging;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;

import java.io.IOException;
import java.net.UnknownHostException;

public class CustomMessageCreator implements ICustomMessageCreator {

	private final String mStandardMessage = MerchandiseApp.getAppString(R.string.SynchronizationGeneralErrorMessage);
	@Override
	public String create(Throwable e) {
		String customMessage;
		// UnknownHostException is a subclass of IOException, so it must be tested first or it
		// would get the transfer message instead of the connection one.
		if (e instanceof UnknownHostException) {
			customMessage = MerchandiseApp.getAppString(R.string.SynchronizationConnectionErrorMessage);
		} else if (e instanceof IOException) {
			customMessage = MerchandiseApp.getAppString(R.string.SynchronizationTransferringDataErrorMessage);
		} else {
			customMessage = e.getMessage();
		}

		// The two parts are joined with no separator, so any spacing must come from the resource
		// strings.
		return mStandardMessage + customMessage;
	}
}
