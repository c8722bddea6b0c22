/*
 * Callback that receives the sibling that was changed to.
 */
package ba.bosnasema.smartschool.widget;

import ba.bosnasema.smartschool.models.Sibling;

public interface SiblingChangedListener {
    void onSiblingChanged(Sibling sibling);
}
