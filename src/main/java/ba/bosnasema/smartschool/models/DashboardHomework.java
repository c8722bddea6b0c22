/*
 * A Homework subtype with no added members, used to type the dashboard's homework list.
 */
package ba.bosnasema.smartschool.models;

public class DashboardHomework extends Homework {

}
