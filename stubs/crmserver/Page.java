// Stand-in for the app's backend (which cannot be had here): a handler answer that is a whole web page (the
// statistics charts are WebViews loading report/*.do), to be sent as text/html without the JSON wrapper.
package crmserver;

public final class Page {
	public final String html;

	public Page(String html) {
		this.html = html;
	}
}
