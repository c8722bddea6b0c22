/*
 * Wraps a single string value as a record, read back through get().
 */
package ba.bosnasema.smartschool.models;

public class Module extends CustomSugarRecord {
    private String value;

    public Module() {}

    public Module(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }
}
