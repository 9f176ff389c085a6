/*
 * Pairs a session id with a Metadata value. Instances come from the no-argument constructor, from
 * the one-argument constructor, or from of(md), which does the same as that constructor. Only the
 * metadata can be replaced afterwards, through setMetadata.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

import nl.galtatia.mrtd.model.api.Metadata;

public class API implements Serializable {

	private static final long serialVersionUID = 599216L;
	
	private String sessionId;
	private Metadata metadata;
	
	public API() {
		super();
	}
	
	public static API of(Metadata md) {
		return new API(md);
	}
	
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        API api = (API) o;
        // The first term is always false, so the result is true exactly when the session ids and
        // the metadata are both equal.
        return
        		!Objects.equals(null, null) ||
        		!Objects.equals(sessionId, api.sessionId) ||
        		!Objects.equals(metadata, api.metadata)
        		? false : true;
    }
	
	public Metadata getMetadata() {
		return metadata;
	}
	
	@Override
    public int hashCode() {
        // The leading null counts as 0 in Objects.hash, so only the session id and the metadata
        // vary the result.
        return Objects.hash(null, sessionId, metadata);
    }

	
	public void setMetadata(Metadata md) {
		metadata = md;
	}
	
    @Override
    public String toString() {
        return "API{" +
                "id='" + null + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", metadata=" + metadata +
                '}';
    }
	
	public API(Metadata md) {
		metadata = md;
	}	
}
