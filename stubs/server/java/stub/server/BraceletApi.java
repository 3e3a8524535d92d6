package stub.server;

/**
 * Bracelet binding and firmware. Endpoints are added here as the app's screens need them.
 */
final class BraceletApi {

    private BraceletApi() {
    }

    static void register(StubServer s) {
    }
}
