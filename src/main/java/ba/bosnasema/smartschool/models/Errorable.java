/*
 * Common contract for types, such as Login, that can carry an Error.
 */
package ba.bosnasema.smartschool.models;

public interface Errorable {

	public Error getError();

}
