// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.model;

public class IlrFormatException extends Exception {
	public IlrFormatException(String message) {
		super(message);
	}
}
