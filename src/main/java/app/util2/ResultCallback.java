package app.util2;

/**
 * Generic over the type T of the result delivered on normal completion.
 */
public interface ResultCallback<T>
{
  /**
   * The operation finished normally
   *
   * @param result the result of the operation
   */
  void onResult(T result);
}
