package orchestra2.kernel;

/**
 * A file by name in a basket.
 */
public class FileID {
	public final FileBasket basket;
	public final String name;

	public FileID(FileBasket basket, String name) {
		this.basket = basket;
		this.name = name;
	}
}
