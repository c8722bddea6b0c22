/*
 * Holds a code, token, names, and period and module string lists; with no constructor arguments or
 * setters, its private fields can be filled only through reflection, and the getters return the
 * stored lists directly.
 */
package ba.bosnasema.smartschool.models;

import java.util.List;

public class SwapResult {

    private String code;
    private String token;
    private String name;
    private String first_name;
    private String last_name;
    private List<String> periods;
    private List<String> modules;

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public List<String> getPeriods() {
        return periods;
    }

    public List<String> getModules() {
        return modules;
    }
}
