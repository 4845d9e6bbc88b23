/*
 * Stand-in for the UPnP AV library's resource node (the AV part of the UPnP stack is not served
 * by any registry): one res element of an item, the URL the media is fetched from.
 */
package org.cybergarage.upnp.std.av.server.object.item;

public class ResourceNode {
	private final String url;
	private String resType;
	private String resTitle;

	public ResourceNode(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	public void setResType(String upnpClass) {
		resType = upnpClass;
	}

	public void setResTitle(String title) {
		resTitle = title;
	}

	public boolean isAudioClass(String upnpClass) {
		return upnpClass != null && upnpClass.startsWith("object.item.audioItem");
	}

	public boolean isImageClass(String upnpClass) {
		return upnpClass != null && upnpClass.startsWith("object.item.imageItem");
	}

	public boolean isVideoClass(String upnpClass) {
		return upnpClass != null && upnpClass.startsWith("object.item.videoItem");
	}
}
