package app.decorate;

import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.decorate.DecorateData;

/**
 * Listeners that a decoration on the photo (sticker or text) calls while the user touches it.
 */
public interface DecorateListener {

    interface TouchUpListener {
        /**
         * onTouchDown receives the decoration's data, while onTouchUp receives the view itself.
         */
        void onTouchDown(DecorateData data);

        void onTouchUp(DecorateView view);
    }
}
