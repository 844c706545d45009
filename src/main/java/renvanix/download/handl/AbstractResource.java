package renvanix.download.handl;

/**
 * Supplies configuration text when -DRENVANIX_READER names a subclass; the first element of the
 * result is the renvanix.xml content.
 */
public abstract class AbstractResource {

	public abstract String[] getResource(String home, String name) throws Exception;
}
