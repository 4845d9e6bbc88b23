/*
 * Stand-in for the UPnP AV library's media controller (the AV part of the UPnP stack is not
 * served by any registry). It is a control point of the served cybergarage core: it finds media
 * servers and renderers by SSDP, browses a server's ContentDirectory and drives a renderer's
 * AVTransport and RenderingControl services by SOAP. Only the members the app calls.
 */
package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

public class MediaController extends ControlPoint {
	private static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:";
	private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:";
	private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
	private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
	/** Lookups made this soon after the controller was made wait for the search answers. */
	private static final long SEARCH_WAIT_MS = 3000;

	private static MediaController defaultController;
	private final long createdAt = System.currentTimeMillis();

	public MediaController() {
		super();
		defaultController = this;
	}

	/** The controller the program made last. */
	public static MediaController getDefault() {
		return defaultController;
	}

	public DeviceList getServerDeviceList() {
		return findDevices(MEDIA_SERVER, null);
	}

	public DeviceList getRendererDeviceList() {
		return findDevices(MEDIA_RENDERER, null);
	}

	/** The media server whose friendly name or UDN is name, or null. */
	public Device getServerDevice(String name) {
		if (name == null)
			return null;
		DeviceList list = findDevices(MEDIA_SERVER, name);
		return list.size() > 0 ? list.getDevice(0) : null;
	}

	private DeviceList findDevices(String type, String name) {
		while (true) {
			DeviceList found = new DeviceList();
			DeviceList all = getDeviceList();
			for (int i = 0; i < all.size(); i++) {
				Device dev = all.getDevice(i);
				if (!dev.getDeviceType().startsWith(type))
					continue;
				if (name == null || name.equals(dev.getFriendlyName()) || name.equals(dev.getUDN()))
					found.add(dev);
			}
			if (found.size() > 0 || System.currentTimeMillis() - createdAt >= SEARCH_WAIT_MS)
				return found;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return found;
			}
		}
	}

	/**
	 * The children of the container objectID. With hasBrowseChildNodes the child containers are
	 * browsed too, down the whole tree.
	 */
	public ContainerNode browse(Device dev, String objectID, boolean hasBrowseChildNodes) {
		ContainerNode container = new ContainerNode(objectID, "", "object.container");
		String result = call(dev, CONTENT_DIRECTORY, "Browse", "Result",
				"ObjectID", objectID, "BrowseFlag", "BrowseDirectChildren", "Filter", "*",
				"StartingIndex", "0", "RequestedCount", "0", "SortCriteria", "");
		if (result == null || result.length() == 0)
			return container;
		Node didl;
		try {
			didl = UPnP.getXMLParser().parse(result);
		} catch (ParserException e) {
			return container;
		}
		for (int i = 0; i < didl.getNNodes(); i++) {
			Node node = didl.getNode(i);
			String id = node.getAttributeValue("id");
			String title = childValue(node, "title");
			String upnpClass = childValue(node, "class");
			if (localName(node).equals("container")) {
				ContainerNode child = new ContainerNode(id, title, upnpClass);
				if (hasBrowseChildNodes) {
					ContainerNode sub = browse(dev, id, true);
					for (int n = 0; n < sub.getNContentNodes(); n++)
						child.addContentNode(sub.getContentNode(n));
				}
				container.addContentNode(child);
			} else if (localName(node).equals("item")) {
				ItemNode item = new ItemNode(id, title, upnpClass);
				for (int n = 0; n < node.getNNodes(); n++) {
					if (localName(node.getNode(n)).equals("res"))
						item.addResourceNode(new ResourceNode(node.getNode(n).getValue()));
				}
				container.addContentNode(item);
			}
		}
		return container;
	}

	private static String localName(Node node) {
		String name = node.getName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static String childValue(Node node, String name) {
		for (int n = 0; n < node.getNNodes(); n++) {
			if (localName(node.getNode(n)).equals(name))
				return node.getNode(n).getValue();
		}
		return "";
	}

	public boolean msi_seturi(Device dev, String uri) {
		return call(dev, AV_TRANSPORT, "SetAVTransportURI", null,
				"InstanceID", "0", "CurrentURI", uri, "CurrentURIMetaData", "") != null;
	}

	public boolean play(Device dev) {
		return call(dev, AV_TRANSPORT, "Play", null, "InstanceID", "0", "Speed", "1") != null;
	}

	public boolean pause(Device dev) {
		return call(dev, AV_TRANSPORT, "Pause", null, "InstanceID", "0") != null;
	}

	public boolean stop(Device dev) {
		return call(dev, AV_TRANSPORT, "Stop", null, "InstanceID", "0") != null;
	}

	/** target is a time into the track, "hh:mm:ss". */
	public boolean seek(Device dev, String target) {
		return call(dev, AV_TRANSPORT, "Seek", null,
				"InstanceID", "0", "Unit", "REL_TIME", "Target", target) != null;
	}

	/** The track's length as "hh:mm:ss", or "" when the renderer does not tell it. */
	public String getduration(Device dev) {
		return toTime(call(dev, AV_TRANSPORT, "GetPositionInfo", "TrackDuration", "InstanceID", "0"));
	}

	/** The play position as "hh:mm:ss", or "" when the renderer does not tell it. */
	public String getplaycurtime(Device dev) {
		return toTime(call(dev, AV_TRANSPORT, "GetPositionInfo", "RelTime", "InstanceID", "0"));
	}

	/** STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, ..., or "" when it cannot be read. */
	public String getTransport(Device dev) {
		String state = call(dev, AV_TRANSPORT, "GetTransportInfo", "CurrentTransportState", "InstanceID", "0");
		return state == null ? "" : state;
	}

	public int getplayvolume(Device dev) {
		String volume = call(dev, RENDERING_CONTROL, "GetVolume", "CurrentVolume",
				"InstanceID", "0", "Channel", "Master");
		try {
			return Integer.parseInt(volume);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean setplayvolume(Device dev, int volume) {
		return call(dev, RENDERING_CONTROL, "SetVolume", null,
				"InstanceID", "0", "Channel", "Master", "DesiredVolume", Integer.toString(volume)) != null;
	}

	/** "h:mm:ss.fff" as "hh:mm:ss"; anything else (NOT_IMPLEMENTED, null) as "". */
	private static String toTime(String time) {
		if (time == null || !time.matches("\\d+:\\d\\d:\\d\\d(\\.\\d+)?"))
			return "";
		String[] hms = time.split("[:.]");
		return String.format("%02d:%s:%s", Integer.parseInt(hms[0]), hms[1], hms[2]);
	}

	/**
	 * Sends the action with the given in-arguments (name, value pairs) to the device's service.
	 * Returns the out-argument named out ("" when out is null), or null when the action failed.
	 */
	private synchronized String call(Device dev, String serviceType, String actionName, String out, String... args) {
		if (dev == null)
			return null;
		Service service = dev.getService(serviceType);
		if (service == null)
			return null;
		Action action = service.getAction(actionName);
		if (action == null)
			return null;
		for (int i = 0; i + 1 < args.length; i += 2)
			action.setArgumentValue(args[i], args[i + 1]);
		if (!action.postControlAction())
			return null;
		if (out == null)
			return "";
		String value = action.getArgumentValue(out);
		return value == null ? "" : value;
	}
}
