/*
 * Holds one Error, exposed read-only through getError with no setter.
 */
package ba.bosnasema.smartschool.models;

public class ErrorWrapper {

	private Error error;

	public ErrorWrapper() {
		super();
	}

	public Error getError() {
		return error;
	}

}
