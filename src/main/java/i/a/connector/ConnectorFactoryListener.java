package i.a.connector;

/**
 * Listener used to monitor the state of a connector factory.
 */
@Deprecated
public interface ConnectorFactoryListener {

    /**
     * Called when the factory is ready.
     */
    void factoryReady();

    /**
     * Called when the factory reports an error.
     */
    void factoryError(Throwable error);

    /**
     * Called when the factory is unavailable.
     */
    void factoryUnavailable();
}
