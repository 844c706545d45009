package renvanix.http.controller;

/**
 * A controller that releases its resources after the request; the dispatcher calls dispose in a
 * finally block.
 */
public interface IDisposable {

	public void dispose();
}
