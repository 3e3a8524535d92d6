package stub.server;

/**
 * Savings products (p2p / regular treasure). Endpoints are added here as the app's screens need them.
 */
final class SavingsApi {

    private SavingsApi() {
    }

    static void register(StubServer s) {
    }
}
