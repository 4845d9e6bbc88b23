/*
 * Stand-in for the UPnP AV library's per-file format object (the AV part of the UPnP stack is
 * not served by any registry): only the members DefaultFormat implements.
 */
package org.cybergarage.upnp.std.av.server.object;

import org.cybergarage.xml.AttributeList;

public interface FormatObject {
	String getMimeType();

	/** The UPnP class, e.g. object.item.audioItem.musicTrack. */
	String getMediaClass();

	String getCreator();

	String getTitle();

	AttributeList getAttributeList();
}
