/*
 * Broadcast action names, prefixed with the app package for uniqueness.
 */
package ba.bosnasema.smartschool.content.receiver;

public class SmartSchoolAction {

    private static final String PACKAGE = "ba.bosnasema.smartschool";

    public static final String REAUTHENTICATED = PACKAGE + ".REAUTHENTICATED";

}
