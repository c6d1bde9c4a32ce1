// Stand-in for the app's backend (which cannot be had here): part of the local replacement server in stubs/crmserver.
package crmserver;

/**
 * One module of the replacement server. Every class in package crmserver that implements this
 * interface (and has a public no-argument constructor) is found at start and asked to register
 * its endpoints with {@link Routes}.
 */
public interface Module {
	void register();
}
