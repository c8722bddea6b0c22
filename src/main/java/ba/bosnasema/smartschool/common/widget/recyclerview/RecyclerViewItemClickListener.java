/*
 * Callback that receives the position of a clicked RecyclerView item.
 */
package ba.bosnasema.smartschool.common.widget.recyclerview;

public interface RecyclerViewItemClickListener {

    void onItemClicked(int itemPosition);

}
