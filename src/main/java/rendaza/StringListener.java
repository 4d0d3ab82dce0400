package rendaza;

// Observer for a single string value.
public interface StringListener {
	/**
	 * Receives one string value per call.
	 */
	void accept(String value);
}
