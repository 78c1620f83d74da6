/*
 * Adds nothing to ImageView; DynamicGridView changes its image level and hit-tests drags against
 * its position on screen.
 */
package lotus.studio.grid;

import android.content.Context;
import android.widget.ImageView;

/**
 * The delete target of the rearrange grid. Its drawable shows level 2 while a dragged cell is over
 * it and level 0 otherwise.
 */
public class DeleteDropView extends ImageView {

    public DeleteDropView(Context context) {
        super(context);
    }
}
