package quabemex.in.quabemex;

/**
 * The one server setting: when the system property "quabemex.server" is set (for example
 * http://127.0.0.1:8080), it replaces the scheme and host of a request address; unset, the
 * address is used as written.
 */
public class Server {

    public static String url(String address) {
        // The property is read on every call, so changing it affects the very next request.
        String server = System.getProperty("quabemex.server");
        if (server == null || server.isEmpty()) {
            return address;
        }
        int path = address.indexOf('/', address.indexOf("://") + 3);
        return server + (path < 0 ? "" : address.substring(path));
    }
}
