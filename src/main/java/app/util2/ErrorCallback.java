package app.util2;

/**
 * Receives the throwable that ended an operation; the counterpart of ResultCallback.
 */
public interface ErrorCallback
{
  /**
   * The operation ended erroneously
   *
   * @param t the reason for the error
   */
  void onError(Throwable t);
}
