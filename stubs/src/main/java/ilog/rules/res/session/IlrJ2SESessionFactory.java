// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session;

/**
 * Runs rulesets deployed as classpath resources in this JVM.
 */
public class IlrJ2SESessionFactory implements IlrSessionFactory {
	public IlrSessionRequest createRequest() {
		return new IlrSessionRequest();
	}

	public IlrStatelessSession createStatelessSession() {
		return new IlrStatelessSession();
	}
}
