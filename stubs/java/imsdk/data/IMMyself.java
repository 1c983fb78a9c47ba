// Stand-in for the IM service's SDK (a sign-in service, not rebuilt here): it signs in
// or registers whoever has a user id and a non-empty password, and answers at once.
package imsdk.data;

public class IMMyself {
	private static String customUserID;
	private static String password;

	public interface OnActionListener {
		void onSuccess();

		void onFailure(String error);
	}

	public static void setCustomUserID(String userID) {
		customUserID = userID;
	}

	public static void setPassword(String pass) {
		password = pass;
	}

	public static void register(int timeoutSeconds, OnActionListener listener) {
		login(timeoutSeconds, listener);
	}

	public static void login(int timeoutSeconds, OnActionListener listener) {
		if (customUserID != null && password != null && !password.isEmpty()) {
			listener.onSuccess();
		} else {
			listener.onFailure("Wrong Password");
		}
	}
}
