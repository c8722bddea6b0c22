/*
 * Callback that reports a clicked row's holder, bound object and position.
 */
package ba.bosnasema.smartschool.widget;

import android.support.v7.widget.RecyclerView;

public interface AdvancedItemClickListener {

    public void onItemClick(RecyclerView.ViewHolder holder, Object object, int position);
}
