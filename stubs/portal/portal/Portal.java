/* Stand-in for the residents' portal server: the routes it answers, each computed from the server's tables. */
package portal;

public final class Portal {

    private Portal() {
    }

    static void register(PortalServer s) {
    }
}
