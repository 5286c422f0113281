package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.NewProcess;
import standin.StandInServer;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcess.App.class)
public class AccountManagerTest {

	private StandInServer server;

	@Before
	public void logIn() throws Exception {
		server = StandInSite.start();
		LoginManager.getInstance().getTobitSession().openSession(null, "anna.berg", "secret");
		for (int i = 0; i < 100 && LoginManager.getInstance().getPersonID() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theSignedInUsersAccountAndACardsAccountLoadFromTheAccountService() {
		AccountManager.getInstance().loadAccountData();
		assertEquals("123-45678", AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE).getPersonId());
		assertEquals("123-45678", AccountManager.getInstance().loadAccountForRFID("04A1B2C3").getPersonId());
		assertNull(AccountManager.getInstance().loadAccountForRFID("FFFFFFFF"));
	}
}
