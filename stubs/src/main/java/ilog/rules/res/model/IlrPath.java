// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.model;

/**
 * A ruleset path, /ruleApp[/version]/ruleset[/version].
 */
public class IlrPath {
	private static final String VERSION = "\\d+(\\.\\d+)*";
	private final String ruleApp;
	private final String ruleAppVersion;
	private final String ruleset;
	private final String rulesetVersion;

	private IlrPath(String ruleApp, String ruleAppVersion, String ruleset, String rulesetVersion) {
		this.ruleApp = ruleApp;
		this.ruleAppVersion = ruleAppVersion;
		this.ruleset = ruleset;
		this.rulesetVersion = rulesetVersion;
	}

	public static IlrPath parsePath(String path) throws IlrFormatException {
		String[] parts = path == null ? new String[0] : path.split("/", -1);
		int segments = parts.length - 1;
		IlrPath result = null;
		if (segments >= 2 && segments <= 4 && parts[0].isEmpty()) {
			// With three segments the second is the rule app's version only if it looks like one.
			boolean appVersion = segments == 4 || (segments == 3 && parts[2].matches(VERSION));
			int rulesetIndex = appVersion ? 3 : 2;
			result = new IlrPath(parts[1], appVersion ? parts[2] : null, parts[rulesetIndex],
					rulesetIndex < segments ? parts[segments] : null);
		}
		if (result == null || result.ruleApp.isEmpty() || result.ruleset.isEmpty() || !isVersion(result.ruleAppVersion)
				|| !isVersion(result.rulesetVersion)) {
			throw new IlrFormatException("'" + path + "' is not /ruleApp[/version]/ruleset[/version]");
		}
		return result;
	}

	private static boolean isVersion(String version) {
		return version == null || version.matches(VERSION);
	}

	/**
	 * The same path with each missing version given as 1.0.
	 */
	public IlrPath getCanonicalPath() {
		return new IlrPath(ruleApp, ruleAppVersion != null ? ruleAppVersion : "1.0", ruleset,
				rulesetVersion != null ? rulesetVersion : "1.0");
	}

	/**
	 * The classpath resource that holds the deployed ruleset; versions are ignored.
	 */
	public String getResourceName() {
		return ruleApp + "/" + ruleset + ".rules";
	}

	@Override
	public String toString() {
		return "/" + ruleApp + (ruleAppVersion != null ? "/" + ruleAppVersion : "") + "/" + ruleset
				+ (rulesetVersion != null ? "/" + rulesetVersion : "");
	}
}
