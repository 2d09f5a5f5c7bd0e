/*
 * Fetches the hourly WAN upstream graph through the shared graph parsing.
 */
package app.bbox.graph;

public class UpstreamGraphApi extends AbstractGraphApi {

    private static final String URL = "/v1/graphs/wan/upstream/hour";

    public UpstreamGraphApi() {
        super(URL);
    }
}
