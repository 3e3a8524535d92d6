package stub.server;

/**
 * Bank cards, quick pay and withdrawal cards. Endpoints are added here as the app's screens need them.
 */
final class CardApi {

    private CardApi() {
    }

    static void register(StubServer s) {
    }
}
