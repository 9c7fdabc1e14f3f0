/*
 * Stand-in for the old Red5 server API (the Red5 host program does not run here): only what the
 * chat server's Red5 applications call.
 */
package org.red5.server.adapter;

import java.util.HashMap;
import java.util.Map;

import org.red5.server.api.IConnection;
import org.red5.server.api.IScope;
import org.red5.server.api.so.ISharedObject;

/**
 * Stands in for Red5's ApplicationAdapter: the host calls appStart, appConnect and appDisconnect;
 * shared objects are kept in memory per scope and name.
 */
public class ApplicationAdapter {
	private final Map<IScope, Map<String, ISharedObject>> sharedObjects = new HashMap<IScope, Map<String, ISharedObject>>();

	public boolean appStart(IScope scope) {
		return true;
	}

	public boolean appConnect(IConnection conn, Object[] params) {
		return true;
	}

	public void appDisconnect(IConnection conn) {
	}

	/** The host has no bandwidth check to run. */
	public void measureBandwidth(IConnection conn) {
	}

	public synchronized ISharedObject getSharedObject(IScope scope, String name) {
		Map<String, ISharedObject> objects = sharedObjects.get(scope);
		if (objects == null) {
			objects = new HashMap<String, ISharedObject>();
			sharedObjects.put(scope, objects);
		}
		ISharedObject so = objects.get(name);
		if (so == null) {
			so = new MemorySharedObject();
			objects.put(name, so);
		}
		return so;
	}

	private static final class MemorySharedObject implements ISharedObject {
		private final Map<String, Object> attributes = new HashMap<String, Object>();

		public void beginUpdate() {
		}

		public void endUpdate() {
		}

		public synchronized Object getAttribute(String name) {
			return attributes.get(name);
		}

		public synchronized boolean setAttribute(String name, Object value) {
			attributes.put(name, value);
			return true;
		}
	}
}
