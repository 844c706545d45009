package renvanix.document;

/**
 * A controller that produces a downloadable document. The dispatcher creates a new instance per
 * request, so implementations need a public no-argument constructor.
 */
public interface IRenvaNixDocument {

	public String[] getFileExtensions();

	public String getFileName();
}
