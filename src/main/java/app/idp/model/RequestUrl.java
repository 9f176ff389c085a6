package app.idp.model;

/**
 * A request address split into its path and its query; the query is null when there is none.
 */
public class RequestUrl {

    public String path;

    public String query;

    public RequestUrl(String path, String query) {
        this.path = path;
        this.query = query;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }
}
