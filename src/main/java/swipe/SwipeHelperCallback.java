package swipe;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dranovio.exhibitor.MessagesFragment;

/**
 * Swipe handling for a RecyclerView row that has a foreground layer over a background layer (the
 * message rows: the background shows the archive label). Only the foreground moves with the
 * finger, so the background is revealed under it. Rows cannot be dragged to a new place. A
 * finished swipe is passed to the {@link SwipeListener} with the row's adapter position.
 */
public class SwipeHelperCallback extends ItemTouchHelper.SimpleCallback {

    private final SwipeListener listener;

    public SwipeHelperCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(foregroundOf(viewHolder));
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundOf(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundOf(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        getDefaultUIUtil().clearView(foregroundOf(viewHolder));
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    /**
     * The layer that follows the swipe: a message row's foreground, or the whole row for any
     * other holder.
     */
    private static View foregroundOf(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof MessagesFragment.MessageAdapter.MessageViewHolder) {
            return ((MessagesFragment.MessageAdapter.MessageViewHolder) viewHolder).foregroundLayout;
        }
        return viewHolder.itemView;
    }

    /**
     * Told when a row has been swiped away.
     */
    public interface SwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
