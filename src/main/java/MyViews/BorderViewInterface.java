/*
 * Contract for applying a border to a given view from a context.
 */
package MyViews;

import android.content.Context;
import android.view.View;

public interface BorderViewInterface {

    void setBorderView(Context context, View view);
}
