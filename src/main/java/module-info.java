/**
 * Exports only the collections package; dynafunc stays inside the module.
 */
module brujolib {
	
	exports it.cynotix.lib.collections;
	
}
