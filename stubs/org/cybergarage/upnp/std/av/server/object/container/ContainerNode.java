/*
 * Stand-in for the UPnP AV library's container node (the AV part of the UPnP stack is not
 * served by any registry): a folder of a media server and the children a browse returned.
 */
package org.cybergarage.upnp.std.av.server.object.container;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class ContainerNode extends ContentNode {
	private final List<ContentNode> children = new ArrayList<>();

	public ContainerNode(String id, String title, String upnpClass) {
		super(id, title, upnpClass);
	}

	public void addContentNode(ContentNode node) {
		children.add(node);
	}

	public int getNContentNodes() {
		return children.size();
	}

	public ContentNode getContentNode(int n) {
		return children.get(n);
	}

	@Override
	public boolean isContainerNode() {
		return true;
	}

	@Override
	public boolean isItemNode() {
		return false;
	}
}
