/*
 * Callback that reports a clicked item and its position.
 */
package ba.bosnasema.smartschool.widget;

public interface ItemClickListener {
    void onItemClick(Object item, int position);
}
