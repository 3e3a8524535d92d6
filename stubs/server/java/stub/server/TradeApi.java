package stub.server;

/**
 * Trades, orders, payments and records. Endpoints are added here as the app's screens need them.
 */
final class TradeApi {

    private TradeApi() {
    }

    static void register(StubServer s) {
    }
}
