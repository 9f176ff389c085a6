package app.util2;

/**
 * Stops a pending operation; the reader-mode callback and the document read session both implement
 * it.
 */
public interface Cancelable
{
  /**
   * To be called by the application when the associated operation is no longer needed.
   */
  void cancel();
}
