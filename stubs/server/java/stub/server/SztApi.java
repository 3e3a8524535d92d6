package stub.server;

/**
 * Shenzhen Tong (transit card) orders and recharge. Endpoints are added here as the app's screens need them.
 */
final class SztApi {

    private SztApi() {
    }

    static void register(StubServer s) {
    }
}
