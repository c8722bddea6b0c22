/*
 * An Exam subtype with no added members, used to type the dashboard's exam list.
 */
package ba.bosnasema.smartschool.models;

public class DashboardExam extends Exam {

}
