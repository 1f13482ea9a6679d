package standin;

/**
 * Stands for the cashier's payment server (primary|spare|third.pay-gateway.example, port 443).
 * It holds no private key, so it can neither read the encrypted requests nor answer in the
 * protocol's encryption: every reply is a plain refusal that the cashier cannot open, and every
 * session, order and card call ends unpaid.
 */
public class PaymentRoutes {
	public static void install(StandInServer s) {
		for (String host : new String[] {"primary", "spare", "third"}) {
			s.route(host + ".pay-gateway.example", "/v4/", req -> StandInServer.Reply.json(
					"{\"Code\":-1,\"Msg\":\"no key for the " + req.body.length + "-byte request to " + req.path + "\"}"));
		}
	}
}
