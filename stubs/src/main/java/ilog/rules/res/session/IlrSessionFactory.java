// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session;

public interface IlrSessionFactory {
	IlrSessionRequest createRequest();

	IlrStatelessSession createStatelessSession();
}
