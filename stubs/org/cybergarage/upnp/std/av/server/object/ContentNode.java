/*
 * Stand-in for the UPnP AV library's content directory node (the AV part of the UPnP stack is
 * not served by any registry): an entry of a DIDL-Lite browse result, with the called members.
 */
package org.cybergarage.upnp.std.av.server.object;

public abstract class ContentNode {
	private final String id;
	private final String title;
	private final String upnpClass;

	protected ContentNode(String id, String title, String upnpClass) {
		this.id = id;
		this.title = title == null ? "" : title;
		this.upnpClass = upnpClass == null ? "" : upnpClass;
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUPnPClass() {
		return upnpClass;
	}

	public abstract boolean isContainerNode();

	public abstract boolean isItemNode();
}
