package stub.server;

/**
 * Personal settings: passwords, real name, phone. Endpoints are added here as the app's screens need them.
 */
final class PersonalApi {

    private PersonalApi() {
    }

    static void register(StubServer s) {
    }
}
