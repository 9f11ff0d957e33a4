package gr.mivilin.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.SynchronizationActivity;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.usecase.initialization.InitParams;
import gr.mivilin.usecase.initialization.events.AppInitializationCompletedEvent;
import gr.mivilin.usecase.initialization.events.SynchronizationRequiredEvent;
import gr.mivilin.usecase.initialization.states.InitializationStateManager;
import gr.mivilin.usecase.logout.LogoutProcess;
import stubserver.StubServer;

/**
 * The parts of usecase the live app calls: the initialization after a login (jobs of the
 * job manager, as MainActivity runs it) asks for a synchronization while the salesman has no
 * initialized database and completes once he has; the logout (IntroActivity's exit) logs the close
 * and clears the session.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializationAndLogoutTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		SyncTestSupport.startServerAndLogIn(mFolder.newFolder("server"));
	}

	@After
	public void tearDown() {
		EventBus.getDefault().removeAllStickyEvents();
		StubServer.stop();
	}

	@Test
	public void initializationWaitsForTheFirstSynchronizationAndLogoutClearsTheSession() {
		InitParams params = new InitParams.InitParamsBuilder().setSlmId("1").setDbIdentifier("1").build();
		InitializationStateManager stateManager = MerchandiseApp.getInstance().getInitializationStateManager();
		stateManager.reset();
		stateManager.init(params);
		SyncTestSupport.waitFor("the request for a synchronization",
				() -> EventBus.getDefault().getStickyEvent(SynchronizationRequiredEvent.class) != null);

		SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class,
				SyncTestSupport.syncIntent()).setup().get();
		SyncTestSupport.synchronize(activity);

		Configuration.newInstance().clear();
		stateManager.init(params);
		SyncTestSupport.waitFor("the end of the initialization",
				() -> EventBus.getDefault().getStickyEvent(AppInitializationCompletedEvent.class) != null);
		assertEquals("Demo Salesman", MerchandiseApp.getInstance().getCurrentSlm().getSlmname());
		assertEquals(50, Configuration.newInstance().getUploadBatchSize());

		SharedPreferencesManager.getInstance().setEnhancedSecurity(true);
		new LogoutProcess().exit(true);
		assertEquals(List.of("CLOSE APP"), SyncTestSupport.localColumn("SELECT Type FROM tblPDALog WHERE slmid = 1"));
		assertTrue(TextUtils.isEmpty(MerchandiseApp.getInstance().getCurrentSlm().getSlmid()));
		assertEquals("", SharedPreferencesManager.getInstance().getDatabaseName());
		// the next login initializes again
		EventBus.getDefault().removeAllStickyEvents();
		stateManager.init(params);
		SyncTestSupport.waitFor("the next initialization",
				() -> EventBus.getDefault().getStickyEvent(AppInitializationCompletedEvent.class) != null);
	}
}
