/*
 * Process-wide lazy singleton holding one AuthUserController. KpCpMsgHandler reads it only in its
 * constructor, so a controller must be set before EntryServiceImpl.init builds the handler, or
 * that handler never sees it.
 */
package renranex.mini.cp.auth;

public class AuthUserManager {

 	private AuthUserController mController;

 	private static volatile AuthUserManager manager;

	public static AuthUserManager getInstance() {
		if(manager == null) {
			synchronized (AuthUserManager.class) {
				if (manager == null) {
					manager = new AuthUserManager();
				}
			}
		}
		return manager;
	}

	public void setAuthUserController(AuthUserController controller) {
 		mController = controller;
	}

	public AuthUserController getAuthUserController() {
 		return mController;
	}
}
