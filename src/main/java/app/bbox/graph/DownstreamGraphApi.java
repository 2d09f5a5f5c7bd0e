/*
 * Fetches the hourly WAN downstream graph through the shared graph parsing.
 */
package app.bbox.graph;

public class DownstreamGraphApi extends AbstractGraphApi {

    private static final String URL = "/v1/graphs/wan/downstream/hour";

    public DownstreamGraphApi() {
        super(URL);
    }
}
