// Stand-in for the portal's web API: one endpoint, answering a parsed request with an object
// that ApiServer writes as JSON.
package portal;

@FunctionalInterface
public interface Endpoint {
    Object handle(Request r);
}
