/*
 * Base for screens: subclasses supply onActivate, onStart and onStop. The final helpers route
 * permission checks, app properties, platform requests and the return to the main canvas through
 * Platform.midlet.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;

public abstract class ScreenBase {
	protected Displayable screen;
	protected abstract void onActivate(boolean active);

	protected abstract void onStart();

	protected abstract void onStop();

	public void onShow() {
	}

	public final int hasPermission(String permission) {
		return Platform.midlet.checkPermission(permission);
	}

	public final void quit() {
		Platform.midlet.showScreen();
	}

	public final String getProperty(String property) {
		return Platform.midlet.getAppProperty(property);
	}

	public final void onDestroy() {
	}

	/**
	 * Throws ConnectionNotFoundException when the platform cannot handle the URL.
	 */
	public final boolean openUrl(String url) throws ConnectionNotFoundException {
		return Platform.midlet.platformRequest(url);
	}

	public final void onResume() {
	}
}
