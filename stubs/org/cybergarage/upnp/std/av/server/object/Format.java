/*
 * Stand-in for the UPnP AV library's media format type (the AV part of the UPnP stack is not
 * served by any registry): only the members DefaultFormat implements.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.io.File;

public interface Format {
	/** Sets the file this format describes (DefaultFormat takes its extension). */
	boolean equals(File file);

	FormatObject createObject(File file);
}
