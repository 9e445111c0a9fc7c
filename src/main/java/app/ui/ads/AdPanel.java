package app.ui.ads;

/**
 * An ad panel; nothing creates one.
 */
public class AdPanel {
	public void destroy() {
	}
}
