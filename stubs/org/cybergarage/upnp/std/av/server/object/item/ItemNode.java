/*
 * Stand-in for the UPnP AV library's item node (the AV part of the UPnP stack is not served by
 * any registry): a media file of a media server with its resources (res elements).
 */
package org.cybergarage.upnp.std.av.server.object.item;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class ItemNode extends ContentNode {
	private final List<ResourceNode> resources = new ArrayList<>();

	public ItemNode(String id, String title, String upnpClass) {
		super(id, title, upnpClass);
	}

	public void addResourceNode(ResourceNode res) {
		resources.add(res);
	}

	public ResourceNode getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	@Override
	public boolean isContainerNode() {
		return false;
	}

	@Override
	public boolean isItemNode() {
		return true;
	}
}
