/*
 * URLClassLoader over given URLs, with the system class loader as parent.
 */
package it.cynotix.lib.dynafunc;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader over the watched directories; each new instance loads their classes afresh.
 */
class ChangeURLClassLoader extends URLClassLoader {

	ChangeURLClassLoader(URL[] urls) {
		super(urls);
	}
}
